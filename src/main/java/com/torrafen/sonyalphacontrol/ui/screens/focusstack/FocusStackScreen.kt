/*
 * Sets up a focus stack and shows its depth of field. Everything is read from
 * FocusStackViewModel's state, every change goes back through its methods, and the screen holds no
 * state of its own. Lens settings come first, then the stack's steps, step size, delay and
 * stabilization wait, then the depth-of-field figures the view model computes from them. The run
 * progress and the pinned START, STOP and RESET buttons show and drive the same run status.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focusstack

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torrafen.sonyalphacontrol.ui.components.ApertureStepper
import com.torrafen.sonyalphacontrol.ui.components.ChipSelector
import com.torrafen.sonyalphacontrol.ui.components.FocalPresetsBar
import com.torrafen.sonyalphacontrol.ui.components.LabeledValue
import com.torrafen.sonyalphacontrol.ui.components.RunButtons
import com.torrafen.sonyalphacontrol.ui.components.RunProgress
import com.torrafen.sonyalphacontrol.ui.components.Stepper
import com.torrafen.sonyalphacontrol.ui.components.ToolTopBar
import com.torrafen.sonyalphacontrol.ui.theme.OnSurface
import com.torrafen.sonyalphacontrol.ui.theme.Outline
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceDim

/** Focus stacking setup, depth of field and the simulated run. */
@Composable
fun FocusStackScreen(onBack: () -> Unit, viewModel: FocusStackViewModel = hiltViewModel()) {
    // Every control below reads this one snapshot, so a change made through the view model reaches
    // all of them in the next recomposition.
    val st by viewModel.state.collectAsState()
    // This is true only while the status is RUNNING, and it is what the pinned buttons receive.
    val running = st.status == StackingStatus.RUNNING

    Column(Modifier.fillMaxSize().background(SurfaceDim)) {
        ToolTopBar("FOCUS STACK", onBack, detail = st.lensModel)

        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // st.focalLength marks the active preset, and a picked preset goes to setFocalLength.
            FocalPresetsBar(currentFocal = st.focalLength, onSelectPreset = viewModel::setFocalLength)
            // The buttons move to the neighbouring stop; a stop wider than the lens allows is
            // raised back to its maximum aperture by the view model.
            ApertureStepper(st.aperture, viewModel::setAperture)
            // The STEPS and DELAY steppers pass only decrement and increment calls, so any limits
            // on steps and delay live in the view model.
            Stepper("STEPS", "${st.numberOfSteps}", viewModel::decrementSteps, viewModel::incrementSteps)
            // Every StepSize value is offered, each labelled by its label property rather than its
            // enum name.
            ChipSelector("STEP SIZE", StepSize.entries, st.stepSize, viewModel::setStepSize) { it.label }
            Stepper("DELAY", "%.1fs".format(st.delaySeconds), viewModel::decrementDelay, viewModel::incrementDelay)
            Row(Modifier.fillMaxWidth().background(SurfaceContainerLow, RoundedCornerShape(8.dp)).padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("STABILIZATION WAIT", color = Outline, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                // The new checked value is ignored and the switch calls toggleStabilizationWait
                // instead, so the shown state is whatever the view model flips it to.
                Switch(checked = st.stabilizationWait, onCheckedChange = { viewModel.toggleStabilizationWait() })
            }

            // Depth of field over the focus range; the view model stores an infinite depth as
            // Float.MAX_VALUE, shown here as ∞ like in the info message.
            Column(Modifier.fillMaxWidth().background(SurfaceContainerLow, RoundedCornerShape(8.dp)).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("DEPTH OF FIELD", color = Outline, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // Both ranges show two decimals each, so 0.3 to 0.45 reads "0.30–0.45m".
                    LabeledValue("RANGE", "%.2f–%.2fm".format(st.focusRangeNearM, st.focusRangeFarM))
                    LabeledValue("DOF", "%.2f–%.2fm".format(st.dofNearM, st.dofFarM))
                    // Any depth over 1000cm shows ∞, not only Float.MAX_VALUE. So 1200cm also
                    // reads ∞, while 850cm reads "850.0cm".
                    LabeledValue("TOTAL", if (st.depthOfFieldCm > 1000) "∞" else "%.1fcm".format(st.depthOfFieldCm))
                    // The recommended count is only displayed; the STEPS stepper above is set
                    // separately.
                    LabeledValue("REC. STEPS", "${st.recommendedSteps}")
                }
                // The view model's text is shown unchanged below the figures.
                Text(st.infoMessage, color = OnSurface.copy(alpha = 0.7f), fontSize = 10.sp, lineHeight = 14.sp)
            }

            // Progress of the (simulated) run
            RunProgress(st.status.name, st.status == StackingStatus.COMPLETED, st.currentStep, st.numberOfSteps)
        }

        // START / STOP and RESET

        RunButtons(running, "START STACK", viewModel::startStacking, viewModel::stopStacking, viewModel::resetStacking)
    }
}

