/*
 * Builds the app's navigation graph and the top bar content for each screen. The first screen
 * comes from the login state in MainViewModel. Each destination, while it composes, pushes its
 * title and action icons into MainViewModel before drawing its page, so that view model carries
 * the top bar state shared across screens. The three Porta screens share one SMS switch lambda,
 * whose on/off value is stored through PreferenceViewModel. Logging out resets the view model and
 * replaces the Porta screen with the login screen on the back stack.
 */
package de.belsara.portaadminapp.ui.screen

import android.Manifest
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import de.belsara.portaadminapp.Routes
import de.belsara.portaadminapp.ui.component.LocalSnackbarHostState
import de.belsara.portaadminapp.ui.theme.StandardColors
import de.belsara.portaadminapp.viewmodels.AppViewModelProvider
import de.belsara.portaadminapp.viewmodels.LoginState
import de.belsara.portaadminapp.viewmodels.MainViewModel
import de.belsara.portaadminapp.viewmodels.PortaViewModel
import de.belsara.portaadminapp.viewmodels.PreferenceViewModel
import kotlinx.coroutines.launch

private const val TAG = "PortaAdminNavHost"

@Composable
fun PortaAdminNavHost(
    navController: NavHostController,
    viewModel: MainViewModel = viewModel(),
    preferenceViewModel: PreferenceViewModel = viewModel(factory = AppViewModelProvider.Factory),
    portaViewModel: PortaViewModel = viewModel(factory = AppViewModelProvider.Factory)
) {
    // A Success login state starts on the Porta screen; every other state, including the one
    // before any login attempt, starts on the login screen.
    val uiState by viewModel.uiState.collectAsState()
    val startDestination = when (uiState.loginState) {
        is LoginState.Success -> Routes.Porta.route
        else -> Routes.Login.route
    }

    // Both graphs are registered in the same host, so every route stays reachable whatever the
    // start destination is; the start only picks the first screen shown.
    NavHost(navController = navController, startDestination = startDestination) {
        loginGraph(navController, viewModel, preferenceViewModel)
        mainGraph(navController, viewModel, preferenceViewModel, portaViewModel)
    }
}

fun NavGraphBuilder.loginGraph(
    navController: NavHostController,
    viewModel: MainViewModel,
    preferenceViewModel: PreferenceViewModel
) {
    composable(
        route = Routes.Login.route
    ) {
        // These setters run on every composition of this destination and hand the top bar's title
        // and icons to MainViewModel.
        viewModel.setTitle("Anmeldung")
        viewModel.setActions {
            IconButton(onClick = { navController.navigate(Routes.Settings.route) }) {
                Icon(imageVector = Icons.Default.Settings, contentDescription = null)
            }
        }

        LoginPage(navController = navController)
    }

    composable(
        route = Routes.Settings.route
    ) {
        viewModel.setTitle("Einstellungen")
        // Passing an empty block clears the icons that the login screen placed in the top bar.
        viewModel.setActions {}

        SettingsPage(prefsViewModel = preferenceViewModel)
    }
}

