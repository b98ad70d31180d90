/*
 * Shows the login screen and sends the user on to the Porta route once a login succeeds. It reads
 * the stored save-credentials flag, username and password as flows from PreferenceViewModel. The
 * login state from MainViewModel decides two things: which side effect runs (navigate or snackbar)
 * and whether a spinner or the form is shown. LoginForm keeps its own editable copies of the
 * fields, seeded once from the stored values. On submit, LoginPage saves the credentials if the
 * checkbox is set and then calls mainViewModel.login.
 */
package de.belsara.portaadminapp.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import de.belsara.portaadminapp.Routes
import de.belsara.portaadminapp.ui.component.CgButton
import de.belsara.portaadminapp.ui.component.LocalSnackbarHostState
import de.belsara.portaadminapp.viewmodels.AppViewModelProvider
import de.belsara.portaadminapp.viewmodels.LoginState
import de.belsara.portaadminapp.viewmodels.MainViewModel
import de.belsara.portaadminapp.viewmodels.PreferenceViewModel
import kotlinx.coroutines.launch

private const val TAG = "LoginPage"

@Composable
fun LoginPage(
    navController: NavHostController,
    preferenceViewModel: PreferenceViewModel = viewModel(factory = AppViewModelProvider.Factory),
    mainViewModel: MainViewModel = viewModel()
) {
    // Until the preference flows emit, these hold their initial values (false, null, null), so the
    // first frame shows an empty form with the checkbox cleared.
    val saveCredentials: Boolean by preferenceViewModel.saveCredentials.collectAsState(false)
    val username: String? by preferenceViewModel.username.collectAsState(null)
    val password: String? by preferenceViewModel.password.collectAsState(null)
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = LocalSnackbarHostState.current
    val uiState by mainViewModel.uiState.collectAsState()

    // Check Login State
    when (val loginState = uiState.loginState) {
        is LoginState.Success -> {
            // The effect has a constant key, so it runs once while Success stays in composition.
            // Popping up to the graph id with inclusive set clears the whole back stack, so
            // pressing back after login cannot return here.
            LaunchedEffect("success") {
                navController.navigate(Routes.Porta.route) {
                    popUpTo(navController.graph.id) {
                        inclusive = true
                    }
                }
            }
        }

        is LoginState.Error -> {
            // The key is constant, but this branch leaves composition on Loading and comes back on
            // the next Error. A failed retry therefore shows a new snackbar. HTTP 401 gets a fixed
            // German message; any other status shows the exception's apiMessage.
            LaunchedEffect("Error") {
                coroutineScope.launch {
                    val error = if (loginState.exception.status == 401)
                        "Ungültige Zugangsdaten"
                    else
                        loginState.exception.apiMessage
                    snackbarHostState.showSnackbar("Fehler: $error")
                }
            }
        }

        else -> {
            // Init or loading state
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // While Loading, LoginForm leaves composition and its remembered field state is discarded.
        // When the form returns, it is seeded again from the stored preference values, not from
        // what was typed.
        if (uiState.loginState is LoginState.Loading) {
            CircularProgressIndicator()
        } else {
            LoginForm(
                this,
                onLogin = { un, pw ->
                    if (saveCredentials) {
                        // Save
                        preferenceViewModel.setUsername(un)
                        // The credentials are written before login is attempted, so they are
                        // stored even if the login then fails.
                        preferenceViewModel.setPassword(pw)
                    }
                    mainViewModel.login(userName = un, password = pw)
                },
                username = username,
                password = password,
                saveCredentials = saveCredentials,
                onSaveCredsChange = { preferenceViewModel.setSaveCredentials(it) }
            )
        }

    }
}

/**
 * A stateless-input form: it takes the stored values as initial seeds and reports edits only
 * through onLogin and onSaveCredsChange.
 */
@Composable
fun LoginForm(
    scope: ColumnScope,
    onLogin: (username: String, password: String) -> Unit,
    username: String?,
    password: String?,
    saveCredentials: Boolean = false,
    onSaveCredsChange: (Boolean) -> Unit,
) {
    // The initialized flag lets the stored values be copied in only once. The first frame gets
    // null from the flows; when a non-null username arrives later, both fields are filled once.
    // Later emissions, such as those caused by setUsername on submit, do not overwrite what the
    // user is typing.
    var initialized by remember { mutableStateOf(false) }
    var usernameState by remember { mutableStateOf<String?>(username) }
    var passwordState by remember { mutableStateOf<String?>(password) }
    if (username != null && !initialized) {
        // Init required fields on first load
        usernameState = username
        passwordState = password
        initialized = true
    }
    // validInput is recomputed on every composition, so its saved value never outlasts the next
    // frame. For example, username "a" with password " " gives false, because a blank password
    // fails the check.
    var validInput by rememberSaveable { mutableStateOf(false) }
    var passwordVisible by rememberSaveable { mutableStateOf(false) }
    validInput = !usernameState.isNullOrBlank() && !passwordState.isNullOrBlank()
    TextField(
        value = usernameState ?: "",
        onValueChange = {
            usernameState = it
            validInput = !usernameState.isNullOrBlank() && !passwordState.isNullOrBlank()
        },
        label = { Text("Benutzername") },
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Email
        )
    )
    // Adds a fixed 20dp gap between the username and password fields.
    Spacer(Modifier.height(20.dp))
    TextField(
        value = passwordState ?: "",
        onValueChange = {
            passwordState = it
            validInput = !usernameState.isNullOrBlank() && !passwordState.isNullOrBlank()
        },
        label = { Text("Passwort") },
        trailingIcon = {
            val image = if (passwordVisible)
                Icons.Filled.Visibility
            else Icons.Filled.VisibilityOff

            // Please provide localized description for accessibility services
            val description = if (passwordVisible) "Hide password" else "Show password"

            IconButton(onClick = { passwordVisible = !passwordVisible }) {
                // The icon shows the current visibility state. Tapping it toggles the password
                // between plain text and masked dots.
                Icon(imageVector = image, description)
            }
        },
        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password
        )
    )
    Spacer(Modifier.height(20.dp))
    // Insets the button 40dp on each side so it is narrower than the column.
    Box(modifier = Modifier.padding(start = 40.dp, top = 0.dp, end = 40.dp, bottom = 0.dp), contentAlignment = Alignment.TopStart) {
        CgButton(
            onClick = {
                val pw = passwordState
                val un = usernameState
                if (pw != null && un != null) {
                    // This is reached only when the button is enabled, which requires both fields
                    // to be non-blank. The null check mainly narrows the types for the compiler.
                    onLogin(un, pw)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            enabled = validInput
        ) {
            Text("Anmelden")
        }
    }
    Row(horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
        Text("Anmeldedaten speichern")
        // The checkbox shows the stored flag and writes every change straight to preferences. It
        // takes effect on the next submit.
        Checkbox(checked = saveCredentials, onCheckedChange = onSaveCredsChange)
    }
}
