package com.torrafen.sonyalphacontrol.core.lensprofile

import java.util.SortedMap
import java.util.TreeMap
import kotlin.math.pow

/**
 * Sel24240Profile — Lens data for Sony FE 24-240mm F3.5-6.3 OSS (SEL24240).
 *
 * Maximum aperture:
 *   24mm → F3.5 | 100mm → F5.6 | 240mm → F6.3
 *   ⚠️  F3.5 ONLY AT 24–28mm — never assume F3.5 elsewhere
 *
 * Usage:
 *   val f = Sel24240Profile.maxAperture(focalMm = 100)  // returns 5.6
 *   val d = Sel24240Profile.minFocusDistance(focalMm = 70) // returns 0.6m
 */
object Sel24240Profile {

    // ── Identity ─────────────────────────────────────────────────────────────
    const val FULL_NAME         = "Sony FE 24-240mm F3.5-6.3 OSS"
    const val MODEL             = "SEL24240"
    /**
     * The focal limits match the first and last keys of every lookup map below.
     */
    const val MIN_FOCAL         = 24
    const val MAX_FOCAL         = 240

    // ── Aperture ─────────────────────────────────────────────────────────────
    /**
     * Maximum aperture (f-number) as a function of focal length.
     * F3.5 ONLY at 24–28mm. Variable f/3.5–6.3.
     */
    private val APERTURE_MAP: TreeMap<Int, Float> = sortedMapOf(
        24  to 3.5f,
        28  to 3.5f,
        35  to 4.0f,
        50  to 4.5f,
        70  to 5.0f,
        100 to 5.6f,
        135 to 5.6f,
        150 to 5.6f,
        200 to 6.3f,
        240 to 6.3f,
    )

    /**
     * Minimum focus distance in meters.
     * Close focus lens — typically 0.5-0.8m.
     */
    private val MIN_FOCUS_MAP: TreeMap<Int, Float> = sortedMapOf(
        24  to 0.50f,
        35  to 0.50f,
        50  to 0.50f,
        70  to 0.60f,
        100 to 0.70f,
        150 to 0.75f,
        200 to 0.80f,
        240 to 0.80f,
    )

    /**
     * Typical barrel/pincushion distortion in % at each focal length.
     * Negative = barrel. Positive = pincushion. 0 = straight.
     */
    private val DISTORTION_MAP: TreeMap<Int, Float> = sortedMapOf(
        24  to -3.5f,
        28  to -2.0f,
        35  to -1.0f,
        50  to -0.2f,
        70  to +0.0f,
        100 to +0.3f,
        135 to +0.5f,
        200 to +0.8f,
        240 to +1.0f,
    )

    /** Circle of confusion reference (mm) */
    const val COC_MM = 0.030f

    /** More conservative COC for diffraction-limited zone */
    const val COC_STRICT_MM = 0.020f

    // ── Stabilization ────────────────────────────────────────────────────────
    /** Optical SteadyShot stabilization, in stops */
    const val STABILIZATION_STOPS = 5.0f

    // ── Physical ─────────────────────────────────────────────────────────────
    const val FILTER_DIAMETER_MM        = 72
    const val MAX_MAGNIFICATION         = 0.27f
    const val DIAPHRAGM_BLADES          = 7
    /**
     * fieldOfViewHorizontal uses the width: at 24mm, 2 × atan(35.6 / 48) ≈ 73°.
     */
    const val SENSOR_WIDTH_MM           = 35.6f   // full-frame
    const val SENSOR_HEIGHT_MM          = 23.8f
    const val SENSOR_DIAGONAL_MM        = 43.27f
    const val PIXEL_PITCH_UM            = 5.93f   // microns
    const val MEGAPIXELS                = 24.2f

    // ── Optical quality ratings ───────────────────────────────────────────────
    enum class OpticalQuality { EXCELLENT, GOOD, FAIR }

