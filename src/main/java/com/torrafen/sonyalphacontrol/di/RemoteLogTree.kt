package com.torrafen.sonyalphacontrol.di

import android.util.Log
import com.torrafen.sonyalphacontrol.BuildConfig
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.Executors
import timber.log.Timber

/**
 * Sends each log line as one UDP datagram ("P/tag: message\n", the stack trace included) to the
 * collector at the build's REMOTE_LOG_HOST / REMOTE_LOG_PORT. Sending runs on its own thread, and a
 * failure there is dropped so logging never throws into the app.
 */
class RemoteLogTree : Timber.Tree() {
    private val sender = Executors.newSingleThreadExecutor { Thread(it, "RemoteLogTree").apply { isDaemon = true } }
    private val socket by lazy { DatagramSocket() }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Timber has already appended the stack trace of t to message.
        val line = "${"VDIWEA"[priority - Log.VERBOSE]}/${tag ?: "-"}: $message\n"
        sender.execute {
            try {
                val bytes = line.toByteArray()
                socket.send(DatagramPacket(bytes, bytes.size, InetAddress.getByName(BuildConfig.REMOTE_LOG_HOST), BuildConfig.REMOTE_LOG_PORT))
            } catch (e: Exception) {
                // The collector may be absent; the line is dropped.
            }
        }
    }
}
