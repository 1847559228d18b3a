package com.torrafen.sonyalphacontrol

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Pseudo macro, Dolly zoom and Astro, each opened from the Live view's tools menu. */
@RunWith(AndroidJUnit4::class)
class ThreeToolsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun openTool(label: String) {
        rule.onNodeWithText("OPEN LIVE VIEW").performClick()
        rule.onNodeWithText("MENU").performClick()
        rule.onNodeWithText(label).performClick()
        rule.waitForIdle()
    }

    @Test
    fun pseudoMacroListsEachFocalWithTheBestMarked() {
        openTool("PSEUDO\nMACRO")
        rule.onNodeWithText("PSEUDO MACRO").assertExists()
        // 24mm: closest 0.5m at f/3.5, 0.027x; 240mm: 0.8m at f/6.3, the lens's 0.27x maximum.
        rule.onNodeWithText("0.50m • f/3.5 • 0.03x").assertExists()
        rule.onNodeWithText("0.80m • f/6.3 • 0.27x").assertExists()
        rule.onNodeWithText("DoF 4.75cm • stack 1").assertExists()
        rule.onNodeWithText("DoF 0.15cm • stack 23").assertExists()
        rule.onAllNodesWithText("BEST").assertCountEquals(1)
        // The badge sits in the last row, 240mm's.
        val best = rule.onNodeWithText("BEST").getUnclippedBoundsInRoot().top
        assertTrue(best > rule.onNodeWithText("240mm").getUnclippedBoundsInRoot().top)
    }

    @Test
    fun dollyZoomMovesTheCameraWithFocalAndDistance() {
        openTool("DOLLY\nZOOM")
        // 24mm → 50mm with the subject at 2m: the camera ends at 2 × 50 / 24.
        rule.onNodeWithText("Camera at 4.17m").assertExists()
        rule.onNodeWithText("FoV 73.1° → 39.2°").assertExists()
        rule.onNodeWithText("+").performScrollTo().performClick()
        rule.onNodeWithText("2.5m").assertExists()
        rule.onNodeWithText("Camera at 5.21m").assertExists()
        rule.onAllNodesWithText("SUPER")[1].performScrollTo().performClick()
        rule.onNodeWithText("Camera at 25.00m").assertExists()
        rule.onNodeWithText("FoV 73.1° → 8.5°").assertExists()
    }

    @Test
    fun astroFollowsTheFocalAndBackReturnsToLiveView() {
        openTool("ASTRO")
        // 500 / 24 = 20.8s at f/3.5, ISO 1600.
        rule.onNodeWithText("20.8s").assertExists()
        rule.onNodeWithText("1600").assertExists()
        rule.onNodeWithText("SUPER").performClick()
        // 500 / 240 = 2.1s at f/6.3 (shown also on the 240 preset), ISO capped at 12800.
        rule.onNodeWithText("2.1s").assertExists()
        rule.onAllNodesWithText("f/6.3").assertCountEquals(2)
        rule.onNodeWithText("12800").assertExists()
        rule.onNodeWithText("20.8s").assertDoesNotExist()

        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("MENU").assertExists()
    }
}
