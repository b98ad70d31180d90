package de.belsara.portaadminapp.ui.screen

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.belsara.portaadminapp.viewmodels.PreferenceViewModel

/**
 * Defines a TAG for this class that can be used in the logger.
 */
private const val TAG = "SettingsPage"

/**
 * Defines a function used to translate the current backend system that should be used.
 *
 * @param[value] The value identifying the backend system for which this representative variable should be returned.
 * @return The string representation of the variable to be shown on screen.
 */
fun getLabel(value: String): String = when (value) {
    /** Translates backend value dev to "Entwicklung" */
    "dev" -> "Entwicklung"
    /** Translates backend value prod to "Produktiv" */
    "prod" -> "Produktiv"
    else -> "Unbekannt"
}

/**
 * Page to change specific settings like the backend that should be used.
 * It render the "Quellsystem" dropdown list so that the user can select if he want's to operate on test or production system.
 *
 * @param[prefsViewModel] The preference view model to get the current backend system that should be used.
 */
@Composable
fun SettingsPage(prefsViewModel: PreferenceViewModel) {
    /** A list of all available backend systems. */
    val backends = listOf("dev", "prod")
    /** This value gives information on the current backend system that should be used. */
    val value = prefsViewModel.backendSystem.collectAsState("dev")
    /** A control value to represent the selected string value that has been set in one of the dropdown fields. */
    val selectedString = remember{ mutableStateOf(value.value)}
    /** A value to store the status of the dropdown field. If it's true, the dropdown field is opened. Otherwise it's closed. */
    val isOpen = remember{mutableStateOf(false)}
    /** Keeps the selected value in sync with the stored backend system. */
    LaunchedEffect(value.value) {
        // The remembered value is first set from the initial "dev" placeholder, before the stored
        // setting arrives. This effect re-copies every later stored value, so the field does not
        // stay on "dev".
        selectedString.value = value.value
    }
    /** A function called by the dropdown list to open or close it. */
    val openCloseOfDropDownList:(Boolean)->Unit = {
        isOpen.value = it
    }
    /** A function called by the dropdownfield to change the selected backend system that should be used. */
    val userSelectedString:(String)->Unit = {
        selectedString.value = it
        Log.i(TAG,"setting backend system to $it")
        prefsViewModel.setBackendSystem(it)
    }
    // Box draws the later Spacer child over the Column, so taps on the text field reach the
    // overlay and open the list.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ){
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The field shows labels, not keys. Typed text goes only into selectedString, never to
            // setBackendSystem, and shows as "Unbekannt" unless it is exactly "dev" or "prod".
            OutlinedTextField(
                value = getLabel(selectedString.value),
                onValueChange = { selectedString.value = it },
                modifier = Modifier
                    .fillMaxWidth(),
                label = { Text("Quellsystem") }
            )
            // The open state lives here. The list can only ask for changes through the request
            // callback.
            DropDownList(
                requestToOpen = isOpen.value,
                list = backends,
                request = openCloseOfDropDownList,
                selectedString = userSelectedString
            )
        }
        /** A transparent overlay that opens the dropdown list when the text field area is clicked. */
        Spacer(modifier = Modifier
            .matchParentSize()
            .background(Color.Transparent)
            .padding(10.dp)
            .clickable(
                onClick = {
                    isOpen.value = true
                }
            )
        )
    }
}

/**
 * A drop down list.
 *
 * @param requestToOpen Must be `true` if you want to open the dropdown list.
 * @param list The list of String to be displayed
 * @param request A function to update the status of the dropdownlist.
 * @param selectedString A function to set the selected element of the list.
 */
@Composable
fun DropDownList(
    requestToOpen: Boolean = false,
    list: List<String>,
    request: (Boolean) ->Unit,
    selectedString: (String)->Unit){
    // Visibility follows requestToOpen alone. Dismissing only calls request(false), so the menu
    // stays open unless the caller updates its state.
    DropdownMenu(
        expanded = requestToOpen,
        onDismissRequest = { request(false) },
        modifier = Modifier
            .fillMaxWidth()

    ) {
        // Items keep the order of list. Each one shows its label but hands the raw key ("dev" or
        // "prod") to selectedString, after first asking to close.
        list.forEachIndexed { _, option ->
            DropdownMenuItem(
                text = { Text(
                    text = getLabel(option),
                    modifier = Modifier
                        .wrapContentWidth()
                        .align(Alignment.Start)) },
                onClick = { request(false)
                            selectedString(option)},
                modifier = Modifier
                    .fillMaxWidth()
            )
        }

    }
}
