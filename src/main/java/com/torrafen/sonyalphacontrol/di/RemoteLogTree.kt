package com.torrafen.sonyalphacontrol.di

import android.util.Log
import com.torrafen.sonyalphacontrol.BuildConfig
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.Executors
import timber.log.Timber

/**
 * Sends each log line as one UDP datagram ("P/tag: message", the stack trace included) to the
 * collector at [host]:[port], by default the build's REMOTE_LOG_HOST / REMOTE_LOG_PORT. Sending
 * runs on its own thread, and a failure there is dropped so logging never throws into the app.
 */
class RemoteLogTree(
    private val host: String = BuildConfig.REMOTE_LOG_HOST,
    private val port: Int = BuildConfig.REMOTE_LOG_PORT,
) : Timber.Tree() {
    private val sender = Executors.newSingleThreadExecutor { Thread(it, "RemoteLogTree").apply { isDaemon = true } }
    private val socket by lazy { DatagramSocket() }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Timber has already appended the stack trace of t to message.
        val line = "${"VDIWEA".getOrElse(priority - Log.VERBOSE) { '?' }}/${tag ?: "-"}: $message"
        sender.execute {
            try {
                val bytes = line.toByteArray()
                socket.send(DatagramPacket(bytes, bytes.size, InetAddress.getByName(host), port))
            } catch (e: Exception) {
                // The collector may be absent; the line is dropped.
            }
        }
    }
}
