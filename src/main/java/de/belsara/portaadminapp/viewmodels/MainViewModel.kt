/*
 * Drives login and logout and keeps one shared UI state (login state, title, action content) that
 * the UI observes as a StateFlow. login and logout run on the IO dispatcher and collect a cold
 * flow that emits a Loading result, then Success or Error. Each result is mapped to a LoginState
 * and mirrored into the application's appState, which is persisted by storeAppState after every
 * emission. At construction the login state is restored from the saved appState. Screens call
 * setTitle and setActions to publish their own title and action content.
 */
package de.belsara.portaadminapp.viewmodels

import android.app.Application
import android.util.Log

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import de.belsara.androidlib.ApiResult
import de.belsara.androidlib.BackendException
import de.belsara.portaadminapp.PortaAdminApp
import de.belsara.portaadminapp.data.Api
import de.belsara.portaadminapp.data.LocalDatabase
import de.belsara.portaadminapp.data.OperatorUser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        private const val TAG = "MainViewModel"
    }

    /**
     * Starts at Init, but the init block below replaces it at once with the saved login state.
     */
    private val _uiState = MutableStateFlow(
        UiState(loginState = LoginState.Init())
    )

    /**
     * Read-only view, so only this class can change the state.
     */
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    init {
        // A saved logged-in flag yields Success without calling the backend, so a restored session
        // skips the login screen.
        val appState = getApplication<PortaAdminApp>().appState
        _uiState.update { old ->
            old.copy(
                loginState = if (appState.loggedIn) {
                    LoginState.Success()
                } else {
                    LoginState.Init()
                }
            )
        }
    }


    /**
     * Looked up from the application on every access, not cached in the view model.
     */
    private val api: Api
        get() = getApplication<PortaAdminApp>().api
    private val database: LocalDatabase
        get() = getApplication<PortaAdminApp>().database

    fun logout() {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs once per emitted result, Loading then Success, so the credentials are cleared,
            // stored and the tables emptied on each emission.
            doLogout().collect { loginResult ->
                val application = getApplication<PortaAdminApp>()
                val appState = application.appState
                _uiState.update { old ->
                    when (loginResult) {
                        is ApiResult.Error -> old.copy(loginState = LoginState.Error(loginResult.exception))
                        is ApiResult.Loading -> old.copy(loginState = LoginState.Loading(0, 0, 100, "Anmelden"))
                        is ApiResult.Success -> old.copy(loginState = LoginState.Init())
                    }
                }
                appState.loggedIn = false
                appState.username = null
                appState.password = null
                application.storeAppState()
                database.clearAllTables()
            }
        }
    }

    fun login(userName: String, password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            doLogin(userName, password).collect { loginResult ->
                val application = getApplication<PortaAdminApp>()
                val appState = application.appState
                // update may re-run its lambda under contention, so the appState writes inside it
                // can also run more than once.
                _uiState.update { old ->
                    when (loginResult) {
                        is ApiResult.Error -> {
                            appState.loggedIn = false
                            appState.username = null
                            appState.password = null
                            old.copy(loginState = LoginState.Error(loginResult.exception))
                        }
                        is ApiResult.Loading -> {
                            // Credentials are dropped as soon as an attempt starts, so a failed
                            // attempt never leaves the earlier login in place.
                            appState.loggedIn = false
                            appState.username = null
                            appState.password = null
                            old.copy(loginState = LoginState.Loading(0, 0, 100, "Anmelden"))
                        }
                        is ApiResult.Success -> {
                            appState.loggedIn = true
                            appState.username = userName
                            appState.password = password
                            old.copy(loginState = LoginState.Success())
                        }
                    }
                }
                // Persists after every result, including the intermediate Loading one.
                application.storeAppState()
            }
        }
    }


    /**
     * The flow is cold: the backend call only happens when login collects it.
     */
    private suspend fun doLogin(
        userName: String,
        password: String
    ) = flow<ApiResult<OperatorUser>> {
        emit(ApiResult.Loading(1, 0, 100))

        try {
            // A successful getSelf with these credentials counts as a valid login; the returned
            // user is not kept in the UI state.
            val self = api.getSelf(userName, password)
            emit(ApiResult.Success(self))
        } catch (e: BackendException) {
            Log.i(TAG, "BackendException", e)
            emit(ApiResult.Error(e))
        }
    }

    private suspend fun doLogout() = flow<ApiResult<Unit>> {
        emit(ApiResult.Loading(1, 0, 100))

        try {
            emit(ApiResult.Success())
        } catch (e: BackendException) {
            Log.i(TAG, "BackendException", e)
            emit(ApiResult.Error(e))
        }
    }

    fun setTitle(title: String) {
        _uiState.update { uiState ->
            uiState.copy(title = title)
        }
    }

    /**
     * Stores the composable lambda itself in the state, so the UI can invoke it inside a RowScope.
     */
    fun setActions(actions: @Composable RowScope.() -> Unit) {
        _uiState.update { uiState ->
            uiState.copy(actions = actions)
        }
    }

    fun getPortaUsers(){

    }
}
