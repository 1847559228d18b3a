/*
 * Maps three stabilization levels to a display label and a theme color.
 */
package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.ui.graphics.Color
import com.torrafen.sonyalphacontrol.ui.theme.error
import com.torrafen.sonyalphacontrol.ui.theme.hudAmber
import com.torrafen.sonyalphacontrol.ui.theme.hudGreen

enum class StabilizationStatus(val label: String, val color: Color) {
    SAFE("SAFE", hudGreen),
    /**
     * Label differs from the constant name: MARGINAL shows CAUTION.
     */
    MARGINAL("CAUTION", hudAmber),
    DANGER("TRIPOD", error),
}