@OptIn(ExperimentalPermissionsApi::class)
fun NavGraphBuilder.mainGraph(
    navController: NavHostController,
    viewModel: MainViewModel,
    preferenceViewModel: PreferenceViewModel,
    portaViewModel: PortaViewModel
) {
    // Top bar switch that turns the SMS receiver on or off
    val smsServiceAction: @Composable RowScope.() -> Unit = {
        val multiplePermissionsState =
            rememberMultiplePermissionsState(
                listOf(
                    Manifest.permission.READ_SMS,
                    Manifest.permission.RECEIVE_SMS
                )
            )

        val isChecked by preferenceViewModel.SMSReceiverActive.collectAsState(false)

        val sender by preferenceViewModel.sender.collectAsState(null)

        val snackbarHostState = LocalSnackbarHostState.current

        val scope = rememberCoroutineScope()

        Switch(
            checked = isChecked,
            colors = SwitchDefaults.colors(checkedThumbColor = StandardColors.success),
            onCheckedChange = {
                if (!multiplePermissionsState.allPermissionsGranted) {
                    // Without both SMS permissions, toggling only asks for them and leaves the
                    // stored flag as it is, so the user has to toggle again after granting them.
                    multiplePermissionsState.launchMultiplePermissionRequest()
                } else {
                    // With no known sender the stored flag stays as it is and a snackbar explains
                    // why. The switch follows SMSReceiverActive, so it keeps showing the stored
                    // value.
                    if (sender != null) {
                        // The callback is not a coroutine, so the preference write is started in
                        // the composable's scope.
                        scope.launch {
                            preferenceViewModel.setSMSReceiverActive(it)
                        }
                    } else {
                        scope.launch {
                            snackbarHostState.showSnackbar("Sender Handynummer konnte nicht ermittelt werden")
                        }
                    }
                }
            }
        )
    }

    composable(
        route = Routes.Porta.route
    ) {
        // The dialog flag is remembered inside this destination, so it lasts only while the Porta
        // screen is in composition.
        val openConfirmLogoutDialog = remember {
            mutableStateOf(false)
        }

        if (openConfirmLogoutDialog.value) {
            // Keying on the state object keeps the same lambda across recompositions while that
            // state object stays the same.
            val dismissDialog: () -> Unit = remember(openConfirmLogoutDialog) {
                { openConfirmLogoutDialog.value = false }
            }

            // Logout clears the view model first and only then navigates. Popping up to Porta
            // inclusive takes Porta off the back stack, so pressing back on the login screen
            // cannot return to it.
            val logoutConfirm: () -> Unit = {
                viewModel.logout()
                openConfirmLogoutDialog.value = false
                navController.navigate(Routes.Login.route) {
                    popUpTo(Routes.Porta.route) {
                        inclusive = true
                    }
                }
            }

            ConfirmDialog(
                title = "Abmelden",
                content = "Wollen Sie sich wirklich Abmelden?",
                onDismiss = dismissDialog,
                onConfirm = logoutConfirm
            )
        }

        // The Porta screen shows the SMS switch, a shortcut to the SMS settings and the logout
        // button, which only opens the confirmation dialog.
        viewModel.setTitle("Porta")
        viewModel.setActions {
            smsServiceAction()
            IconButton(onClick = { navController.navigate(Routes.Porta.SmsSettings.route) }) {
                Icon(imageVector = Icons.Default.Settings, contentDescription = null)
            }
            IconButton(onClick = { openConfirmLogoutDialog.value = true }) {
                Icon(imageVector = Icons.Default.ExitToApp, contentDescription = null)
            }
        }

        PortaPage(navController = navController)
    }

    // The userId argument is declared as a Long, so it is read below with getLong.
    composable(
        route = Routes.Porta.Detail.route,
        arguments = listOf(
            navArgument(
                "userId"
            ) { type = NavType.LongType }
        )
    ) {
        viewModel.setTitle("Details")

        viewModel.setActions {
            smsServiceAction()
        }

        // This is null only when the entry has no arguments bundle; Bundle.getLong itself returns
        // 0 for a missing key.
        val userId = it.arguments?.getLong("userId")
        if (userId != null) {
            // observeAsState starts at null until the LiveData emits, so nothing is drawn until
            // the first user record arrives.
            val userPorta by portaViewModel.getUserPorta(userId).observeAsState()
            if (userPorta != null) {
                // A delegated property cannot be smart-cast, so the null check above is restated
                // with !!.
                PortaDetailsPage(user = userPorta!!)
            }
        }
    }

    composable(
        route = Routes.Porta.SmsSettings.route
    ) {
        viewModel.setTitle("SMS Einstellungen")
        viewModel.setActions {
            smsServiceAction()
        }

        SmsReceiverPage()
    }
}

/**
 * Shows a yes/no confirmation. Tapping outside and pressing "Nein" both call onDismiss; only
 * "Wirklich" calls onConfirm. Neither button closes the dialog by itself, so the caller has to
 * clear its own flag, as logoutConfirm and dismissDialog do.
 */
@Composable
fun ConfirmDialog(
    title: String? = null,
    content: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AlertDialog(onDismissRequest = { onDismiss() }, confirmButton = {
        Button(onClick = { onConfirm() }) {
            Text(text = "Wirklich")
        }
    }, modifier = Modifier.fillMaxWidth(), dismissButton = {
        Button(onClick = { onDismiss() }) {
            Text(text = "Nein")
        }
    }, text = {
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp)) {
            // A null or empty title draws no heading, which leaves only the content text inside
            // the padded column.
            if (!title.isNullOrEmpty()) Text(
                modifier = Modifier.padding(vertical = 8.dp),
                text = title,
                style = MaterialTheme.typography.labelLarge
            )
            Text(text = content)
        }
    })
}
