/*
 * Keeps one lens HUD snapshot in a StateFlow and rebuilds all derived fields from Sel24240Profile.
 * Each input setter clamps its value, writes it with update, then calls recalculate. recalculate
 * reads focal length, aperture and focus distance back from the flow and writes the derived values
 * in a single copy. setActiveTab skips recalculation, since recalculate never reads the tab. init
 * runs recalculate once, so the derived fields come from the profile instead of the state's
 * defaults.
 */
package com.torrafen.sonyalphacontrol.ui.screens.lenshud

import androidx.lifecycle.ViewModel
import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class LensHudViewModel @Inject constructor() : ViewModel() {

    private val _state = MutableStateFlow(LensHudState())
    val state: StateFlow<LensHudState> = _state.asStateFlow()

    init { recalculate() }

    fun setFocalLength(focal: Int) {
        // Clamping to MIN_FOCAL..MAX_FOCAL keeps focalNorm in recalculate between 0 and 1.
        _state.update { it.copy(focalLength = focal.coerceIn(Sel24240Profile.MIN_FOCAL, Sel24240Profile.MAX_FOCAL)) }
        recalculate()
    }

    fun setAperture(aperture: Float) {
        val maxAp = Sel24240Profile.maxAperture(_state.value.focalLength)
        // This uses coerceAtLeast because a larger f-number is a narrower opening, so the value
        // may not be wider than this focal length's maximum.
        _state.update { it.copy(aperture = aperture.coerceAtLeast(maxAp)) }
        recalculate()
    }

    fun setFocusDistance(distanceM: Float) {
        val minDist = Sel24240Profile.minFocusDistance(_state.value.focalLength)
        // The minimum is looked up for the focal length already stored, so set the focal length
        // first when changing both.
        _state.update { it.copy(focusDistanceM = distanceM.coerceAtLeast(minDist)) }
        recalculate()
    }

    fun setActiveTab(tab: HudTab) {
        _state.update { it.copy(activeTab = tab) }
    }

    private fun recalculate() {
        val focal       = _state.value.focalLength
        val aperture    = _state.value.aperture
        val focusDist   = _state.value.focusDistanceM
        val maxAp       = Sel24240Profile.maxAperture(focal)

        val (near, far, total) = Sel24240Profile.depthOfField(focal, aperture, focusDist)
        val hyper       = Sel24240Profile.hyperfocalDistance(focal, aperture)
        // Light loss is measured from MIN_FOCAL to the current focal length.
        val evLoss      = Sel24240Profile.exposureCompensation(Sel24240Profile.MIN_FOCAL, focal)
        val quality     = Sel24240Profile.opticalQuality(focal)
        val sweetSpot   = Sel24240Profile.isInSweetSpot(focal)
        val distortion  = Sel24240Profile.distortion(focal)
        // minShutter is used as the denominator of the safe shutter speed. It is rounded for the
        // label and divided by 240 for stabLevel, so 120 gives 0.5 and anything above 240 gives 1.
        val minShutter  = Sel24240Profile.minSafeShutterSpeed(focal)
        val fovH        = Sel24240Profile.fieldOfViewHorizontal(focal)
        val fovV        = fovH * (Sel24240Profile.SENSOR_HEIGHT_MM / Sel24240Profile.SENSOR_WIDTH_MM)  // aspect ratio ~3:2

        // Focal normalizado 0-1
        val focalNorm = (focal - Sel24240Profile.MIN_FOCAL).toFloat() / (Sel24240Profile.MAX_FOCAL - Sel24240Profile.MIN_FOCAL)

        // Stab level: velocidad mínima segura normalizada a 0-1
        val stabLevel = (minShutter / 240f).coerceIn(0f, 1f)

        // ISO sugerido: base ISO 100, compensando pérdida de luz
        val isoBase     = 100
        // With evLoss 1.3, 100·2^1.3 ≈ 246.2 rounds to 246, and the result stays within ISO
        // 100–12800.
        val isoSuggestion = (isoBase * 2.0.pow(evLoss.toDouble())).roundToInt()
            .coerceIn(100, 12800)

        // Formatear velocidad mínima
        val minShutterInt = minShutter.roundToInt().coerceAtLeast(1)
        // A minShutter of 8.4 rounds to 8 and gives "1/8s"; values under 0.5 round to 0 and are
        // raised to 1.
        val shutterStr = if (minShutterInt >= 1) "1/${minShutterInt}s" else "1s"

        // Tipo de distorsión
        val distType = when {
            // Exactly ±0.5 counts as Neutral; only values beyond it pick Barrel or Pincushion.
            distortion < -0.5f -> "Barrel"
            distortion > 0.5f  -> "Pincushion"
            else               -> "Neutral"
        }

        // Infinite DoF limits are stored as 9999. Magnification at 240 mm is 240/240·0.27 = 0.27.
        _state.update { it.copy(
            maxAperture       = maxAp,
            dofNearM          = near,
            dofFarM           = if (far.isInfinite()) 9999f else far,
            dofRangeM         = if (total.isInfinite()) 9999f else total,
            hyperfocalM       = hyper,
            evLoss            = -evLoss,
            suggestedIso      = isoSuggestion,
            opticalQuality    = quality,
            isInSweetSpot     = sweetSpot,
            distortionPercent = distortion,
            distortionType    = distType,
            minSafeShutter    = shutterStr,
            stabLevel         = stabLevel,
            fovHorizontal     = fovH,
            fovVertical       = fovV,
            magnification     = focal.toFloat() / Sel24240Profile.MAX_FOCAL * Sel24240Profile.MAX_MAGNIFICATION,
            focalNormalized   = focalNorm
        ) }
    }
}
