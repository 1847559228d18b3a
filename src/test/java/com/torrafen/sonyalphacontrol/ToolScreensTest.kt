package com.torrafen.sonyalphacontrol

import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Focus stack, Timelapse, Bracketing, Lens HUD and the other tool screens, opened from Live view. */
@RunWith(AndroidJUnit4::class)
class ToolScreensTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private class Tool(val label: String, val title: String, val control: String, val index: Int, val shows: String)

    private fun openTool(label: String) {
        click("OPEN LIVE VIEW")
        click("MENU")
        click(label)
    }

    /**
     * Lets the simulated shooting run: delays in viewModelScope are posted on the main looper. Each
     * step may resume a frame (~15ms) late, so the waits below leave some room.
     */
    private fun advance(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        rule.waitForIdle()
    }

    /** Clicks the [index]th node with [text], scrolling it into view first when it is in a list. */
    private fun click(text: String, index: Int = 0) {
        val node = rule.onAllNodesWithText(text)[index]
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()

    @Test
    fun eachToolOpensChangesWithItsControlAndGoesBack() {
        val tools = listOf(
            Tool("FOCUS\nSTACK", "FOCUS STACK", "+", 1, "0 / 13"),
            Tool("TIME\nLAPSE", "TIMELAPSE", "−", 0, "1h 56m"),
            Tool("BRACK\nETING", "BRACKETING", "+", 0, "+4.0 EV"),
            Tool("LENS\nHUD", "LENS HUD", "240", 0, "max f/6.3"),
            Tool("FOCAL\nBRACKET", "FOCAL BRACKETING", "24mm", 0, "Capture the same scene at 6 focal lengths automatically."),
            Tool("MONI\nTOR", "MONITOR", "VECTOR", 0, "VECTORSCOPE"),
            Tool("TRANS\nFER", "FILE TRANSFER", "DSC00142.ARW", 0, "1 selected"),
            Tool("SCRIP\nTING", "SCRIPTS", "Star Trail", 0, "RUN STAR TRAIL"),
        )
        click("OPEN LIVE VIEW")
        for (tool in tools) {
            click("MENU")
            click(tool.label)
            shows(tool.title)
            rule.onAllNodesWithText(tool.shows).assertCountEquals(0)
            click(tool.control, tool.index)
            shows(tool.shows)
            // Focal bracket's back icon has no description; the system back pops the same way.
            if (rule.onAllNodesWithContentDescription("Back").fetchSemanticsNodes().isNotEmpty()) {
                rule.onNodeWithContentDescription("Back").performClick()
            } else {
                rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            }
            rule.onNodeWithText(tool.title).assertDoesNotExist()
        }
    }

    @Test
    fun focusStackRunsEveryStepThenResets() {
        openTool("FOCUS\nSTACK")
        click("START STACK")
        // Each shot waits 0.5s for stabilization, then the 2s delay.
        advance(2_600)
        shows("1 / 12")
        shows("RUNNING")
        advance(11 * 2_600)
        shows("12 / 12")
        shows("COMPLETED")
        click("RESET")
        shows("0 / 12")
        shows("IDLE")
    }

    @Test
    fun bracketingTakesEachExposureStopReturnsToIdleAndResetClearsTheCount() {
        openTool("BRACK\nETING")
        click("START BRACKET")
        advance(1_600)
        shows("1 / 7")
        advance(6 * 1_600)
        shows("7 / 7")
        shows("COMPLETED")
        click("START BRACKET")
        advance(1_600)
        click("STOP")
        shows("IDLE")
        // The cancelled run does not come back to complete.
        advance(10_000)
        shows("IDLE")
        shows("1 / 7")
        click("RESET")
        shows("0 / 7")
    }

    @Test
    fun lensHudShowsTheMaximumMagnificationAtTele() {
        openTool("LENS\nHUD")
        click("240")
        click("QUALITY")
        // The lens's 0.27x maximum is at 240mm, in the MAG value and in the optical performance panel.
        shows("0.270x")
        shows("0.27x")
    }

    @Test
    fun timelapseCountsDownShootsAndStopReturnsToIdle() {
        openTool("TIME\nLAPSE")
        click("START TIMELAPSE")
        // The 5s start delay counts down before the run starts, and can already be stopped.
        shows("STOP")
        shows("IDLE")
        advance(5_100)
        shows("RUNNING")
        shows("1 / 500")
        // A shot every interval: 15s.
        advance(15_500)
        shows("2 / 500")
        shows("0m 15s")
        click("STOP")
        shows("IDLE")
        shows("START TIMELAPSE")
    }
}
