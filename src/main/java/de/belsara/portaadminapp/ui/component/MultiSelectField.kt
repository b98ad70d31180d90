/*
 * Renders a multi-select field as chips in an adaptive grid, with a leading chip that opens a
 * dialog listing the values not yet chosen. Picking a value in the dialog or tapping a selected
 * chip reports a new list through onChange. The caller owns the selection and must pass the
 * updated list back as selected; the only local state is whether the dialog is open.
 */
package de.belsara.portaadminapp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ElevatedAssistChip
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MultiSelectField(
    selected: List<String> = emptyList(),
    values: List<String>,
    onChange: (List<String>) -> Unit = {},
) {
    // The chips and the dialog list only change when the caller recomposes this with a new
    // selected list.
    var dialogOpen by remember { mutableStateOf(false) }
    // Only values not yet selected can be picked in the dialog
    val effectiveValues = values.filterNot { selected.contains(it) }
    // The dialog stays open after a pick, so several values can be added in one visit. Each pick
    // appends to the end, e.g. [B] plus A gives [B, A].
    if (dialogOpen) AlertDialog(
        { dialogOpen = false },
        modifier = Modifier
            .background(MaterialTheme.colorScheme.background)
            .wrapContentHeight()
            .padding(8.dp),
    ) {
        Column {
            Text(text = "Bitte wählen:", style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(10.dp))
            // The fixed 200dp height makes longer lists scroll inside the dialog.
            LazyColumn(Modifier.height(200.dp)) {
                items(effectiveValues) { value ->
                    SuggestionChip(
                        { onChange(selected + value) },
                        { Text(value) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // Closing commits nothing because onChange already ran for each pick.
            CgButton(onClick = { dialogOpen = false }, modifier = Modifier.align(Alignment.End)) { Text(text = "Ende") }
        }
    }
    LazyVerticalGrid(
        columns = GridCells.Adaptive(128.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // This opening chip is always the first grid cell. It is disabled when nothing is left to
        // pick, either because every value is selected or because values is empty.
        item {
            ElevatedAssistChip(
                { dialogOpen = true },
                { Text(text = "Bitte wählen") },
                enabled = effectiveValues.isNotEmpty(),
                leadingIcon = { Icon(imageVector = Icons.Default.Add, contentDescription = null) },
            )
        }
        // Tapping a chip removes that value. filterNot drops every equal entry, so duplicates in
        // selected disappear together.
        items(selected) { value ->
            AssistChip(
                { onChange(selected.filterNot { it == value }) },
                { Text(value) },
                modifier = Modifier.padding(horizontal = 4.dp),
            )
        }
    }
}

/**
 * Label for the "Übernehmen" button.
 */
@Composable
private fun RowScope.SaveButtonLabel() {
    // The RowScope receiver means this can only be called inside Row content, such as a button's
    // content.
    Icon(Icons.Filled.Save, contentDescription = "Übernehmen")
    Text("Übernehmen")
}

/**
 * The "Hinzufügen" text.
 */
@Composable
private fun AddLabel() {
    Text("Hinzufügen")
}

/**
 * The "Hinzufügen" icon.
 */
@Composable
private fun AddIcon() {
    Icon(Icons.Filled.Add, contentDescription = "Hinzufügen")
}
