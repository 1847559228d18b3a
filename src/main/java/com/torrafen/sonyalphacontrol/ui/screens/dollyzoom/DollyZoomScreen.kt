/*
 * Plans a dolly zoom from a start focal length, an end focal length and the subject distance at
 * the start, all three held in remembered state on this screen. The camera's end distance is
 * recomputed on each recomposition from those three values. The horizontal fields of view at both
 * focal lengths come from Sel24240Profile.
 */
package com.torrafen.sonyalphacontrol.ui.screens.dollyzoom

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile
import com.torrafen.sonyalphacontrol.ui.components.FocalPresetsBar
import com.torrafen.sonyalphacontrol.ui.components.Stepper
import com.torrafen.sonyalphacontrol.ui.components.ToolTopBar
import com.torrafen.sonyalphacontrol.ui.theme.outline
import com.torrafen.sonyalphacontrol.ui.theme.secondary
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.surfaceDim

/**
 * Dolly zoom planner. The subject's size in frame goes with focal length over distance, so it
 * stays the same when the camera ends at distance × endFocal / startFocal.
 */
@Composable
fun DollyZoomScreen(onBack: () -> Unit) {
    // Both preset bars write straight into these states, and nothing keeps the end focal length
    // above the start.
    var startFocal by remember { mutableIntStateOf(Sel24240Profile.MIN_FOCAL) }
    var endFocal by remember { mutableIntStateOf(50) }
    // The distance is in metres, and the stepper keeps it at 0.5 or more.
    var subjectM by remember { mutableFloatStateOf(2f) }
    // Float times Int divided by Int stays a Float. For example, 2m zooming from 24mm to 50mm
    // gives 2 × 50 / 24 = 4.17m. Zooming from 50mm down to 24mm gives 0.96m instead, a move
    // towards the subject.
    val endDistanceM = subjectM * endFocal / startFocal

    Column(Modifier.fillMaxSize().background(surfaceDim)) {
        ToolTopBar("DOLLY ZOOM", onBack)

        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("START", color = outline, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            FocalPresetsBar(currentFocal = startFocal, onSelectPreset = { startFocal = it })
            Text("END", color = outline, fontSize = 9.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            FocalPresetsBar(currentFocal = endFocal, onSelectPreset = { endFocal = it })

            // Subject distance at the start, in 0.5m steps; it never goes below one step.
            Stepper("SUBJECT", "%.1fm".format(subjectM), { subjectM = (subjectM - 0.5f).coerceAtLeast(0.5f) }, { subjectM += 0.5f })

            Column(
                Modifier.fillMaxWidth().background(surfaceContainerLow, RoundedCornerShape(8.dp)).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Shows the horizontal fields of view at the start and end focal lengths, one
                // decimal each, so the change in framing is visible.
                Text("FoV %.1f° → %.1f°".format(Sel24240Profile.fieldOfViewHorizontal(startFocal), Sel24240Profile.fieldOfViewHorizontal(endFocal)), color = outline, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                // Two decimals are shown because the result rarely lands on a whole step; the
                // 4.17m example above reads "Camera at 4.17m".
                Text("Camera at %.2fm".format(endDistanceM), color = secondary, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
            }
        }
    }
}
