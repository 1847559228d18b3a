/*
 * Checks two parts of app start under Robolectric: that both the launcher intent and a USB attach
 * intent aimed at MainActivity open the connection screen, and that a debug build forwards Timber
 * log lines over UDP to the host and port in BuildConfig.
 */
package com.torrafen.sonyalphacontrol

import android.content.Intent
import android.hardware.usb.UsbManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun launcherAndUsbAttachIntentsOpenTheConnectionScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue("application is ${app.javaClass}", app is SonyAlphaApp)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val attach = Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setClass(app, MainActivity::class.java)
        for (intent in listOf(launcher, attach)) {
            ActivityScenario.launch<MainActivity>(intent).use {
                rule.onNodeWithText("CONNECT").assertExists()
                rule.onNodeWithText("OPEN LIVE VIEW").assertExists()
            }
        }
    }

    @Test
    fun debugBuildSendsLogLinesToTheCollector() {
        assertTrue(BuildConfig.DEBUG)
        // The test binds the UDP socket itself and plays the collector; with the 5 s timeout,
        // receive throws if no line arrives.
        DatagramSocket(BuildConfig.REMOTE_LOG_PORT, InetAddress.getByName(BuildConfig.REMOTE_LOG_HOST)).use { collector ->
            collector.soTimeout = 5000
            Timber.tag("Probe").w("remote line %d", 42)
            val packet = DatagramPacket(ByteArray(4096), 4096)
            collector.receive(packet)
            // A line is the priority letter, a slash, the tag, the formatted message and a
            // newline: w with tag Probe and 42 gives exactly this string.
            assertEquals("W/Probe: remote line 42\n", String(packet.data, 0, packet.length))
        }
    }
}
