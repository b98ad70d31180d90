package de.belsara.portaadminapp.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Lambda 1 – label for the "Übernehmen" button
@Composable
private fun RowScope.MultiSelectFieldLambda1() {
    // Declared on RowScope, so the icon and the label are placed side by side in the calling row.
    Icon(Icons.Filled.Save, contentDescription = "Übernehmen")
    Text("Übernehmen")
}
