package de.belsara.portaadminapp.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Wrapper button for abstraction purposes.
 *
 * @param onClick Will be called when the user clicks the button.
 * @param modifier Customize the layout.
 * @param enabled Whether the button is enabled.
 * @param colors Customize the colors.
 * @param elevation Customize the elevation.
 * @param border Customize the outline.
 * @param contentPadding Customize the padding.
 * @param interactionSource Customize the behavior.
 * @param content Pass in composables like icons or text, use [androidx.compose.material3.Text]
 * for standard text.
 */
@Composable
fun CgButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    elevation: ButtonElevation? = ButtonDefaults.buttonElevation(),
    border: BorderStroke? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable RowScope.() -> Unit
) = Button(
    onClick,
    modifier,
    enabled,
    MaterialTheme.shapes.small,
    colors,
    elevation,
    border,
    contentPadding,
    interactionSource,
    content
)
