package com.torrafen.sonyalphacontrol.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontFamily

/** Monospace family of the HUD readouts ([HudType]) and the screens' values. */
val monoFamily: FontFamily = FontFamily.Monospace

/** Material 3's default type scale, used by [SonyAlphaTheme]. */
val Typography = Typography()
