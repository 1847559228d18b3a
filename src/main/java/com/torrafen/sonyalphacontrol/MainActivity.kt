/*
 * Sets up the app's single activity: edge-to-edge drawing, then the themed navigation host
 * composed inside ErrorBoundary. The launch intent and any later intent delivered to the running
 * activity both pass through handleUsbIntent, which only logs USB-attach events and never opens a
 * connection.
 */
package com.torrafen.sonyalphacontrol

import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.torrafen.sonyalphacontrol.ui.navigation.AppNavHost
import com.torrafen.sonyalphacontrol.ui.theme.SonyAlphaTheme
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

// Without Hilt's Gradle plugin there is no bytecode rewrite: the class extends the generated base.
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A failure here is logged and swallowed, so setContent still runs.
        try {
            enableEdgeToEdge()
        } catch (e: Exception) {
            Timber.e(e, "enableEdgeToEdge failed")
        }
        // Runs before setContent, so a launch caused by attaching a USB device is logged first.
        handleUsbIntent(intent)
        setContent {
            ErrorBoundary {
                SonyAlphaTheme {
                    AppNavHost()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleUsbIntent(intent)
    }

    private fun handleUsbIntent(intent: Intent?) {
        try {
            // A null intent or any other action does nothing.
            if (intent?.action == UsbManager.ACTION_USB_DEVICE_ATTACHED) {
                Timber.i("USB device attached via intent — UsbCameraManager will handle connection")
            }
        } catch (e: Exception) {
            Timber.e(e, "Error handling USB intent")
        }
    }
}
