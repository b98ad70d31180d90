/*
 * Shows a list of Porta clients, each with the status of its most recent ping, and opens a
 * client's detail page when its card is tapped. PortaPage reads the view model's LiveData, asks it
 * once to reload the list, and passes the result to PortaUserList. PortaUserList renders one
 * PortaUserScreen card per entry. Each card checks whether the ping is recent enough and shows a
 * check or error icon with coloured text.
 */
package de.belsara.portaadminapp.ui.screen

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import de.belsara.portaadminapp.Routes
import de.belsara.portaadminapp.data.PortaLog
import de.belsara.portaadminapp.data.UserPorta
import de.belsara.portaadminapp.data.UserPortaLog
import de.belsara.portaadminapp.ui.theme.StandardColors
import de.belsara.portaadminapp.viewmodels.AppViewModelProvider
import de.belsara.portaadminapp.viewmodels.PortaViewModel
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.temporal.ChronoUnit

private const val TAG = "PortaPage"

/**
 * Entry screen composable; the view model comes from the app factory unless a caller supplies one.
 */
@Composable
fun PortaPage(
    navController: NavHostController,
    model: PortaViewModel = viewModel(factory = AppViewModelProvider.Factory),
) {


    // observeAsState recomposes this page whenever the view model publishes a new list.
    val userPortaLogState = model.userPortaLogLiveData.observeAsState()
    Log.i(TAG, "userPortaLogState:")
    val modifier = Modifier.padding(15.dp)
    // The state is null until the LiveData first emits, so the page shows an empty list rather
    // than failing.
    val userPortaLogList = userPortaLogState.value ?: emptyList()

    // A tap navigates to the detail route built from the tapped client's id.
    PortaUserList(
        list = userPortaLogList,
        onItemClick = { porta -> navController.navigate(Routes.Porta.Detail.getRoute(porta.id)) },
        modifier = modifier
    )

    // The constant key makes the reload run once when the page enters composition, not on every
    // recomposition; the new data comes back through the observed LiveData.
    LaunchedEffect(key1 = "updateUserPortaLogList") {
        Log.i(TAG, "LaunchedEffect")
        model.updateUserPortaLogList()
    }
}

@Composable
private fun PortaUserList(
    list: List<UserPortaLog>,
    onItemClick: (porta: UserPorta) -> Unit,
    modifier: Modifier = Modifier
) {

    Log.i(TAG, "userList.size: ${list.size}")
    LazyColumn(
        modifier = modifier.padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keying by userPorta.id keeps each card's identity across updates; Compose rejects
        // duplicate keys, so ids must be unique within the list.
        items(items = list, key = { it.userPorta.id }) { porta ->
            PortaUserScreen(porta = porta.userPorta, log = porta.portaLog, onItemClick)
        }
    }

}

/**
 * A missing log counts as an error just like an outdated one, but it gets its own message.
 */
@Composable
private fun PortaUserScreen(porta: UserPorta, log: PortaLog?, onItemClick: (user: UserPorta) -> Unit) {
    Log.i(TAG, "user: ${porta.identity}")

    Card(
        shape = MaterialTheme.shapes.extraSmall,
        modifier = Modifier
            .padding(1.dp)
            .fillMaxWidth(),
        onClick = { onItemClick(porta) },
    ) {
        val infoText: String
        // a ping counts as valid for 10 minutes after its last modification
        val isError = (log == null || !log.lastmodified.toInstant().plus(10, ChronoUnit.MINUTES).isAfter(Instant.now()))
        // Example: with a last modification at 12:00, the expiry is 12:10, so at 12:09 the ping is
        // valid, while at exactly 12:10 isAfter returns false and it counts as too old.
        if(log != null){
            if (isError) {
                infoText =
                    "Ping ist ist zu alt: ${
                        SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(
                            log.lastmodified
                        )
                    }"
            } else {
                infoText =
                    "Ping gültig: ${
                        SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(
                            log.lastmodified
                        )
                    }"
            }
        } else{
            infoText = "Keine Pings zu dem Mandanten!"
        }


        // The icon and the text share the isError flag, so both show the same colour and status.
        Row(verticalAlignment = Alignment.Top) {
            Icon(
                imageVector = if (isError) Icons.Filled.Error else Icons.Filled.Check,
                contentDescription = "status_icon",
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(PaddingValues(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 0.dp)),
                tint = if (isError) MaterialTheme.colorScheme.error else StandardColors.success
            )
            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                // identity must be non-null here, otherwise the !! throws while the card is drawn.
                Text(text = porta.identity!!, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text(
                    text = infoText,
                    color = if (isError) MaterialTheme.colorScheme.error else StandardColors.success
                )
            }
        }

    }
}
