/*
 * Draws the live view's bottom control panel from one CameraState snapshot, with no state of its
 * own. Every tap leaves through a callback, so the caller decides what capture, recording, the
 * histogram, dual shutter and the tools menu do, and the panel changes only when it recomposes
 * with a new state. ExposureValue builds each readout of the top row and PanelButton each text
 * button of the bottom row; the shutter is drawn inline between them.
 */
package com.torrafen.sonyalphacontrol.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.ui.screens.liveview.CameraState
import com.torrafen.sonyalphacontrol.ui.theme.HudCyan
import com.torrafen.sonyalphacontrol.ui.theme.OnPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.OnSurface
import com.torrafen.sonyalphacontrol.ui.theme.Outline
import com.torrafen.sonyalphacontrol.ui.theme.PrimaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.RecRed
import com.torrafen.sonyalphacontrol.ui.theme.SecondaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.monoFamily

/**
 * Bottom panel of the live view, 128 dp high. The top row reads out the exposure values the state
 * holds; the bottom row holds the full-histogram, dual-shutter and REC buttons, the shutter and
 * the tools menu button. The REC button reads STOP while recording.
 */
@Composable
fun ControlPanel(
    state: CameraState,
    onCapture: () -> Unit,
    onToolsClick: () -> Unit,
    modifier: Modifier = Modifier,
    onHistogramClick: () -> Unit = {},
    onDualShutterClick: () -> Unit = {},
    onRecordClick: () -> Unit = {}
) {
    // The fixed height with SpaceBetween pins the readout row to the top and the button row to the
    // bottom; the surface is 90% opaque so the live view shows faintly beneath it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(128.dp)
            .background(SurfaceContainerLow.copy(alpha = 0.9f))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Auto ISO shows as "AUTO" over the value the camera picked.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Values are shown exactly as the strings in the state; the panel does no formatting,
            // so an empty string leaves a blank slot under its label.
            ExposureValue("MODE", state.shootMode)
            ExposureValue("SHUTTER", state.shutterSpeed)
            ExposureValue("APERTURE", state.aperture)
            // Only the label depends on isoAuto: with iso = "800" and isoAuto true the slot reads
            // ISO AUTO over 800, and with isoAuto false it reads ISO over 800.
            ExposureValue(if (state.isoAuto) "ISO AUTO" else "ISO", state.iso)
            ExposureValue("EV", state.exposureComp)
            ExposureValue("FOCUS", state.focusMode)
            ExposureValue("WB", state.whiteBalance)
        }

        // SpaceEvenly spreads the five children evenly, which puts the shutter in the middle with
        // three buttons to its left and MENU to its right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // RGB and DUAL are never drawn active, and their callbacks default to empty lambdas,
            // so they do nothing unless the caller passes handlers.
            PanelButton("RGB", isActive = false, onClick = onHistogramClick)
            PanelButton("DUAL", isActive = false, onClick = onDualShutterClick)
            // The same onRecordClick is called to start and to stop, so the caller must decide
            // from its own state which one a tap means; the label flips only when a new
            // isRecording arrives.
            PanelButton(if (state.isRecording) "STOP" else "REC", isActive = state.isRecording, onClick = onRecordClick)

            // Shutter: an orange disc inside a ring; the whole 64 dp circle takes the tap.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .border(3.dp, OnSurface, CircleShape)
                    .clickable(onClick = onCapture)
                    .padding(8.dp)
                    .clip(CircleShape)
                    .background(PrimaryContainer),
                contentAlignment = Alignment.Center
            ) {
                // The description is the shutter's only text for accessibility services; the tint
                // is chosen to read on the primary container fill.
                Icon(
                    imageVector = Icons.Outlined.PhotoCamera,
                    contentDescription = "Capture photo",
                    tint = OnPrimaryFixed,
                    modifier = Modifier.size(24.dp)
                )
            }

            // MENU is the one button besides the shutter whose callback the caller must supply.
            PanelButton("MENU", isActive = false, onClick = onToolsClick)
        }
    }
}

/**
 * A small label over a monospace value, as on the camera's own display.
 */
@Composable
private fun ExposureValue(label: String, value: String) {
    // Label and value are centred on each other, so a longer value widens its column and shifts
    // its neighbours in the SpaceBetween row.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // At 7 sp the seven labels stay small beside the 13 sp bold values.
        Text(text = label, color = Outline, fontSize = 7.sp, letterSpacing = 1.sp)
        Text(
            text = value,
            color = SecondaryContainer,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = monoFamily
        )
    }
}

/**
 * A text button of the panel; active turns it red, as the REC button while recording.
 */
@Composable
private fun PanelButton(text: String, isActive: Boolean, onClick: () -> Unit) {
    // Clip comes before background and clickable so both the fill and the ripple are rounded;
    // padding comes after clickable, so the whole padded box takes the tap.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(if (isActive) RecRed else SurfaceContainerHigh)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // The text colour follows isActive: white on the red fill, cyan on the default container.
        Text(
            text = text,
            color = if (isActive) Color.White else HudCyan,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 2.sp
        )
    }
}
