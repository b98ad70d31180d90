/*
 * Shows a Porta user's identity and PIN, lets the TAN be edited, and sends it through
 * PortaViewModel's setTAN or requestTAN actions. Edits change only a local copy of the passed user
 * until a button hands it to the model. Each action's outcome is observed from LiveData, shown
 * once as a snackbar, and then reset on the model.
 */
package de.belsara.portaadminapp.ui.screen

import android.util.Log

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel

import de.belsara.portaadminapp.R
import de.belsara.portaadminapp.data.ActionResult
import de.belsara.portaadminapp.data.UserPorta
import de.belsara.portaadminapp.ui.component.CgButton
import de.belsara.portaadminapp.ui.component.LabelValueGrid
import de.belsara.portaadminapp.ui.component.LabeledField
import de.belsara.portaadminapp.ui.component.LocalSnackbarHostState
import de.belsara.portaadminapp.viewmodels.AppViewModelProvider
import de.belsara.portaadminapp.viewmodels.PortaViewModel

import kotlinx.coroutines.launch

private const val TAG = "PortaDetailsPage"

@Composable
fun PortaDetailsPage(
    user: UserPorta,
    model: PortaViewModel = viewModel(
        factory = AppViewModelProvider.Factory
    )
) {
    // Without a key, remember keeps the first user passed in, so a later call with a different
    // user argument does not replace the local copy.
    val state = remember { mutableStateOf(user) }

    val setTANState = model.setTANActionResult.observeAsState()
    val requestTANState = model.requestTANActionResult.observeAsState()

    val snackbarHostState = LocalSnackbarHostState.current
    val coroutineScope = rememberCoroutineScope()

    // This runs during composition; the reset right after launching the snackbar stops each later
    // recomposition from showing the same result again.
    when(val res = setTANState.value) {
        is ActionResult.Error -> {
            // Only setTAN errors are logged; requestTAN errors below go only to the snackbar.
            Log.i(TAG, "Error: ${res.error}")
            coroutineScope.launch { snackbarHostState.showSnackbar(res.error) }
            model.resetSetTANActionResult()
        }
        is ActionResult.Success -> {
            coroutineScope.launch { snackbarHostState.showSnackbar(res.result) }
            model.resetSetTANActionResult()
        }
        is ActionResult.Nothing -> { /* Ignore */ }
        else -> {}
    }

    // Before the LiveData has emitted, the value is null and falls through to the empty else
    // branch.
    when(val res = requestTANState.value) {
        is ActionResult.Error -> {
            coroutineScope.launch { snackbarHostState.showSnackbar(res.error) }
            model.resetRequestTANActionResult()
        }
        is ActionResult.Success -> {
            coroutineScope.launch { snackbarHostState.showSnackbar(res.result) }
            model.resetRequestTANActionResult()
        }
        is ActionResult.Nothing -> { /* Ignore */ }
        else -> {}
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A missing identity or PIN shows as an empty string.
        LabelValueGrid(
            "Nutzer",
            state.value.identity ?: ""
        )

        LabelValueGrid(
            "PIN",
            state.value.pin ?: ""
        )

        LabeledField("TAN", Modifier.fillMaxWidth()) {
            TextField(
                value = state.value.tan ?: "",
                onValueChange = {
                    state.value = state.value.copy(tan = it)
                },
                modifier = Modifier.fillMaxWidth()
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Sends the whole edited copy, including the typed TAN.
            CgButton(onClick = { model.setTAN(state.value) }) {
                Text(stringResource(R.string.ap_set_tan_button))
            }

            // Only the id is sent; the typed TAN is not used here.
            CgButton(onClick = { model.requestTAN(state.value.id) }) {
                Text(stringResource(R.string.ap_request_tan_button))
            }
        }
    }
}
