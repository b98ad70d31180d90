/*
 * Exposes stored users and the device SMS inbox to the UI as cold flows, so each query runs only
 * when a flow is collected. Both user lookups run on the IO dispatcher; the inbox flow runs on
 * whatever dispatcher collects it.
 */
package de.belsara.portaadminapp.viewmodels

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.ViewModel
import de.belsara.portaadminapp.data.UserPorta
import de.belsara.portaadminapp.data.dao.PortaUserDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class SmsViewModel(
    private val portaUserDao: PortaUserDao,
    private val contentResolver: ContentResolver
): ViewModel() {

    fun getPortaUserNames(): Flow<List<String>> {
        return flow<List<String>> {
            val users = portaUserDao.getAllUsers()
            // A user whose identity is null throws here and ends the flow.
            emit(users.map { it.identity!!})
        }.flowOn(Dispatchers.IO)
    }

    fun getPortaUserByIdentity(identity: String): Flow<UserPorta?> {
        return flow {
            emit(portaUserDao.getUserByIdentity(identity))
        }.flowOn(Dispatchers.IO)
    }

    fun getSMSInbox(): Flow<List<SMSWrapper>> {
        return flow<List<SMSWrapper>> {
            val inboxUri = Uri.parse("content://sms/inbox")

            // If the query returns no cursor, nothing is emitted and the flow completes empty.
            contentResolver.query(inboxUri, null, null, null, null)?.use {
                // one entry per sender address
                val messageMap = mutableMapOf<String, SMSWrapper>()
                while (it.moveToNext()) {
                    val address = it.getString(it.getColumnIndexOrThrow("address"))
                    // Keeps only the first row per address, so rows A, B, A give two wrappers with
                    // the first A body.
                    if (!messageMap.containsKey(address)) {
                        messageMap[address] = SMSWrapper(address, msg = it.getString(it.getColumnIndexOrThrow("body")))
                    }
                }
                emit(messageMap.values.toList())
            }
        }
    }

}
