/*
 * Remembers one navigation controller across recompositions and hands that same instance to both
 * the top-bar scaffold and, inside its content, the nav host.
 */
package de.belsara.portaadminapp.ui.screen

import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import de.belsara.portaadminapp.ui.component.ScaffoldWithTopBar

@Composable
fun MainScreen() {
    val navController = rememberNavController()

    ScaffoldWithTopBar(navController) {
        PortaAdminNavHost(
            navController = navController,
        )
    }
}
