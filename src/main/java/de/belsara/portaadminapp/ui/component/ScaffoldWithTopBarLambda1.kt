package de.belsara.portaadminapp.ui.component

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// Lambda 1 – empty content
@Composable
private fun ColumnScope.ScaffoldWithTopBarLambda1() {
}