    private val QUALITY_MAP: TreeMap<Int, OpticalQuality> = sortedMapOf(
        24  to OpticalQuality.FAIR,
        28  to OpticalQuality.GOOD,
        35  to OpticalQuality.EXCELLENT,
        50  to OpticalQuality.EXCELLENT,
        70  to OpticalQuality.EXCELLENT,
        85  to OpticalQuality.GOOD,
        100 to OpticalQuality.GOOD,
        135 to OpticalQuality.GOOD,
        150 to OpticalQuality.FAIR,
        200 to OpticalQuality.FAIR,
        240 to OpticalQuality.FAIR,
    )

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Maximum aperture f-number at [focalMm].
     * Lens is F3.5 variable (NOT F3.5 constant).
     *
     * @return f-number as a Float, e.g. 3.5f, 5.6f, 6.3f
     */
    fun maxAperture(focalMm: Int): Float =
        interpolate(APERTURE_MAP, focalMm)

    /**
     * Minimum focus distance in METERS at [focalMm].
     */
    fun minFocusDistance(focalMm: Int): Float =
        interpolate(MIN_FOCUS_MAP, focalMm)

    /**
     * Optical distortion percentage at [focalMm].
     * Negative = barrel, positive = pincushion.
     */
    fun distortion(focalMm: Int): Float =
        interpolate(DISTORTION_MAP, focalMm)

    /**
     * Optical quality rating at [focalMm].
     */
    fun opticalQuality(focalMm: Int): OpticalQuality {
        // Clamp, then take the nearest anchor. On a tie the lower key wins, because minByOrNull
        // keeps the first minimum in ascending order: 26mm gives FAIR (24), not GOOD (28).
        val clamped = focalMm.coerceIn(QUALITY_MAP.firstKey(), QUALITY_MAP.lastKey())
        // Find nearest key
        return QUALITY_MAP.entries
            .minByOrNull { kotlin.math.abs(it.key - clamped) }
            ?.value ?: OpticalQuality.FAIR
    }

    /**
     * Whether [focalMm] is in the lens's optical sweet spot (35mm–70mm).
     */
    fun isInSweetSpot(focalMm: Int): Boolean =
        focalMm in 35..70

    // ── Optical calculations ──────────────────────────────────────────────────

    /**
     * Hyperfocal distance (meters).
     * H = f² / (N × CoC) + f
     *
     * @param focalMm  Focal length in mm
     * @param aperture F-number (e.g., 5.6)
     * @param coc      Circle of confusion in mm (default: 0.030)
     */
    fun hyperfocalDistance(focalMm: Int, aperture: Float, coc: Float = COC_MM): Float {
        val f = focalMm.toFloat()
        // Divide by 1000 to turn the millimetre result into metres. For 50mm, f/5.6 and CoC 0.030:
        // 2500 / 0.168 = 14881mm, so H ≈ 14.93m.
        return (f * f) / (aperture * coc) / 1000f + f / 1000f
    }

    /**
     * Near and far DOF limits and total DOF (meters).
     *
     * Near = (H - f) × s / (H + s - 2f)
     * Far  = (H - f) × s / (H - s)
     * Far  = INFINITY if s >= H
     */
    fun depthOfField(
        focalMm: Int,
        aperture: Float,
        focusDistanceM: Float,
        coc: Float = COC_MM
    ): Triple<Float, Float, Float> {
        val f = focalMm.toFloat()
        // Every term is worked in millimetres so f, s and H share units.
        val s = focusDistanceM * 1000f  // convert to mm
        val h = hyperfocalDistance(focalMm, aperture, coc) * 1000f  // mm

        val near: Float
        val far: Float

        val nearDenominator = h + s - 2 * f
        // A non-positive denominator falls back to 99% of the focus distance.
        near = if (nearDenominator > 0) (h - f) * s / nearDenominator else s * 0.99f

        val farDenominator = h - s
        // At or beyond the hyperfocal distance (s >= H), everything to infinity is sharp.
        far = if (farDenominator > 0) (h - f) * s / farDenominator else Float.POSITIVE_INFINITY

        // Near is never reported closer than the lens can focus. For 50mm, f/5.6 at 1m: near ≈
        // 0.94m, far ≈ 1.07m, total ≈ 0.13m.
        val nearM = maxOf(near / 1000f, minFocusDistance(focalMm)).coerceAtLeast(0f)
        val farM  = if (far > 0) far / 1000f else Float.POSITIVE_INFINITY
        // maxOf keeps the total from going negative when the min-focus clamp pushes near past far.
        val totalDof = if (farM.isInfinite()) Float.POSITIVE_INFINITY else maxOf(0f, farM - nearM)

        return Triple(nearM, farM, totalDof)
    }

