/*
 * Owns the app-wide Api, LocalDatabase and AppState. onCreate opens the database, registers the
 * notification channels and extends the StrictMode VM policy so leaked closeable objects are
 * reported. Api and AppState are built lazily on first access. AppState is read from a file
 * through the CarryApp helpers and is written back only when storeAppState is called.
 */
package de.belsara.portaadminapp

import android.os.StrictMode
import android.os.strictmode.Violation
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import de.belsara.androidlib.CarryApp
import de.belsara.portaadminapp.NotificationHelper.CHANNEL_GROUP_TAN
import de.belsara.portaadminapp.NotificationHelper.NEW_TAN
import de.belsara.portaadminapp.NotificationHelper.NEW_TAN_ERROR
import de.belsara.portaadminapp.data.Api
import de.belsara.portaadminapp.data.LocalDatabase

class PortaAdminApp : CarryApp() {

    companion object {
        private const val APP_STATE_FILE = "app_state"
    }

    private var _api: Api? = null

    private var _appState: AppState? = null
    lateinit var database: LocalDatabase

    val api: Api
        get() {
            // Creation here is lazy and not synchronized: the first caller builds the Api with
            // this application as its context.
            if(_api == null) {
                _api = Api(this)
            }
            return _api!!
        }

    val appState: AppState
        get() {
            if(_appState == null) {
                val state = loadFromFile<AppState>(APP_STATE_FILE, jacksonObjectMapper().constructType(AppState::class.java))
                // If loadFromFile returns null, for example on first launch, the state falls back
                // to logged out with no credentials.
                if(state != null) {
                    _appState = state
                } else {
                    _appState = AppState(loggedIn = false, username = null, password = null)
                }
            }
            return _appState!!
        }

    fun storeAppState() {
        // Only the cached instance is saved, so appState must have been read at least once before
        // this call, or it throws.
        saveToFile(APP_STATE_FILE, _appState ?: throw UninitializedPropertyAccessException("lateinit property appState has not been initialized"))
    }

    override fun onCreate() {
        super.onCreate()
        database = LocalDatabase.getDatabase(this)
        initNotificationChannels()

        try {
            // Starts from the current policy so existing checks stay active. Each leak's stack
            // trace is printed on the main executor and does not crash the app.
            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder(StrictMode.getVmPolicy())
                    .detectLeakedClosableObjects()
                    .penaltyListener(
                        mainExecutor
                    ) { obj: Violation -> obj.printStackTrace() }
                    .build()
            )
        } catch (error: ReflectiveOperationException) {
            throw RuntimeException(error)
        }
    }

    private fun initNotificationChannels() {
        NotificationHelper.createNotificationChannelGroup(this, CHANNEL_GROUP_TAN, "TAN")
        NotificationHelper.createNotificationChannel(this, NEW_TAN, "Neue TAN", "Sie haben eine neue TAN-SMS erhalten")
        NotificationHelper.createNotificationChannel(this, NEW_TAN_ERROR, "TAN Fehler", "Bei der Übernahme der TAN ist ein Fehler aufgetreten")
    }

    val versionName: String
        get() = "0.0.1-11"
}
