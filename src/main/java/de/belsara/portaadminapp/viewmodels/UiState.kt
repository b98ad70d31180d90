/*
 * Holds screen state: login state, plus a title and toolbar actions with defaults.
 */
package de.belsara.portaadminapp.viewmodels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

data class UiState(
    val loginState: LoginState,
    val title: String = "PortaAdminApp",
    val actions: @Composable RowScope.() -> Unit = {}
)
