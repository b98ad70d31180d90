package de.belsara.portaadminapp.ui.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Lambda 3 – "Hinzufügen" icon
@Composable
private fun MultiSelectFieldLambda3() {
    // No visible text goes with this icon, so its contentDescription is its only accessible name.
    Icon(Icons.Filled.Add, contentDescription = "Hinzufügen")
}
