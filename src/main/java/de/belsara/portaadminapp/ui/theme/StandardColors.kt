package de.belsara.portaadminapp.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Standardized colors used across the application.
 */
object StandardColors {
    // Translucent green for success indicators
    val success = Color(0xFA2B8B02)
}
