package de.belsara.portaadminapp.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$SmsReceiverPageKt` {

    /**
     * This content is only an icon, so its description is its only accessible label.
     */
    internal var lambda_1: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Edit, contentDescription = "hinzufügen")
    }

    /**
     * It is row-scoped, for use inside a button's content.
     */
    internal var lambda_2: @Composable RowScope.() -> Unit = {
        Text("Prüfen")
    }

    internal var lambda_3: @Composable RowScope.() -> Unit = {
        Text("Berechtigung anfragen")
    }
}
