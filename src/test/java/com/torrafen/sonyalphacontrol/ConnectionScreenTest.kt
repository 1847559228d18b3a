/*
 * Drives MainActivity with the USB connection shadowed and a SonyCameraStandIn plugged in or not,
 * then checks the connection screen's texts: the session opened without a click, the USB
 * diagnostic's endpoints, the reset on unplug, the error with no camera and the error when the
 * camera refuses OpenSession. waitFor polls the screen while advancing the main looper, since the
 * app's polling runs on it.
 */
package com.torrafen.sonyalphacontrol

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torrafen.sonyalphacontrol.stubs.camera.ShadowCameraUsbConnection
import com.torrafen.sonyalphacontrol.stubs.camera.SonyCameraStandIn
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app from its start: it finds the camera by itself, opens the PTP session, and shows what fails. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowCameraUsbConnection::class])
class ConnectionScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Lets the main looper's clock (the 2 s USB polling) keep pace with real time while waiting. */
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(30_000) {
        // Real time and looper time advance by the same 20 ms per poll, so the 30 s limit also
        // bounds how much looper time passes.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun connectsByItselfShowsTheDiagnosticAndResetsWhenUnplugged() {
        val camera = SonyCameraStandIn.plug()
        waitFor("PTP session active")
        rule.onNodeWithText("Sony ILCE-7M3").assertExists()
        rule.onNodeWithText("CONNECTED").assertExists()

        rule.onNodeWithText("USB DIAGNOSTIC").performClick()
        rule.onNodeWithText("bulk OUT: 0x01 bulk OUT", substring = true).assertExists()
        rule.onNodeWithText("bulk IN: 0x81 bulk IN", substring = true).assertExists()
        rule.onNodeWithText("interrupt IN: 0x82 interrupt IN", substring = true).assertExists()

        // After unplugging, the status returns to DISCONNECTED and the camera's name and session
        // line disappear.
        camera.unplug()
        waitFor("DISCONNECTED")
        rule.onNodeWithText("Sony ILCE-7M3").assertDoesNotExist()
        rule.onNodeWithText("PTP session active").assertDoesNotExist()
    }

    @Test
    fun withoutACameraConnectShowsTheError() {
        rule.onNodeWithText("CONNECT").performClick()
        waitFor("No Sony camera found on USB")
        rule.onNodeWithText("DISCONNECTED").assertExists()
    }

    @Test
    fun aCameraRefusingTheSessionShowsTheError() {
        // The flag is set before waitFor lets the looper run, so the session the app then tries to
        // open is refused.
        SonyCameraStandIn.plug().refuseOpenSession = true
        waitFor("PTP init failed")
        rule.onNodeWithText("PTP error: OpenSession failed", substring = true).assertExists()
        rule.onNodeWithText("PTP session active").assertDoesNotExist()
    }
}
