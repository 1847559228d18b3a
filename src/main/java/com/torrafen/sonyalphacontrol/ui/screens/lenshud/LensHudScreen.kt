/*
 * Shows the optics of the SEL24240 for the focal length, aperture and focus distance held in
 * LensHudViewModel's state, and every control writes back through the view model. The focus
 * stepper walks through FOCUS_DISTANCES rather than moving by a fixed amount. The compensation
 * panel gets the view model's EV loss and suggested ISO; only its on/off switch is held on this
 * screen. A row of tabs sets the view model's active tab, and the when below draws one of four
 * panels for it. Panel lays out most of those panels as a single spread row.
 */
package com.torrafen.sonyalphacontrol.ui.screens.lenshud

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile
import com.torrafen.sonyalphacontrol.ui.components.ApertureCompensationPanel
import com.torrafen.sonyalphacontrol.ui.components.ApertureCompensationState
import com.torrafen.sonyalphacontrol.ui.components.ApertureStepper
import com.torrafen.sonyalphacontrol.ui.components.FocalPresetsBar
import com.torrafen.sonyalphacontrol.ui.components.LabeledValue
import com.torrafen.sonyalphacontrol.ui.components.OpticalPerformanceHud
import com.torrafen.sonyalphacontrol.ui.components.Stepper
import com.torrafen.sonyalphacontrol.ui.components.ToolTopBar
import com.torrafen.sonyalphacontrol.ui.theme.HudGreen
import com.torrafen.sonyalphacontrol.ui.theme.OnPrimaryFixed
import com.torrafen.sonyalphacontrol.ui.theme.Outline
import com.torrafen.sonyalphacontrol.ui.theme.PrimaryContainer
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerHigh
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.SurfaceDim

/** Focus distances (m) the −/+ buttons step through; the view model clamps to the minimum focus. */
private val FOCUS_DISTANCES = listOf(0.5f, 0.7f, 1f, 1.5f, 2f, 3f, 5f, 7f, 10f, 15f, 20f, 30f, 50f, 100f)