    /**
     * Calculates exposure compensation needed when zooming from [fromFocalMm] to [toFocalMm].
     * Returns stops of compensation (positive = need to brighten).
     *
     * Formula: Δstops = 2 × log2(N_to / N_from)
     */
    fun exposureCompensation(fromFocalMm: Int, toFocalMm: Int): Float {
        val nFrom = maxAperture(fromFocalMm)
        val nTo   = maxAperture(toFocalMm)
        // ln(x)/ln(2) is log2. From 24mm to 100mm: 2 × log2(5.6 / 3.5) ≈ +1.36 stops.
        return 2f * kotlin.math.ln(nTo / nFrom) / kotlin.math.ln(2f)
    }

    /**
     * Minimum safe shutter speed, as the denominator x of 1/x seconds.
     *
     * Without stabilization: focalMm
     * With OSS (5 stops): focalMm / 2^(stabilizationStops)
     */
    fun minSafeShutterSpeed(
        focalMm: Int,
        withStabilization: Boolean = true
    ): Float {
        // 5 stops gives 2^5 = 32, so 240mm needs 1/7.5s instead of 1/240s.
        val stopsGain = if (withStabilization) 2f.pow(STABILIZATION_STOPS) else 1f
        return focalMm / stopsGain
    }

    /**
     * Horizontal field of view in degrees at [focalMm].
     */
    fun fieldOfViewHorizontal(focalMm: Int): Float =
        2f * Math.toDegrees(
            kotlin.math.atan(SENSOR_WIDTH_MM / (2.0 * focalMm))
        ).toFloat()

    /**
     * Calculates the number of focus stacking steps needed to cover
     * [nearDistanceM] to [farDistanceM] at the given [focalMm] and [aperture].
     *
     * @param overlapFactor 0.0–1.0. 0.3 = 30% overlap between steps (default).
     */
    fun focusStackingSteps(
        focalMm: Int,
        aperture: Float,
        nearDistanceM: Float,
        farDistanceM: Float,
        overlapFactor: Float = 0.30f
    ): Int {
        // The depth is taken at the midpoint of the range with the default CoC, and is in metres.
        val (_, _, dofM) = depthOfField(focalMm, aperture, (nearDistanceM + farDistanceM) / 2)
        // An infinite or zero depth means a single shot covers the range.
        if (dofM.isInfinite() || dofM <= 0) return 1
        val effectiveStepM = dofM * (1.0f - overlapFactor)   // overlap reduces step size
        val totalRangeM = (farDistanceM - nearDistanceM)
        // The +1 counts a frame at both ends. For a 0.5m range with 0.13m depth at 30% overlap:
        // step 0.091m, 0.5 / 0.091 → 5, so 6 frames.
        return maxOf(1, (totalRangeM / effectiveStepM).toInt() + 1)
    }

    // ── Private helpers ──────────────────────────────────────────────────────

    /** Linear interpolation between known anchor points in the lookup map. */
    private fun interpolate(map: SortedMap<Int, Float>, focalMm: Int): Float {
        // Values outside the anchor range take the end value, so 18mm reads as 24mm.
        val clamped = focalMm.coerceIn(map.firstKey(), map.lastKey())
        val exactHit = map[clamped]
        if (exactHit != null) return exactHit

        // headMap(clamped + 1) includes clamped. After the exact-hit return, lower < clamped <
        // upper, and both keys exist because clamped lies within the map.
        val lower = map.headMap(clamped + 1).lastKey()
        val upper = map.tailMap(clamped).firstKey()
        val lowerVal = map[lower]!!
        val upperVal = map[upper]!!
        // For 85mm the anchors are 70 (5.0) and 100 (5.6): ratio 15/30 = 0.5, giving 5.3.
        val ratio = (clamped - lower).toFloat() / (upper - lower).toFloat()
        return lowerVal + ratio * (upperVal - lowerVal)
    }
}
