package de.belsara.portaadminapp.ui.component

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Lambda 2 – "Hinzufügen" text
@Composable
private fun MultiSelectFieldLambda2() {
    // Takes no RowScope receiver, so this text can go into any slot.
    Text("Hinzufügen")
}
