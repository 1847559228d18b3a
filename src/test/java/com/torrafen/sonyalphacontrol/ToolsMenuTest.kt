/*
 * Walks every tools-menu entry from a single Live view. Each iteration opens the menu, picks the
 * entry by its split label, and checks the screen's title and that the capture button is gone. It
 * then presses system back.
 */
package com.torrafen.sonyalphacontrol

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Each entry of the tools menu opens its screen, and back returns to Live view with the menu closed. */
@RunWith(AndroidJUnit4::class)
class ToolsMenuTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun everyToolOpensItsScreenAndBackReturns() {
        rule.onNodeWithText("OPEN LIVE VIEW").performClick()
        mapOf(
            "FOCUS\nSTACK" to "FOCUS STACK", "TIME\nLAPSE" to "TIMELAPSE", "BRACK\nETING" to "BRACKETING",
            "LENS\nHUD" to "LENS HUD", "TRANS\nFER" to "FILE TRANSFER", "FOCAL\nBRACKET" to "FOCAL BRACKETING",
            "PSEUDO\nMACRO" to "PSEUDO MACRO", "DOLLY\nZOOM" to "DOLLY ZOOM", "ASTRO" to "ASTRO",
            "MONI\nTOR" to "MONITOR", "SCRIP\nTING" to "SCRIPTS",
        ).forEach { (entry, title) ->
            rule.onNodeWithText("MENU").performClick()
            rule.onNodeWithText(entry).performClick()
            rule.onNodeWithText(title).assertExists()
            rule.onNodeWithContentDescription("Capture photo").assertDoesNotExist()

            // Back goes through the activity's dispatcher on the UI thread, as a system back press
            // would, rather than through a screen's own back icon.
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithContentDescription("Capture photo").assertExists()
            // The absence of TOOLS shows the menu is closed on return, so the next iteration's
            // MENU click opens it afresh.
            rule.onNodeWithText("TOOLS").assertDoesNotExist()
        }
    }
}
