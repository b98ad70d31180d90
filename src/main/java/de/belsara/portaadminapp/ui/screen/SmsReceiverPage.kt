/*
 * Builds the SMS receiver settings screen, which only renders once READ_SMS and RECEIVE_SMS are
 * both granted; until then it shows a request prompt. In its default view the user sees the stored
 * sender and picks Mandanten from the identities that portaViewModel supplies, with selections
 * written back through prefViewModel. A notification shortcut appears there when notifications are
 * off. One saveable flag switches the whole body between that settings view and a list of inbox
 * messages from smsViewModel; each list row receives prefViewModel and the same flag.
 */
package de.belsara.portaadminapp.ui.screen

import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fasterxml.jackson.databind.util.ClassUtil
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import de.belsara.portaadminapp.IncomingSMSReceiver
import de.belsara.portaadminapp.ui.component.LabeledField
import de.belsara.portaadminapp.ui.component.MultiSelectField
import de.belsara.portaadminapp.viewmodels.AppViewModelProvider
import de.belsara.portaadminapp.viewmodels.PortaViewModel
import de.belsara.portaadminapp.viewmodels.PreferenceViewModel
import de.belsara.portaadminapp.viewmodels.SmsViewModel

/**
 * Tag used for this screen's log output.
 */
private const val TAG = "SmsReceiverPage"

@Composable
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class,
    ExperimentalFoundationApi::class
)
/**
 * Each view model defaults to the shared AppViewModelProvider factory, so callers can pass their
 * own instances instead.
 */
fun SmsReceiverPage(
    prefViewModel: PreferenceViewModel = viewModel(factory = AppViewModelProvider.Factory),
    portaViewModel: PortaViewModel = viewModel(factory = AppViewModelProvider.Factory),
    smsViewModel: SmsViewModel = viewModel(factory = AppViewModelProvider.Factory)
) {

    // Sits in the composable body, so it logs on every recomposition, not just once per visit.
    Log.i(TAG, "SmsReceiverPage")
    // Starts as an empty string until the flow emits, so the "no sender" warning can flash briefly
    // before a stored sender arrives.
    val sender = prefViewModel.sender.collectAsState(initial = "")
    // The list is empty until the flow emits, so no Mandant appears selected before then.
    val mandanten = prefViewModel.userIds.collectAsState(initial = emptyList())
    // Both permissions are tracked as one group; allPermissionsGranted below is false if either
    // one is missing.
    val permissionState = rememberMultiplePermissionsState(
        listOf(
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
        )
    )

    // With no initial value this is null until the LiveData delivers, which is why every use below
    // falls back to an empty list via ?. and ?:.
    val userPortaList = portaViewModel.getUserPortaList().observeAsState()


    // rememberSaveable keeps the flag across configuration changes such as rotation; false shows
    // the settings column, true shows the inbox list.
    val senderSelectDialogOpen = rememberSaveable { mutableStateOf(false) }

    val context = LocalContext.current

    if (permissionState.allPermissionsGranted) {

        if (!senderSelectDialogOpen.value) {
            Column(
                modifier = Modifier
                    .padding(2.dp)
            ) {

                LabeledField(
                    "Sender", modifier = Modifier
                        .border(
                            BorderStroke(
                                1.dp, MaterialTheme.colorScheme.onSurface
                            ), MaterialTheme.shapes.small
                        )
                        .fillMaxWidth()
                        .padding(2.dp)
                ) {
                    Row() {
                        // A blank sender is shown as placeholder text in the error colour and
                        // bold, so the missing setting stands out.
                        Text(
                            text = sender.value.ifBlank { "Kein Sender ausgewählt!" },
                            modifier = Modifier.align(CenterVertically),
                            color = if (sender.value.isBlank()) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                            fontWeight = if (sender.value.isBlank()) FontWeight.Bold else FontWeight.Normal,
                            style = MaterialTheme.typography.titleLarge
                        )
                        // Setting the flag replaces this whole column with the inbox list, so this
                        // button opens that list.
                        IconButton(
                            onClick = { senderSelectDialogOpen.value = !senderSelectDialogOpen.value },
                            modifier = Modifier.align(CenterVertically),
                        ) {
                            Icon(Icons.Default.Edit, contentDescription = "Sender wählen")
                        }
                    }
                }
                Spacer(modifier = Modifier.height(4.dp))
                // The stored Mandanten are ids, but the field works on identity strings. Example:
                // entries A(id 1, "x") and B(id 2, "y") with stored [2] show ["y"] as selected.
                // Choosing "x" as well sends ["x","y"], so both entries go to updateMandanten.
                // Entries sharing an identity are all included, and identity must be non-null
                // because of the !! calls.
                LabeledField(
                    "Mandanten", modifier = Modifier
                        .border(
                            BorderStroke(
                                1.dp, MaterialTheme.colorScheme.onSurface
                            ), MaterialTheme.shapes.small
                        )
                        .padding(2.dp),
                    children = {
                            MultiSelectField(
                                selected = userPortaList.value?.filter { mandanten.value.contains(it.id) }
                                    ?.map { it.identity!! } ?: emptyList(),
                                values = userPortaList.value?.map { it.identity!! } ?: emptyList(),
                                onChange = { selectedMandanten ->
                                    prefViewModel.updateMandanten(
                                        userPortaList.value?.filter { selectedMandanten.contains(it.identity!!) } ?: emptyList()
                                    )
                                }
                            )
                    }
                )

                // This is evaluated during composition, so the warning reflects the setting as of
                // the last recomposition.
                val notificationManager = NotificationManagerCompat.from(context)
                if(!notificationManager.areNotificationsEnabled()) {
                    Text("Benachrichtigungen sind nicht erlaubt!", modifier = Modifier.align(CenterHorizontally), color = MaterialTheme.colorScheme.error)
                    // Opens the system notification settings with the package named in
                    // EXTRA_APP_PACKAGE. FLAG_ACTIVITY_NEW_TASK is needed because a plain Context,
                    // not an Activity, starts the intent.
                    Button(
                        onClick = {
                            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra(
                                Settings.EXTRA_APP_PACKAGE,
                                ClassUtil.getPackageName(IncomingSMSReceiver::class.java)
                            )
                            ContextCompat.startActivity(
                                context,
                                intent,
                                null
                            )
                        },
                        modifier = Modifier.align(CenterHorizontally)
                    ) {
                        Text("Benachrichtigungen Aktivieren")
                    }
                }
            }
        } else {
            // The inbox flow is only collected while the list view is shown, and it starts as an
            // empty list.
            val smsList = smsViewModel.getSMSInbox().collectAsState(initial = emptyList())

            LazyColumn(
                modifier = Modifier
                    .padding(2.dp)
            ) {
                // Each message becomes one row, which gets prefViewModel and the shared flag
                // state.
                items(smsList.value) { sms ->
                    inboxItem(sms, prefViewModel, senderSelectDialogOpen)
                }
            }
        }
    } else {
        Column() {
            var dialogText = "Die SMS  Berechtigungen sind für diese Funktionalität zwingend notwendig!"
            // shouldShowRationale is false both before the first request and after a permanent
            // denial, and in those cases the extra sentence about automatic reception is added.
            if (!permissionState.shouldShowRationale) {
                dialogText += " Ohne diese steht der automatische SMS Empfang nicht zur Verfügung"
            }
            Text(
                text = dialogText
            )
            // Requests both permissions together; once all are granted, permissionState changes
            // and the screen recomposes into the settings view.
            Button(
                onClick = {
                    permissionState.launchMultiplePermissionRequest()
                }
            ) {
                Text("Berechtigungen anfragen")
            }
        }
    }
}
