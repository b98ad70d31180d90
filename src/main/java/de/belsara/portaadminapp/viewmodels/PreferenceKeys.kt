package de.belsara.portaadminapp.viewmodels

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanKey
import androidx.datastore.preferences.core.stringKey

/**
 * Key names are the stored identifiers; renaming one loses values already saved under it.
 */
object PreferenceKeys {
    val SAVE_CREDENTIALS: Preferences.Key<Boolean> = booleanKey("SAVE_CREDENTIALS")
    val USERNAME: Preferences.Key<String> = stringKey("USERNAME")
    val PASSWORD: Preferences.Key<String> = stringKey("PASSWORD")
    val SMS_SENDER: Preferences.Key<String> = stringKey("SMS_SENDER")
    /**
     * All user ids are kept together in one string value.
     */
    val USER_IDS: Preferences.Key<String> = stringKey("USER_IDS")
    val SMS_RECEIVER_ACTIVE: Preferences.Key<Boolean> = booleanKey("SMS_RECEIVER_ACTIVE")
    val BACKEND_SYSTEM: Preferences.Key<String> = stringKey("BACKEND_SYSTEM")
}
