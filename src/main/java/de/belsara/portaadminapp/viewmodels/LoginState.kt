/*
 * Models login as one of four closed states: initial, succeeded, failed with a backend exception,
 * or loading with progress bounds.
 */
package de.belsara.portaadminapp.viewmodels

import de.belsara.androidlib.BackendException

sealed class LoginState {
    data class Init(val init: Boolean = true): LoginState()
    data class Success(val success: Boolean = true): LoginState()
    data class Error(val exception: BackendException): LoginState()
    data class Loading(val progress: Int, val min: Int, val max: Int, val title: String? = null): LoginState()
}
