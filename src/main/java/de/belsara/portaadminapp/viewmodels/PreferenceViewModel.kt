package de.belsara.portaadminapp.viewmodels

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.belsara.portaadminapp.data.UserPorta
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The delegate gives one DataStore per process for this name; changing the name starts an empty
 * store.
 */
val Context.prefsDataStore: DataStore<Preferences> by preferencesDataStore(name = PreferenceViewModel.PREFERENCES_NAME)

/**
 * A [ViewModel] that handles the persistence of shared preferences using the [DataStore] API.
 */
class PreferenceViewModel(private val datastore: DataStore<Preferences>) : ViewModel() {

    companion object {
        /**
         * The tag used for logging.
         */
        private const val TAG = "PreferenceViewModel"

        /**
         * The name of the preferences.
         */
        const val PREFERENCES_NAME = "datastore_prefs"
    }

    /**
     * A [Flow] emitting the current status of the save credentials toggle.
     */
    val saveCredentials: Flow<Boolean>
        get() = getBooleanPreference(PreferenceKeys.SAVE_CREDENTIALS)
    fun setSaveCredentials(save: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            setBooleanPreference(PreferenceKeys.SAVE_CREDENTIALS, save)
        }
    }

    /**
     * A [Flow] emitting the saved username.
     */
    val username: Flow<String>
        get() = getStringPreference(PreferenceKeys.USERNAME)
    fun setUsername(name: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setStringPreference(PreferenceKeys.USERNAME, name)
        }
    }

    /**
     * A [Flow] emitting the saved password.
     */
    val password: Flow<String>
        get() = getStringPreference(PreferenceKeys.PASSWORD)
    fun setPassword(pass: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setStringPreference(PreferenceKeys.PASSWORD, pass)
        }
    }

    /**
     * A [Flow] emitting the senders string.
     */
    val sender: Flow<String>
        get() = getStringPreference(PreferenceKeys.SMS_SENDER)
    fun setSender(sender: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setStringPreference(PreferenceKeys.SMS_SENDER, sender)
        }
    }

    /**
     * A [Flow] emitting the saved user ids.
     */
    val userIds: Flow<List<Long>>
        get() = getStringPreference(PreferenceKeys.USER_IDS).map { ids ->
            ids.takeIf { it.isNotBlank() }?.split(",")?.map { it.toLong() } ?: emptyList()
        }
    fun setUserIds(userIds: List<Long>) {
        viewModelScope.launch(Dispatchers.IO) {
            setStringPreference(PreferenceKeys.USER_IDS, userIds.joinToString(",") { it.toString() })
        }
    }

    /**
     * Stores the ids of the chosen Mandanten.
     */
    fun updateMandanten(users: List<UserPorta>) {
        setUserIds(users.map { it.id })
    }

    /**
     * A [Flow] emitting the current status of the SMS receiver.
     */
    val SMSReceiverActive: Flow<Boolean>
        get() = getBooleanPreference(PreferenceKeys.SMS_RECEIVER_ACTIVE)
    fun setSMSReceiverActive(active: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            setBooleanPreference(PreferenceKeys.SMS_RECEIVER_ACTIVE, active)
        }
    }

    /**
     * A [Flow] emitting the current backend system.
     */
    val backendSystem: Flow<String>
        get() = getStringPreference(PreferenceKeys.BACKEND_SYSTEM)
    fun setBackendSystem(system: String) {
        viewModelScope.launch(Dispatchers.IO) {
            setStringPreference(PreferenceKeys.BACKEND_SYSTEM, system)
        }
    }

    /**
     * Gets a [Boolean] preference from the [datastore].
     */
    private fun getBooleanPreference(
        key: Preferences.Key<Boolean>,
    ): Flow<Boolean> = datastore.data
        .catch { exception ->
            if (exception is IOException) {
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            preferences[key] ?: false
        }

    /**
     * Sets a [Boolean] preference in the [datastore].
     */
    private suspend fun setBooleanPreference(
        key: Preferences.Key<Boolean>,
        value: Boolean,
    ) {
        datastore.edit { preferences ->
            preferences[key] = value
        }
    }

    /**
     * Gets a [String] preference from the [datastore].
     */
    private fun getStringPreference(
        key: Preferences.Key<String>,
    ): Flow<String> = datastore.data
        .catch { exception ->
            if (exception is IOException) {
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences ->
            preferences[key] ?: ""
        }

    /**
     * Sets a [String] preference in the [datastore].
     */
    private suspend fun setStringPreference(
        key: Preferences.Key<String>,
        value: String,
    ) {
        datastore.edit { preferences ->
            preferences[key] = value
        }
    }
}