/** Live optics of the SEL24240 at the chosen focal length, aperture and focus distance. */
@Composable
fun LensHudScreen(onBack: () -> Unit, viewModel: LensHudViewModel = hiltViewModel()) {
    // All values below come from this one state snapshot.
    val st by viewModel.state.collectAsState()
    // The compensation panel's switch only shows or hides its details, so it is kept here.
    var compEnabled by remember { mutableStateOf(true) }

    Column(Modifier.fillMaxSize().background(SurfaceDim)) {
        // The detail is a fixed constant from Sel24240Profile.
        ToolTopBar("LENS HUD", onBack, detail = Sel24240Profile.MODEL)

        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The preset bar marks st.focalLength and sends the chosen preset to setFocalLength.
            FocalPresetsBar(currentFocal = st.focalLength, onSelectPreset = viewModel::setFocalLength)
            // Where the focal length sits in the 24–240 zoom range
            LinearProgressIndicator(progress = { st.focalNormalized }, modifier = Modifier.fillMaxWidth(), color = PrimaryContainer, trackColor = SurfaceContainerHigh)
            // The hint joins the Float maxAperture by its plain toString, so 6.3 shows "max
            // f/6.3".
            ApertureStepper(st.aperture, viewModel::setAperture, hint = "max f/${st.maxAperture}")
            // Minus takes the largest list entry more than 0.01 below the current distance, and
            // plus takes the smallest more than 0.01 above it. The margin keeps a float equal to a
            // list entry from selecting itself. From 2m that gives 1.5m and 3m; from an off-list
            // 1.2m it gives 1m and 1.5m. Past either end of the list the lookup returns null and
            // nothing is sent.
            Stepper("FOCUS", "%.1fm".format(st.focusDistanceM), hint = "min %.2fm".format(Sel24240Profile.minFocusDistance(st.focalLength)),
                onMinus = { FOCUS_DISTANCES.lastOrNull { it < st.focusDistanceM - 0.01f }?.let(viewModel::setFocusDistance) },
                onPlus = { FOCUS_DISTANCES.firstOrNull { it > st.focusDistanceM + 0.01f }?.let(viewModel::setFocusDistance) })
            // evLoss is negated for the panel, so a loss of 1.5 reaches it as -1.5 and as the text
            // "-1.5 EV".
            ApertureCompensationPanel(
                state = ApertureCompensationState(compEnabled, st.focalLength, st.maxAperture, -st.evLoss, st.suggestedIso, "%+.1f EV".format(-st.evLoss)),
                onToggleEnabled = { compEnabled = !compEnabled })

            // Tabs
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Draws one tab per HudTab value in declaration order, each weighted equally and
                // labelled with its enum name. The selected tab is drawn in the primary colours.
                HudTab.entries.forEach { tab ->
                    val sel = st.activeTab == tab
                    // clickable comes before padding so the whole padded tab takes the tap.
                    Box(Modifier.weight(1f).clip(RoundedCornerShape(4.dp)).background(if (sel) PrimaryContainer else SurfaceContainerHigh)
                        .clickable { viewModel.setActiveTab(tab) }.padding(vertical = 6.dp), contentAlignment = Alignment.Center) {
                        Text(tab.name, color = if (sel) OnPrimaryFixed else Outline, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Infinite DoF limits arrive as 9999 from the view model.
            when (st.activeTab) {
                HudTab.DOF -> Panel {
                    LabeledValue("NEAR", "%.2fm".format(st.dofNearM))
                    // Any far limit of 9999 or more reads ∞, and smaller values show to two
                    // decimals.
                    LabeledValue("FAR", if (st.dofFarM >= 9999f) "∞" else "%.2fm".format(st.dofFarM))
                    LabeledValue("DOF", if (st.dofRangeM >= 9999f) "∞" else "%.2fm".format(st.dofRangeM))
                    // Hyperfocal is shown to one decimal, without the ∞ check.
                    LabeledValue("HYPERFOCAL", "%.1fm".format(st.hyperfocalM))
                }
                // STAB is laid out as a column so the stabilization bar can sit under its two
                // values.
                HudTab.STAB -> Column(Modifier.fillMaxWidth().background(SurfaceContainerLow, RoundedCornerShape(8.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        LabeledValue("MIN SAFE SHUTTER", st.minSafeShutter)
                        LabeledValue("OSS", "${Sel24240Profile.STABILIZATION_STOPS} stops")
                    }
                    // stabLevel is used directly as the bar's progress fraction.
                    LinearProgressIndicator(progress = { st.stabLevel }, modifier = Modifier.fillMaxWidth(), color = HudGreen, trackColor = SurfaceContainerHigh)
                }
                HudTab.QUALITY -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Panel {
                        LabeledValue("QUALITY", st.opticalQuality.name)
                        // isInSweetSpot is shown as YES or NO.
                        LabeledValue("SWEET SPOT", if (st.isInSweetSpot) "YES" else "NO")
                        // Field of view is shown as horizontal × vertical, one decimal each.
                        LabeledValue("FOV", "%.1f° × %.1f°".format(st.fovHorizontal, st.fovVertical))
                        // Three decimals are shown, so a magnification of 0.25 reads "0.250x".
                        LabeledValue("MAG", "%.3fx".format(st.magnification))
                    }
                    // The performance HUD receives the raw focal length, aperture and focus
                    // distance rather than the quality fields computed by the view model.
                    OpticalPerformanceHud(focalMm = st.focalLength, aperture = st.aperture, focusDistanceM = st.focusDistanceM)
                }
                HudTab.DISTORTION -> Panel {
                    // The sign is always printed, and %% gives a literal percent sign, so -2.5
                    // reads "-2.5%" and 1 reads "+1.0%".
                    LabeledValue("DISTORTION", "%+.1f%%".format(st.distortionPercent))
                    LabeledValue("TYPE", st.distortionType)
                }
            }
        }
    }
}

/**
 * Wraps the given values in a rounded low-surface row, and SpaceBetween spreads them so the first
 * and last touch the padding and the rest share equal gaps.
 */
@Composable
private fun Panel(content: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth().background(SurfaceContainerLow, RoundedCornerShape(8.dp)).padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween) { content() }
}

