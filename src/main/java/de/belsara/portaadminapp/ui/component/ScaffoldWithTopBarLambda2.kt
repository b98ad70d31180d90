package de.belsara.portaadminapp.ui.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Lambda 2 – back arrow icon
@Composable
internal fun ScaffoldWithTopBarLambda2() {
    // An icon alone, so contentDescription is the only name accessibility services read out.
    Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
}
