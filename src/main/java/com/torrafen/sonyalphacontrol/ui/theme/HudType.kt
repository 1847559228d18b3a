/*
 * Provides four HUD text styles that all use the monoFamily font family, stepping down from bold
 * 28sp to regular 10sp.
 */
package com.torrafen.sonyalphacontrol.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// HUD text styles, all monospace
object HudType {
    /**
     * Each style's line height is its font size plus 4sp (28 to 32), except tiny.
     */
    val large = TextStyle(
        fontFamily = monoFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 28.sp,
        lineHeight = 32.sp,
    )
    val medium = TextStyle(
        fontFamily = monoFamily,
        fontWeight = FontWeight.Medium,
        fontSize = 18.sp,
        lineHeight = 22.sp,
    )
    val small = TextStyle(
        fontFamily = monoFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
        lineHeight = 16.sp,
    )
    /**
     * tiny leaves only 2sp of spacing (10 to 12), so its lines pack tighter than the other styles.
     */
    val tiny = TextStyle(
        fontFamily = monoFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 10.sp,
        lineHeight = 12.sp,
    )
}
