/*
 * Builds a fixed table of close-up options for the zoom lens and shows it as a scrolling list.
 * macroApproaches turns each entry of DEFAULT_FOCAL_PRESETS into a MacroApproach from
 * Sel24240Profile's distance, aperture, depth-of-field and stacking rules. PseudoMacroScreen
 * computes that list once, picks the row of greatest magnification and draws one card per
 * approach, outlining and labelling the chosen one. Nothing on the screen changes state; its only
 * input is onBack, handed to the top bar.
 */
package com.torrafen.sonyalphacontrol.ui.screens.macro

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile
import com.torrafen.sonyalphacontrol.ui.components.DEFAULT_FOCAL_PRESETS
import com.torrafen.sonyalphacontrol.ui.components.ToolTopBar
import com.torrafen.sonyalphacontrol.ui.theme.hudGreen
import com.torrafen.sonyalphacontrol.ui.theme.onSurface
import com.torrafen.sonyalphacontrol.ui.theme.outline
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.surfaceDim

/** Depth of a small close-up subject (a flower, an insect) that the focus stack must cover. */
private const val SUBJECT_DEPTH_M = 0.05f

/**
 * One [MacroApproach] per preset focal length: focused at the lens's minimum distance, wide open,
 * with the app's magnification rule (0.27x at 240mm, rising with focal length as in the Lens HUD).
 */
private fun macroApproaches(): List<MacroApproach> = DEFAULT_FOCAL_PRESETS.map { preset ->
    val focal = preset.focalMm
    // Closest focus and widest aperture both depend on the focal length, and both feed the
    // depth-of-field and stacking figures below.
    val minDist = Sel24240Profile.minFocusDistance(focal)
    val aperture = Sel24240Profile.maxAperture(focal)
    // Magnification scales in proportion to focal length: a preset at half of MAX_FOCAL gets half
    // of MAX_MAGNIFICATION. The third element of the depth-of-field triple is multiplied by 100
    // for the centimetre readout, and the stack spans from the closest focus to SUBJECT_DEPTH_M
    // beyond it.
    MacroApproach(
        focalMm = focal,
        minDistM = minDist,
        aperture = aperture,
        magnification = focal.toFloat() / Sel24240Profile.MAX_FOCAL * Sel24240Profile.MAX_MAGNIFICATION,
        dofCm = Sel24240Profile.depthOfField(focal, aperture, minDist).third * 100f,
        stackSteps = Sel24240Profile.focusStackingSteps(focal, aperture, minDist, minDist + SUBJECT_DEPTH_M),
    )
}

/** Close-up approaches across the zoom range; the one with the highest magnification is marked BEST. */
@Composable
fun PseudoMacroScreen(onBack: () -> Unit) {
    // remember keeps the list across recompositions, so the profile arithmetic runs once while the
    // screen stays composed.
    val approaches = remember { macroApproaches() }
    // maxByOrNull returns the first of equal maxima, and null for an empty list, in which case no
    // row is marked.
    val best = approaches.maxByOrNull { it.magnification }

    Column(Modifier.fillMaxSize().background(surfaceDim)) {
        ToolTopBar("PSEUDO MACRO", onBack)

        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // 0.05 × 100 truncated to an Int prints as 5, so the caption speaks of a 5cm subject.
            Text("Closest focus at each focal, wide open. Stack steps cover a ${(SUBJECT_DEPTH_M * 100).toInt()}cm deep subject.", color = onSurface.copy(alpha = 0.7f), fontSize = 12.sp)

            approaches.forEach { a ->
                val isBest = a == best
                // The border is added only to the best row; let passes the chain on unchanged for
                // the others, and padding comes after the border so the outline sits on the card's
                // edge.
                Row(
                    Modifier.fillMaxWidth()
                        .background(surfaceContainerLow, RoundedCornerShape(8.dp))
                        .let { if (isBest) it.border(1.dp, hudGreen.copy(alpha = 0.3f), RoundedCornerShape(8.dp)) else it }
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Text("${a.focalMm}mm", color = onSurface, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        // Two decimals for distance and magnification, one for the f-number: 0.5 m
                        // at aperture 4 reads 0.50m • f/4.0.
                        Text("%.2fm • f/%.1f • %.2fx".format(a.minDistM, a.aperture, a.magnification), color = outline, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                        Text("DoF %.2fcm • stack %d".format(a.dofCm, a.stackSteps), color = outline, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                    }
                    // SpaceBetween puts the badge at the row's right end; other rows leave that
                    // space empty.
                    if (isBest) {
                        Text("BEST", color = hudGreen, fontSize = 8.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.background(hudGreen.copy(alpha = 0.1f), RoundedCornerShape(2.dp)).padding(horizontal = 4.dp, vertical = 1.dp))
                    }
                }
            }
        }
    }
}
