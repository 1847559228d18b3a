package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Thresholds are strict bounds on 0..255 luma: with 235, only luma 236..255 is marked. Alpha 0xAA
 * is about 67%.
 */
data class ZebraConfig(
    val highThreshold: Int = 235,      // Luminancia mínima para highlight clipping
    val lowThreshold: Int = 20,        // Luminancia máxima para shadow clipping
    val showHighZebra: Boolean = true, // Activar zebra de altas luces
    val showLowZebra: Boolean = false, // Activar zebra de sombras
    val highColor: Color = Color(0xAAFF4444), // Color (semitransparente), ej. rojo
    val lowColor: Color = Color(0xAA4488FF)   // Color (semitransparente), ej. azul
)
