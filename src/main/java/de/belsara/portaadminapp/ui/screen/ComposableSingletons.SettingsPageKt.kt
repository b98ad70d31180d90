package de.belsara.portaadminapp.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$SettingsPageKt` {

    /**
     * It has no receiver, so it fits slots that take a plain composable.
     */
    internal var lambda_1: @Composable () -> Unit = {
        Text("Konfiguration")
    }
}
