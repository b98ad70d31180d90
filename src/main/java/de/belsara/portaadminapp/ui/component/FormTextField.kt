package de.belsara.portaadminapp.ui.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp

/**
 * A full-width outlined text field
 *
 * @param modifier           Modifier for the outer layout.
 * @param text               Current text value.
 * @param placeholder        Text shown in light gray as the field's placeholder.
 * @param leadingIcon        Optional icon shown at the start of the field.
 * @param onChange           Callback when the text changes.
 * @param imeAction          Which IME action to show on the keyboard (default is [ImeAction.Next]).
 * @param keyboardType       Desired keyboard type (default is [KeyboardType.Text]).
 * @param keyBoardActions    Custom IME actions
 * @param isEnabled          Enables or disables user interaction.
 */
@Composable
fun FormTextField(
    modifier: Modifier = Modifier,
    text: String,
    placeholder: String,
    leadingIcon: @Composable (() -> Unit)? = null,
    onChange: (text: String) -> Unit = {},
    imeAction: ImeAction = ImeAction.Next,
    keyboardType: KeyboardType = KeyboardType.Text,
    keyBoardActions: KeyboardActions = KeyboardActions(),
    isEnabled: Boolean = true,
) {
    // The field shows only `text`. With the default empty onChange, or any caller that never
    // writes the new value back into `text`, typed input is dropped. The placeholder uses the same
    // 18sp as the input text, so the two line up in size. When disabled, the border and the text
    // share the secondary colour.
    OutlinedTextField(
        value = text,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth(),
        enabled = isEnabled,
        textStyle = TextStyle(fontSize = 18.sp),
        placeholder = { Text(text = placeholder, style = TextStyle(color = Color.LightGray, fontSize = 18.sp)) },
        leadingIcon = leadingIcon,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = keyBoardActions,
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.onSurface,
            disabledBorderColor = MaterialTheme.colorScheme.secondary,
            disabledTextColor = MaterialTheme.colorScheme.secondary,
        ),
    )
}
