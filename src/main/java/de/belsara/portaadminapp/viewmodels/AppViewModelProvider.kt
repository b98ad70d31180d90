package de.belsara.portaadminapp.viewmodels

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import de.belsara.portaadminapp.PortaAdminApp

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

/**
 * Extension function to query for the [android.app.Application] object and return it as
 * [PortaAdminApp].
 */
fun CreationExtras.application(): PortaAdminApp =
    this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as PortaAdminApp
