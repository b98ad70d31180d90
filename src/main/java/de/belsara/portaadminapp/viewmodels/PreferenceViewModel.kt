package de.belsara.portaadminapp.viewmodels

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate gives one DataStore per process for this name; changing the name starts an empty
 * store.
 */
val Context.prefsDataStore: DataStore<Preferences> by preferencesDataStore(name = "datastore_prefs")
