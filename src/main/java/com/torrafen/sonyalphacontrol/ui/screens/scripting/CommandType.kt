/*
 * Lists the eight kinds of script command, giving each a short label and a theme color to show it
 * with.
 */
package com.torrafen.sonyalphacontrol.ui.screens.scripting

import androidx.compose.ui.graphics.Color
import com.torrafen.sonyalphacontrol.ui.theme.hudCyan
import com.torrafen.sonyalphacontrol.ui.theme.hudGreen
import com.torrafen.sonyalphacontrol.ui.theme.outline
import com.torrafen.sonyalphacontrol.ui.theme.primaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.secondary

enum class CommandType(val label: String, val color: Color) {
    /**
     * All four SET kinds share hudCyan, so they read as one group, unlike the others.
     */
    SET_ISO("SET ISO", hudCyan),
    SET_APERTURE("SET f/", hudCyan),
    SET_SHUTTER("SET SS", hudCyan),
    SET_FOCAL("SET FOCAL", hudCyan),
    CAPTURE("CAPTURE", primaryContainer),
    WAIT("WAIT", outline),
    MOVE_FOCUS("MOVE FOCUS", secondary),
    LOOP("LOOP", hudGreen),
}
