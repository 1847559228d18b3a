package com.torrafen.sonyalphacontrol

import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The SEL24240 lens rules the tool screens rest on. */
class Sel24240ProfileTest {

    @Test
    fun lookupsInterpolateBetweenAnchorsAndClampOutsideTheZoomRange() {
        // 85mm lies halfway between 70mm (f/5.0) and 100mm (f/5.6).
        assertEquals(5.3f, Sel24240Profile.maxAperture(85), 1e-4f)
        assertEquals(0.65f, Sel24240Profile.minFocusDistance(85), 1e-4f)
        assertEquals(-2.75f, Sel24240Profile.distortion(26), 1e-4f)
        assertEquals(5.6f, Sel24240Profile.maxAperture(100), 0f)
        assertEquals(3.5f, Sel24240Profile.maxAperture(18), 0f)
        assertEquals(6.3f, Sel24240Profile.maxAperture(300), 0f)
    }

    @Test
    fun hyperfocalDistanceIsInMetres() {
        // 50² / (5.6 × 0.030) mm + 50mm = 14.93m
        assertEquals(14.93f, Sel24240Profile.hyperfocalDistance(50, 5.6f), 0.01f)
    }

    @Test
    fun depthOfFieldIsFiniteBeforeTheHyperfocalAndInfiniteBeyond() {
        val (near, far, total) = Sel24240Profile.depthOfField(50, 5.6f, 1f)
        assertEquals(0.940f, near, 0.001f)
        assertEquals(1.068f, far, 0.001f)
        assertEquals(0.128f, total, 0.001f)

        // 24mm f/8 has H ≈ 2.42m, so focusing at 5m is sharp to infinity.
        val (nearInf, farInf, totalInf) = Sel24240Profile.depthOfField(24, 8f, 5f)
        assertEquals(1.627f, nearInf, 0.001f)
        assertTrue(farInf.isInfinite() && totalInf.isInfinite())

        // Closer than the 0.8m minimum focus at 240mm: near is held there and the total stays 0.
        val (nearMin, _, totalMin) = Sel24240Profile.depthOfField(240, 6.3f, 0.5f)
        assertEquals(0.8f, nearMin, 1e-4f)
        assertEquals(0f, totalMin, 0f)
    }

    @Test
    fun focusStackingStepsCoverTheRangeWithOverlap() {
        // 0.5m range, 0.128m depth at 1m, 30% overlap: 0.5 / 0.0897 → 5, plus one = 6 frames.
        assertEquals(6, Sel24240Profile.focusStackingSteps(50, 5.6f, 0.75f, 1.25f))
        // Infinite depth at the midpoint: one frame covers it.
        assertEquals(1, Sel24240Profile.focusStackingSteps(24, 8f, 3f, 10f))
    }

    @Test
    fun fieldOfViewAndMinimumSafeShutter() {
        assertEquals(73.1f, Sel24240Profile.fieldOfViewHorizontal(24), 0.05f)
        assertEquals(8.48f, Sel24240Profile.fieldOfViewHorizontal(240), 0.01f)
        // 5 stops of stabilization: 240 / 32 = 1/7.5s instead of 1/240s.
        assertEquals(7.5f, Sel24240Profile.minSafeShutterSpeed(240, withStabilization = true), 1e-4f)
        assertEquals(240f, Sel24240Profile.minSafeShutterSpeed(240, withStabilization = false), 0f)
    }
}
