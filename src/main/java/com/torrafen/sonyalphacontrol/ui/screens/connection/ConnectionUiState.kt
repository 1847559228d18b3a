package com.torrafen.sonyalphacontrol.ui.screens.connection

/**
 * Every field except connectionStatus defaults to null, so consumers must handle null for each
 * detail.
 */
data class ConnectionUiState(
    val connectionStatus: ConnectionStatus = ConnectionStatus.DISCONNECTED,
    val cameraModel: String? = null,
    val firmwareVersion: String? = null,
    val lensName: String? = null,
    val storageInfo: String? = null,
    val batteryLevel: Int? = null,
    val usbMode: String? = null,
    val error: String? = null,
    val ptpStatus: String? = null
)
