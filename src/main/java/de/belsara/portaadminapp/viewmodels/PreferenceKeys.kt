/*
 * Holds the typed DataStore keys that PreferenceViewModel reads and writes. Each key's name string
 * is where its value is stored, so renaming a key leaves values saved under the old name unread.
 */
package de.belsara.portaadminapp.viewmodels

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

object PreferenceKeys {
    val SAVE_CREDENTIALS: Preferences.Key<Boolean> = booleanPreferencesKey("SAVE_CREDENTIALS")
    val USERNAME: Preferences.Key<String> = stringPreferencesKey("USERNAME")
    val PASSWORD: Preferences.Key<String> = stringPreferencesKey("PASSWORD")
    val SMS_SENDER: Preferences.Key<String> = stringPreferencesKey("SMS_SENDER")
    /**
     * Stores ids joined by commas, for example "3,7". PreferenceViewModel parses them back into a
     * List<Long>.
     */
    val USER_IDS: Preferences.Key<String> = stringPreferencesKey("USER_IDS")
    val SMS_RECEIVER_ACTIVE: Preferences.Key<Boolean> = booleanPreferencesKey("SMS_RECEIVER_ACTIVE")
    val BACKEND_SYSTEM: Preferences.Key<String> = stringPreferencesKey("BACKEND_SYSTEM")
}
