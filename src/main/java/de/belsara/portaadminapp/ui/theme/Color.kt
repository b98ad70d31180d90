/*
 * Declares fixed colour constants as top-level values: a light set and a dark set, each with the
 * same thirty role names, plus one separate seed value. The file holds only values and no logic,
 * so a role changed in one set keeps its old value in the other until it is edited there too.
 */
package de.belsara.portaadminapp.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Every value in both sets is written as ARGB with alpha 0xFF, so all are fully opaque. Several
 * roles share one value: primary and surfaceTint are both 0xFFBF0023, and background equals
 * surface, so changing one leaves its twin unchanged.
 */
val theme_light_primary = Color(0xFFBF0023)
val theme_light_onPrimary = Color(0xFFFFFFFF)
val theme_light_primaryContainer = Color(0xFFFFDAD7)
val theme_light_onPrimaryContainer = Color(0xFF410005)
val theme_light_secondary = Color(0xFF775654)
val theme_light_onSecondary = Color(0xFFFFFFFF)
val theme_light_secondaryContainer = Color(0xFFFFDAD7)
val theme_light_onSecondaryContainer = Color(0xFF2C1514)
val theme_light_tertiary = Color(0xFF735B2E)
val theme_light_onTertiary = Color(0xFFFFFFFF)
val theme_light_tertiaryContainer = Color(0xFFFFDEA9)
val theme_light_onTertiaryContainer = Color(0xFF271900)
val theme_light_error = Color(0xFFBA1A1A)
val theme_light_errorContainer = Color(0xFFFFDAD6)
val theme_light_onError = Color(0xFFFFFFFF)
val theme_light_onErrorContainer = Color(0xFF410002)
val theme_light_background = Color(0xFFFFFBFF)
val theme_light_onBackground = Color(0xFF201A1A)
val theme_light_surface = Color(0xFFFFFBFF)
val theme_light_onSurface = Color(0xFF201A1A)
val theme_light_surfaceVariant = Color(0xFFF4DDDB)
val theme_light_onSurfaceVariant = Color(0xFF534342)
val theme_light_outline = Color(0xFF857372)
val theme_light_inverseOnSurface = Color(0xFFFBEEEC)
val theme_light_inverseSurface = Color(0xFF362F2E)
val theme_light_inversePrimary = Color(0xFFFFB3AF)
val theme_light_shadow = Color(0xFF000000)
val theme_light_surfaceTint = Color(0xFFBF0023)
val theme_light_outlineVariant = Color(0xFFD8C1C0)
val theme_light_scrim = Color(0xFF000000)

/**
 * The dark set mirrors the light set across the inverse roles. Dark primary 0xFFFFB3AF is light
 * inversePrimary, and dark inversePrimary 0xFFBF0023 is light primary, so edit these pairs
 * together to keep them swapped.
 */
val theme_dark_primary = Color(0xFFFFB3AF)
val theme_dark_onPrimary = Color(0xFF68000E)
val theme_dark_primaryContainer = Color(0xFF930018)
val theme_dark_onPrimaryContainer = Color(0xFFFFDAD7)
val theme_dark_secondary = Color(0xFFE7BDBA)
val theme_dark_onSecondary = Color(0xFF442928)
val theme_dark_secondaryContainer = Color(0xFF5D3F3E)
val theme_dark_onSecondaryContainer = Color(0xFFFFDAD7)
val theme_dark_tertiary = Color(0xFFE3C28C)
val theme_dark_onTertiary = Color(0xFF412D05)
val theme_dark_tertiaryContainer = Color(0xFF594319)
val theme_dark_onTertiaryContainer = Color(0xFFFFDEA9)
val theme_dark_error = Color(0xFFFFB4AB)
val theme_dark_errorContainer = Color(0xFF93000A)
val theme_dark_onError = Color(0xFF690005)
val theme_dark_onErrorContainer = Color(0xFFFFDAD6)
val theme_dark_background = Color(0xFF201A1A)
val theme_dark_onBackground = Color(0xFFEDE0DE)
val theme_dark_surface = Color(0xFF201A1A)
val theme_dark_onSurface = Color(0xFFEDE0DE)
val theme_dark_surfaceVariant = Color(0xFF534342)
val theme_dark_onSurfaceVariant = Color(0xFFD8C1C0)
val theme_dark_outline = Color(0xFFA08C8B)
val theme_dark_inverseOnSurface = Color(0xFF201A1A)
val theme_dark_inverseSurface = Color(0xFFEDE0DE)
val theme_dark_inversePrimary = Color(0xFFBF0023)
val theme_dark_shadow = Color(0xFF000000)
val theme_dark_surfaceTint = Color(0xFFFFB3AF)
/**
 * 0xFF534342 is used here, in dark surfaceVariant and in light onSurfaceVariant.
 */
val theme_dark_outlineVariant = Color(0xFF534342)
val theme_dark_scrim = Color(0xFF000000)

/**
 * The seed 0xFFCD0026 equals neither primary, and every value above is a literal, so changing the
 * seed alone changes none of them.
 */
val seed = Color(0xFFCD0026)
