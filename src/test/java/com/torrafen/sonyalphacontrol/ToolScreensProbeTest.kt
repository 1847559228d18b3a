package com.torrafen.sonyalphacontrol

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ToolScreensProbeTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    @Test fun probe() {
        println("PROBE1 " + rule.onRoot(useUnmergedTree = false).printToString(maxDepth = 30))
        rule.onNodeWithText("OPEN LIVE VIEW").performClick()
        rule.waitForIdle()
        println("PROBE2 " + rule.onRoot().printToString(maxDepth = 30))
    }
}
