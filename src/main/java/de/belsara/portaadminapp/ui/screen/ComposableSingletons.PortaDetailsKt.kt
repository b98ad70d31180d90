package de.belsara.portaadminapp.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RequestPage
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$PortaDetailsKt` {

    /**
     * The icon's contentDescription is null because the Text beside it already labels this
     * content, and a description would be read out twice.
     */
    internal var lambda_1: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Save, contentDescription = null)
        Text("Übernehmen")
    }

    internal var lambda_2: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.RequestPage, contentDescription = null)
        Text("TAN Anfordern")
    }
}
