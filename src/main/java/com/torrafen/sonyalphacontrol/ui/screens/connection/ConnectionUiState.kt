/*
 * Snapshot of the connection screen: link status, camera details that stay null until known, and
 * optional error and status text.
 */
package com.torrafen.sonyalphacontrol.ui.screens.connection

data class ConnectionUiState(
    val connectionStatus: ConnectionStatus = ConnectionStatus.DISCONNECTED,
    val model: String? = null,
    val firmwareVersion: String? = null,
    val lensName: String? = null,
    val storageInfo: String? = null,
    val batteryLevel: Int? = null,
    val cameraMode: String? = null,
    val errorMessage: String? = null,
    val statusMessage: String? = null
)
