/*
 * Shows the timelapse settings and the progress of a run, all drawn from TimelapseViewModel's
 * state flow. Each control only calls a view-model method; the new state comes back through the
 * collected flow and the screen redraws from it, so no value is kept locally. The derived active
 * flag decides whether RunButtons offers start or stop, and Toggle is a private row that reveals a
 * ramp's range only while its switch is on.
 */
package com.torrafen.sonyalphacontrol.ui.screens.timelapse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torrafen.sonyalphacontrol.ui.components.ChipSelector
import com.torrafen.sonyalphacontrol.ui.components.LabeledValue
import com.torrafen.sonyalphacontrol.ui.components.RunButtons
import com.torrafen.sonyalphacontrol.ui.components.RunProgress
import com.torrafen.sonyalphacontrol.ui.components.Stepper
import com.torrafen.sonyalphacontrol.ui.components.ToolTopBar
import com.torrafen.sonyalphacontrol.ui.theme.Outline
import com.torrafen.sonyalphacontrol.ui.theme.Secondary
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceDim

/** Timelapse setup (interval, shots, start delay, ramping) and the simulated run. */
@Composable
fun TimelapseScreen(onBack: () -> Unit, viewModel: TimelapseViewModel = hiltViewModel()) {
    // collectAsState subscribes to the flow and recomposes on each new state; the by delegate
    // unwraps it, so st is the latest snapshot.
    val st by viewModel.state.collectAsState()
    // The start delay counts down while the status is still IDLE; the run is active then too.
    val active = st.status == TimelapseStatus.RUNNING || (st.status == TimelapseStatus.IDLE && st.countdownRemaining > 0)

    Column(Modifier.fillMaxSize().background(SurfaceDim)) {
        // Top bar
        ToolTopBar("TIMELAPSE", onBack)

        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The steppers get the text to show and two method references; the screen does no
            // bounds checking of its own.
            Stepper("INTERVAL", "${st.intervalSeconds}s", viewModel::decrementInterval, viewModel::incrementInterval)
            Stepper("TOTAL SHOTS", "${st.totalShots}", viewModel::decrementTotalShots, viewModel::incrementTotalShots)
            // Every StartDelay entry is offered; the lambda maps each to its label and the current
            // choice comes from the state.
            ChipSelector("START DELAY", StartDelay.entries, st.startDelay, viewModel::setStartDelay) { it.label }
            // The ramp summaries are built from the state's start and end values, each shown as
            // start→end.
            Toggle("EXPOSURE RAMPING", st.exposureRampingEnabled, viewModel::toggleExposureRamping,
                "ISO ${st.rampStartIso}→${st.rampEndIso} • f/${st.rampStartAperture}→f/${st.rampEndAperture} • ${st.rampStartShutter}→${st.rampEndShutter} • ${st.rampCurve}")
            Toggle("FOCAL RAMPING", st.focalRampingEnabled, viewModel::toggleFocalRamping, "${st.focalStart}mm → ${st.focalEnd}mm")

            // Plan
            Row(Modifier.fillMaxWidth().background(SurfaceContainerLow, RoundedCornerShape(8.dp)).padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                // Duration and video info arrive from the state as ready-made strings.
                LabeledValue("TOTAL DURATION", st.estimatedDuration)
                LabeledValue("VIDEO", st.resultVideoInfo)
            }

            // Progress of the (simulated) run
            RunProgress(st.status.name, st.status == TimelapseStatus.COMPLETED, st.currentShot, st.totalShots) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // countdownRemaining serves both waits: while RUNNING it is the time to the
                    // next shot, labelled NEXT IN; otherwise it is the start delay, labelled
                    // STARTS IN.
                    LabeledValue(if (st.status == TimelapseStatus.RUNNING) "NEXT IN" else "STARTS IN", "${st.countdownRemaining}s")
                    LabeledValue("ELAPSED", st.elapsedTime)
                    // An empty startTime, as before any run, is shown as --:--.
                    LabeledValue("STARTED", st.startTime.ifEmpty { "--:--" })
                }
            }
        }

        // START / STOP
        RunButtons(active, "START TIMELAPSE", viewModel::startTimelapse, viewModel::stopTimelapse)
    }
}

/** A switch row; [detail] shows what the ramp runs through while it is on. */
@Composable
private fun Toggle(label: String, checked: Boolean, onToggle: () -> Unit, detail: String) {
    // Only horizontal padding here; the detail line brings its own bottom padding, so the card
    // grows only while the switch is on.
    Column(Modifier.fillMaxWidth().background(SurfaceContainerLow, RoundedCornerShape(8.dp)).padding(horizontal = 12.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = Outline, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            // The value from the switch is dropped and onToggle flips the flag in the view model;
            // the switch shows checked only once the state reflects it.
            Switch(checked = checked, onCheckedChange = { onToggle() })
        }
        if (checked) Text(detail, color = Secondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace, modifier = Modifier.padding(bottom = 8.dp))
    }
}

