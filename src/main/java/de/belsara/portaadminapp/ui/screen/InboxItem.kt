/*
 * Renders one received SMS as a tappable block of sender address and the first two lines of its
 * text, followed by a divider, and hands the tap to the preference view model and to the dialog
 * flag the caller owns.
 */
package de.belsara.portaadminapp.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.belsara.portaadminapp.viewmodels.PreferenceViewModel
import de.belsara.portaadminapp.viewmodels.SMSWrapper

/**
 * One inbox row; tapping it stores its address as the SMS sender and returns to the settings form.
 */
@Composable
fun inboxItem(sms: SMSWrapper, prefViewModel: PreferenceViewModel, senderSelectDialogOpen: MutableState<Boolean>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                prefViewModel.setSender(sms.address)
                // The flag belongs to the caller, so clearing it here is how a tap ends the
                // selection the caller shows.
                senderSelectDialogOpen.value = false
            }
            .padding(8.dp)
    ) {
        Text(text = sms.address, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(text = sms.msg, maxLines = 2)
    }
    HorizontalDivider()
}
