package de.belsara.portaadminapp

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.util.Log

import androidx.compose.ui.graphics.toArgb
import androidx.core.app.NotificationCompat
import androidx.datastore.preferences.core.emptyPreferences

import de.belsara.androidlib.BackendException
import de.belsara.portaadminapp.data.UserPorta
import de.belsara.portaadminapp.ui.theme.StandardColors
import de.belsara.portaadminapp.viewmodels.PreferenceKeys
import de.belsara.portaadminapp.viewmodels.prefsDataStore

import java.io.IOException
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class IncomingSMSReceiver : BroadcastReceiver() {
    /**
     * Pattern to search for a TAN in the content of an SMS message
     */
    private val tanPattern: Pattern = Pattern.compile("(\\d{6})")

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null || intent.action == null) return

        var sender: String? = null
        var active: Boolean? = null
        val adminApp = context.applicationContext as PortaAdminApp
        val loggedIn = adminApp.appState.loggedIn

        // Read required preferences
        runBlocking {
            // Blocks onReceive until both preference values are read; first() takes only the
            // current value.
            active = getIsSMSReceiverActive(adminApp).first()
            sender = getSenderPreference(adminApp).first()
        }

        // Do not check when not supposed to
        if (active != true || !loggedIn) {
            Log.e(TAG, "active: $active loggedIn: $loggedIn")
            return
        }

        val sms = Telephony.Sms.Intents.getMessagesFromIntent(intent)
        for (singleSms in sms) {
            val senderAddress = singleSms.displayOriginatingAddress
            val content = singleSms.displayMessageBody

            // With no sender configured, every message is skipped. Otherwise the sender must equal
            // the originating address exactly.
            if (sender.isNullOrBlank()) continue
            if (senderAddress != sender) continue
            // Find tan in message
            val matcher: Matcher = tanPattern.matcher(content)
            if (matcher.find()) {
                // Takes the first run of six digits anywhere in the text. The pattern has no
                // boundaries, so "1234567" yields "123456".
                val tan = matcher.group(0)!!
                updateTan(adminApp, tan)
            } else {
                showNotification(context, NotificationHelper.NEW_TAN_ERROR, "Konnte keine TAN aus Nachricht extrahieren")
            }
        }
    }

    private fun updateTan(adminApp: PortaAdminApp, tan: String) {
        // Runs after onReceive has returned; goAsync keeps the broadcast, and with it the process,
        // alive until the work has ended. An exception other than BackendException is logged.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, e -> Log.e(TAG, "Exception", e) }) {
            val userDao = adminApp.database.portaUserDao()
            val api = adminApp.api
            var successfulUser: UserPorta? = null

            // Write TAN to PortaBackend
            for (user in userDao.getAllUsers()) {
                // Set TAN
                user.tan = tan
                try {
                    api.setTAN(user)
                    // Update user in database
                    userDao.insert(user)
                    // Set variable to user that succeeded for TAN to be shown later
                    successfulUser = user
                    // The TAN goes only to the first user whose backend call succeeds; later users
                    // are not tried. Users that failed keep the TAN in memory only, because they
                    // are never inserted.
                    break
                } catch (e: BackendException) {
                    // Only BackendException moves on to the next user. Any other exception ends
                    // the loop without a notification.
                    Log.e(TAG, e.apiMessage)
                }
            }

            // Also reached when the database holds no users.
            if (successfulUser == null) {
                showNotification(adminApp, NotificationHelper.NEW_TAN_ERROR, "Empfangene TAN konnte keinem Mandanten zugewiesen werden!")
            } else {
                showNotification(adminApp, NotificationHelper.NEW_TAN, "Empfangene TAN konnte dem Mandanten ${successfulUser.identity} zugewiesen werden!")
            }
        }.invokeOnCompletion { pendingResult?.finish() }
    }

    fun showNotification(context: Context, channel: String, msg: String) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                ?: return

        val builder = NotificationCompat.Builder(context, channel)
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setColor(StandardColors.success.toArgb())
            .setAutoCancel(false)
            .setContentTitle("TAN")
            .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            .setContentText(msg)
        builder.setGroup(NotificationHelper.CHANNEL_GROUP_TAN)
        // Every notification uses the same ID, so each new one replaces the previous one.
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    fun getIsSMSReceiverActive(adminApp: PortaAdminApp): Flow<Boolean> {
        return adminApp.prefsDataStore.data
            .catch { exception ->
                if (exception is IOException) {
                    // If the preferences cannot be read, empty preferences make the receiver count
                    // as inactive.
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }
            .map { preferences ->
                preferences[PreferenceKeys.SMS_RECEIVER_ACTIVE] == true
            }
    }

    fun getSenderPreference(adminApp: PortaAdminApp): Flow<String> {
        return adminApp.prefsDataStore.data
            .catch { exception ->
                if (exception is IOException) {
                    // If the preferences cannot be read, the sender becomes "" and no SMS is
                    // processed.
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }
            .map { preferences ->
                preferences[PreferenceKeys.SMS_SENDER] ?: ""
            }
    }

    companion object {
        private const val TAG: String = "IncomingSMSReceiver"
        const val PREFERENCE_PORTA_TAN_SENDER_ID: String = "PORTA_TAN_SENDER_ID"

        private const val NOTIFICATION_ID = 111
    }
}
