package com.torrafen.sonyalphacontrol.ui.screens.astro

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile
import com.torrafen.sonyalphacontrol.ui.components.FocalPresetsBar
import com.torrafen.sonyalphacontrol.ui.components.LabeledValue
import com.torrafen.sonyalphacontrol.ui.components.ToolTopBar
import com.torrafen.sonyalphacontrol.ui.theme.onSurface
import com.torrafen.sonyalphacontrol.ui.theme.surfaceContainerLow
import com.torrafen.sonyalphacontrol.ui.theme.surfaceDim
import kotlin.math.log2
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Star exposure at a chosen focal length: the 500 rule's longest shutter (full frame, so 500 / focal
 * seconds) at the lens's widest aperture there, and an ISO that makes up the light lost.
 */
@Composable
fun AstroScreen(onBack: () -> Unit) {
    var focal by remember { mutableIntStateOf(Sel24240Profile.MIN_FOCAL) }
    val shutterS = 500f / focal
    val aperture = Sel24240Profile.maxAperture(focal)
    // ISO 1600 at 24mm, raised by the stops lost against 24mm (slower aperture and shorter shutter),
    // rounded to whole stops and capped at 12800 like the Lens HUD's suggestion. 240mm gives 12800.
    val stopsLost = Sel24240Profile.exposureCompensation(Sel24240Profile.MIN_FOCAL, focal) + log2(focal.toFloat() / Sel24240Profile.MIN_FOCAL)
    val iso = (1600 * 2.0.pow(stopsLost.roundToInt())).toInt().coerceAtMost(12800)

    Column(Modifier.fillMaxSize().background(surfaceDim)) {
        ToolTopBar("ASTRO", onBack)

        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            FocalPresetsBar(currentFocal = focal, onSelectPreset = { focal = it })

            Row(
                Modifier.fillMaxWidth().background(surfaceContainerLow, RoundedCornerShape(8.dp)).padding(12.dp),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                LabeledValue("MAX SHUTTER", "%.1fs".format(shutterS))
                LabeledValue("APERTURE", "f/%.1f".format(aperture))
                LabeledValue("ISO", "$iso")
            }
            Text("500 rule: longer exposures show the stars as trails.", color = onSurface.copy(alpha = 0.7f), fontSize = 10.sp)
        }
    }
}
