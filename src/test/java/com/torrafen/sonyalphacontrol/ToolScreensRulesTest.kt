package com.torrafen.sonyalphacontrol

import com.torrafen.sonyalphacontrol.core.lensprofile.Sel24240Profile
import com.torrafen.sonyalphacontrol.ui.screens.bracketing.BracketingViewModel
import com.torrafen.sonyalphacontrol.ui.screens.focusstack.FocusStackViewModel
import com.torrafen.sonyalphacontrol.ui.screens.timelapse.TimelapseViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules of the Bracketing, Timelapse and Focus stack view models. */
class ToolScreensRulesTest {

    @Test
    fun bracketingKeepsAnOddCountWithinThreeToFifteen() {
        val vm = BracketingViewModel()
        val counts = listOf(4, 16, 2).map { vm.setNumberOfExposures(it); vm.state.value.numberOfExposures }
        assertEquals(listOf(5, 15, 3), counts)
        vm.decrementExposures()
        assertEquals(3, vm.state.value.exposures.size)
        vm.setNumberOfExposures(15)
        vm.incrementExposures()
        assertEquals(15, vm.state.value.exposures.size)
    }

    @Test
    fun bracketingShutterSpeedsDoublePerEvFromOneOver125() {
        val vm = BracketingViewModel()
        assertEquals(listOf("1/1000", "1/500", "1/250", "1/125", "1/62", "1/31", "1/15"),
            vm.state.value.exposures.map { it.shutterSpeed })
        vm.setNumberOfExposures(9)
        vm.setEvStep(2f)
        // +6 EV is 125/64 ≈ 1.95 → "1/1"; +8 EV is longer than a second → "2s".
        assertEquals(listOf("1/32000", "1/1", "2s"), vm.state.value.exposures.map { it.shutterSpeed }.let { listOf(it.first()) + it.takeLast(2) })
        assertEquals("-8.0 to +8.0 EV", vm.state.value.evRange)
        assertEquals(16f, vm.state.value.dynamicRangeStops, 0f)
    }

    @Test
    fun timelapseDurationDropsSecondsFromAnHourOn() {
        val vm = TimelapseViewModel()
        // 500 shots × 15s = 7500s
        assertEquals("2h 5m", vm.state.value.estimatedDuration)
        repeat(14) { vm.decrementInterval() }
        // 500 shots × 1s; the interval never goes below 1s.
        vm.decrementInterval()
        assertEquals("8m 20s", vm.state.value.estimatedDuration)
        vm.decrementTotalShots()
        // 490 frames / 25fps truncates to 19s.
        assertEquals("490 frames → 19s video @ 25fps", vm.state.value.resultVideoInfo)
    }

    @Test
    fun focusStackApertureIsHeldAtTheLensMaximum() {
        val vm = FocusStackViewModel()
        vm.setAperture(2.8f)
        // f/5.3 is the widest at 85mm.
        assertEquals(5.3f, vm.state.value.aperture, 1e-4f)
        vm.setFocalLength(240)
        assertEquals(6.3f, vm.state.value.aperture, 1e-4f)
        // Depth of field, steps and the info text all use the held aperture, not the f/5.3 asked for.
        val dof = Sel24240Profile.depthOfField(focalMm = 240, aperture = 6.3f, focusDistanceM = 1.05f).third
        assertEquals(dof * 100f, vm.state.value.depthOfFieldCm, 1e-3f)
        assertEquals(Sel24240Profile.focusStackingSteps(240, 6.3f, 0.85f, 1.25f), vm.state.value.recommendedSteps)
        assertTrue(vm.state.value.infoMessage, "240mm f/6.3 " in vm.state.value.infoMessage)
        vm.setAperture(8f)
        assertEquals(8f, vm.state.value.aperture, 0f)
    }
}
