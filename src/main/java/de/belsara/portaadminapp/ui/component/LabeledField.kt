/*
 * Lays out a bold label of fixed width with caller-supplied content to its right, centred
 * vertically in a Row; LabelValueGrid fills that content with a plain value text.
 */
package de.belsara.portaadminapp.ui.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A label with its content beside it.
 */
@Composable
fun LabeledField(label: String, modifier: Modifier = Modifier, children: @Composable () -> Unit) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // The label's fixed 100 dp width lines up the content of stacked LabeledField rows in one
        // column, however long each label is.
        Text(
            text = label,
            modifier = Modifier.width(100.dp).padding(horizontal = 4.dp, vertical = 8.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge
        )
        children()
    }
}

/**
 * A label with its value beside it.
 */
@Composable
fun LabelValueGrid(label: String, value: String) {
    LabeledField(label) {
        Text(text = value, style = MaterialTheme.typography.bodyLarge)
    }
}
