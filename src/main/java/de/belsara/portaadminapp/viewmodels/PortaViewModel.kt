/*
 * Gives the UI Porta users, their logs and TAN actions as LiveData, and does all DAO and API work
 * on IO coroutines in viewModelScope. The user reads come from the local DAO.
 * updateUserPortaLogList fetches users from the API, saves them through the DAO, and then loads
 * their logs into userPortaLogLiveData. setTAN and requestTAN post Success or Error to their own
 * result LiveData. The matching reset method posts Nothing back.
 */
package de.belsara.portaadminapp.viewmodels

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.belsara.androidlib.BackendException
import de.belsara.portaadminapp.data.ActionResult
import de.belsara.portaadminapp.data.Api
import de.belsara.portaadminapp.data.UserPorta
import de.belsara.portaadminapp.data.UserPortaLog
import de.belsara.portaadminapp.data.dao.PortaUserDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PortaViewModel(private val portaUserDao: PortaUserDao, private val api: Api) : ViewModel() {
    /**
     * Starts as Nothing. Only setTAN and resetSetTANActionResult change it.
     */
    val setTANActionResult = MutableLiveData<ActionResult>(ActionResult.Nothing())

    @Suppress("MemberVisibilityCanBePrivate")
    val requestTANActionResult = MutableLiveData<ActionResult>(ActionResult.Nothing())

    /**
     * Has no initial value, so observers get nothing until the first successful log fetch.
     */
    val userPortaLogLiveData = MutableLiveData<List<UserPortaLog>>()

    fun resetSetTANActionResult() {
        Log.i(TAG, "resetSetTANActionResult")
        // postValue applies the value later on the main thread, so a read right after this call
        // can still return the old result.
        setTANActionResult.postValue(ActionResult.Nothing())
    }

    fun resetRequestTANActionResult() {
        Log.i(TAG, "resetRequestTANActionResult")
        requestTANActionResult.postValue(ActionResult.Nothing())
    }

    fun getUserPortaList(): LiveData<List<UserPorta>> {
        // Each call makes a new LiveData that is filled once. Later DAO changes do not update it.
        val result = MutableLiveData<List<UserPorta>>()
        viewModelScope.launch(Dispatchers.IO) {
            result.postValue(portaUserDao.getAllUsers())
        }
        return result
    }

    fun getUserPorta(id: Long): LiveData<UserPorta> {
        val result = MutableLiveData<UserPorta>()
        viewModelScope.launch(Dispatchers.IO) {
            result.postValue(portaUserDao.getUser(id))
        }
        return result
    }

    fun updateUserPortaLogList() {
        viewModelScope.launch(Dispatchers.IO) {
            // A refused or failed request leaves the list as it is.
            val users = try {
                api.getPortaUsers()
            } catch (e: BackendException) {
                Log.e(TAG, e.apiMessage)
                return@launch
            }
            // Users are stored before the empty check, so an empty reply still calls insert, with
            // zero arguments.
            portaUserDao.insert(*users.toTypedArray())
            // With no users, the previous log list stays posted.
            if (users.isNotEmpty()) {
                val ids = users.map { it.id }
                try {
                    // For example, users with ids 3 and 7 lead to getPortaLogs(3, 7).
                    val log = api.getPortaLogs(*ids.toLongArray())
                    val result = UserPortaLog.createList(users, log)
                    userPortaLogLiveData.postValue(result)
                } catch (e: BackendException) {
                    Log.e(TAG, e.apiMessage)
                }
            }
        }
    }

    fun setTAN(user: UserPorta) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                api.setTAN(user)
                setTANActionResult.postValue(ActionResult.Success("Tan wurde übernommen"))
            } catch (e: BackendException) {
                // The UI gets the backend's message in place of the success text.
                setTANActionResult.postValue(ActionResult.Error(e.apiMessage))
            }
        }
    }

    fun requestTAN(userId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                api.requestTAN(userId)
                requestTANActionResult.postValue(ActionResult.Success("TAN wurde angefordert"))
            } catch (e: BackendException) {
                requestTANActionResult.postValue(ActionResult.Error(e.apiMessage))
            }
        }
    }

    companion object {
        private const val TAG = "PortaViewModel"
    }
}
