package de.belsara.portaadminapp.viewmodels

import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

/**
 * Provides Factory to create instance of ViewModel for the entire app
 */
object AppViewModelProvider {
    /**
     * Each initializer is keyed by its ViewModel class, so this one factory serves all three.
     * Creation needs CreationExtras holding the Application, or application() fails on its cast.
     */
    val Factory = viewModelFactory {
        // Initializer for PortaViewModel
        initializer {
            PortaViewModel(
                portaUserDao = application().database.portaUserDao(),
                api = application().api
            )
        }

        // Initializer for PreferenceViewModel
        initializer {
            PreferenceViewModel(
                datastore = application().prefsDataStore
            )
        }

        // Initializer for SmsViewModel
        initializer {
            SmsViewModel(
                portaUserDao = application().database.portaUserDao(),
                contentResolver = application().contentResolver
            )
        }
    }
}
