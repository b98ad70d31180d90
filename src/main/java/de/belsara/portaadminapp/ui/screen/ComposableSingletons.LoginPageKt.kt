package de.belsara.portaadminapp.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$LoginPageKt` {

    internal var lambda_1: @Composable () -> Unit = {
        Text("Username")
    }

    internal var lambda_2: @Composable () -> Unit = {
        Text("Password")
    }

    /**
     * The RowScope receiver lets this fill a button's content slot, which lays its children out in
     * a row.
     */
    internal var lambda_3: @Composable RowScope.() -> Unit = {
        Text("Login")
    }
}
