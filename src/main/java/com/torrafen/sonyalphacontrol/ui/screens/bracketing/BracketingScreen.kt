/*
 * Draws the bracketing plan from BracketingViewModel's state flow and sends every edit and run
 * command back to the view model, keeping no state of its own. Each recomposition reads one
 * snapshot, st. The top bar shows the base exposure, and the scrolling area shows the count and EV
 * step controls, the EV range with its span in stops, one row per planned exposure, then the run
 * progress. START, STOP and RESET are pinned below the scrolling area and call the view model's
 * run methods directly.
 */
package com.torrafen.sonyalphacontrol.ui.screens.bracketing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torrafen.sonyalphacontrol.ui.components.ChipSelector
import com.torrafen.sonyalphacontrol.ui.components.RunButtons
import com.torrafen.sonyalphacontrol.ui.components.RunProgress
import com.torrafen.sonyalphacontrol.ui.components.Stepper
import com.torrafen.sonyalphacontrol.ui.components.ToolTopBar
import com.torrafen.sonyalphacontrol.ui.theme.HudGreen
import com.torrafen.sonyalphacontrol.ui.theme.OnSurface
import com.torrafen.sonyalphacontrol.ui.theme.Outline
import com.torrafen.sonyalphacontrol.ui.theme.PrimaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.Secondary
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceDim

/** EV steps offered for the spacing between exposures. */
private val EV_STEPS = listOf(0.3f, 0.5f, 0.7f, 1.0f, 2.0f, 3.0f)

/** Exposure bracketing plan (count, EV step, shutter speeds) and the simulated run. */
@Composable
fun BracketingScreen(onBack: () -> Unit, viewModel: BracketingViewModel = hiltViewModel()) {
    // collectAsState recomposes the screen whenever the view model publishes a new state, so every
    // value below comes from the same snapshot.
    val st by viewModel.state.collectAsState()
    // Only the RUNNING status counts as running, and this flag is what the pinned buttons receive.
    val running = st.status == BracketingStatus.RUNNING

    Column(Modifier.fillMaxSize().background(SurfaceDim)) {
        // The base shutter speed, aperture and ISO are shown as the view model formats them,
        // joined by bullets next to the title.
        ToolTopBar("BRACKETING", onBack, detail = "${st.baseShutterSpeed} • ${st.baseAperture} • ISO ${st.baseIso}")

        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Only the view model's decrement and increment methods are passed, so any lower or
            // upper limit on the count lives there, not here.
            Stepper("EXPOSURES", "${st.numberOfExposures}", viewModel::decrementExposures, viewModel::incrementExposures)
            // The chips offer the six EV_STEPS floats, st.evStep is passed as the current choice,
            // and a pick goes to setEvStep.
            ChipSelector("EV STEP", EV_STEPS, st.evStep, viewModel::setEvStep, compact = true)

            // Range and stops
            Row(Modifier.fillMaxWidth().background(SurfaceContainerLow, RoundedCornerShape(8.dp)).padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(st.evRange, color = OnSurface, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                // The span arrives as a float and is shown to one decimal, so 4.0 reads "4.0
                // stops".
                Text("%.1f stops".format(st.dynamicRangeStops), color = Secondary, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
            }

            // Exposure list; a taken exposure turns green.
            Column(Modifier.fillMaxWidth().background(SurfaceContainerLow, RoundedCornerShape(8.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // One row per planned exposure, in the order the view model lists them.
                st.exposures.forEach { exp ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The dot and the shutter text read the same captured flag, so both
                            // turn green together once that shot is taken.
                            Box(Modifier.size(8.dp).clip(CircleShape).background(if (exp.captured) HudGreen else SurfaceContainerHigh))
                            // %+.1f always prints a sign, so -0.7 reads "-0.7 EV" and 0.3 reads
                            // "+0.3 EV". Only an offset equal to exactly 0 gets the highlight
                            // colour, which marks the base exposure.
                            Text("%+.1f EV".format(exp.evOffset), color = if (exp.evOffset == 0f) PrimaryContainer else OnSurface, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                        }
                        // Shots not yet taken show their speed in the muted outline colour.
                        Text(exp.shutterSpeed, color = if (exp.captured) HudGreen else Outline, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                    }
                }
            }

            // Progress of the (simulated) run
            RunProgress(st.status.name, st.status == BracketingStatus.COMPLETED, st.currentShot, st.exposures.size)
        }

        // START / STOP and RESET

        RunButtons(running, "START BRACKET", viewModel::startBracketing, viewModel::stopBracketing, viewModel::resetBracketing)
    }
}

