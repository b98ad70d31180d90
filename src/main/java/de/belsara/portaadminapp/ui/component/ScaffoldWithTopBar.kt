package de.belsara.portaadminapp.ui.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import de.belsara.portaadminapp.viewmodels.MainViewModel

/**
 * The snackbar host of the ScaffoldWithTopBar around the pages.
 */
val LocalSnackbarHostState = staticCompositionLocalOf { SnackbarHostState() }

/**
 * Scaffold whose top bar shows the title and actions the current route set in MainViewModel, with
 * a back arrow while there is a screen to go back to.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScaffoldWithTopBar(
    navController: NavHostController,
    viewModel: MainViewModel = viewModel(),
    content: @Composable ColumnScope.() -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Read so that the bar recomposes on each navigation.
    val backStackEntry by navController.currentBackStackEntryAsState()

    CompositionLocalProvider(LocalSnackbarHostState provides snackbarHostState) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(uiState.title) },
                    navigationIcon = {
                        if (backStackEntry != null && navController.previousBackStackEntry != null) {
                            IconButton(onClick = { navController.navigateUp() }) {
                                BackArrowIcon()
                            }
                        }
                    },
                    actions = uiState.actions
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) }
        ) { padding ->
            Column(Modifier.padding(padding), content = content)
        }
    }
}

/**
 * Empty content.
 */
@Composable
private fun ColumnScope.EmptyContent() {
}

/**
 * The back arrow icon.
 */
@Composable
internal fun BackArrowIcon() {
    // An icon alone, so contentDescription is the only name accessibility services read out.
    Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
}
