package de.belsara.portaadminapp.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Logout
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$PortaAdminNavHostKt` {

    internal var lambda_1: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Settings, contentDescription = "Einstellungen")
    }

    // No actions
    internal var lambda_2: @Composable RowScope.() -> Unit = {
    }

    /**
     * This is the same icon as lambda_1 but a separate value, so reassigning one leaves the other
     * unchanged.
     */
    internal var lambda_3: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Settings, contentDescription = "Einstellungen")
    }

    /**
     * This content is only an icon, so its contentDescription is the only label a screen reader
     * announces.
     */
    internal var lambda_4: @Composable () -> Unit = {
        Icon(imageVector = Icons.Outlined.Logout, contentDescription = "Abmelden")
    }

    /**
     * It is row-scoped, so it fits a button's content slot.
     */
    internal var lambda_5: @Composable RowScope.() -> Unit = {
        Text("Ja")
    }

    internal var lambda_6: @Composable RowScope.() -> Unit = {
        Text("Nein")
    }
}
