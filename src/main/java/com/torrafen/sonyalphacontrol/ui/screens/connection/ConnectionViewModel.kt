/*
 * Turns USB camera detection and PTP session setup into one UI state stream for the connection
 * screen. Three coroutines start when the ViewModel is built: one mirrors the USB manager's
 * connection state, one copies non-empty repository status messages, and one polls every two
 * seconds to connect or disconnect based on whether the device is present. A USB Connected state
 * starts a PTP session, and that session's result sets the final status, model and firmware
 * fields. The user actions only call the manager or repository and leave UI changes to the
 * collected flows.
 */
package com.torrafen.sonyalphacontrol.ui.screens.connection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrafen.sonyalphacontrol.core.usb.UsbCameraManager
import com.torrafen.sonyalphacontrol.di.CameraRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class ConnectionViewModel @Inject constructor(
    private val usbCameraManager: UsbCameraManager,
    private val cameraRepository: CameraRepository
) : ViewModel() {

    /**
     * All writes go through update, so each change is applied to the latest state even when
     * several coroutines write at once.
     */
    private val _uiState = MutableStateFlow(ConnectionUiState())
    val uiState: StateFlow<ConnectionUiState> = _uiState.asStateFlow()

    // ── Detección USB automática ──────────────────────────────────────────

    init {
        // All three coroutines run in viewModelScope, so they stop when the ViewModel is cleared,
        // including the endless polling loop.
        observeUsbDevices()
        startUsbPolling()
        observePtpStatus()
    }

    /**
     * Observa los mensajes de estado del repositorio PTP
     * para mostrarlos en la UI en tiempo real
     */
    private fun observePtpStatus() {
        viewModelScope.launch {
            cameraRepository.statusMessage.collect { message ->
                if (message.isNotEmpty()) {
                    // Empty messages are skipped, so the last non-empty text stays visible instead
                    // of being blanked.
                    _uiState.update { it.copy(statusMessage = message) }
                }
            }
        }
    }

    private fun observeUsbDevices() {
        viewModelScope.launch {
            usbCameraManager.connectionState.collect { state ->
                Timber.d("USB connection state: $state")
                when (state) {
                    is UsbCameraManager.ConnectionState.Disconnected -> {
                        // Cerrar sesión PTP si se desconectó
                        cameraRepository.closeSession()
                        // Estado limpio: todos los campos excepto el estado se vacían
                        _uiState.update {
                            // Disconnected resets every camera detail to null, so no field from
                            // the previous camera outlives the connection.
                            it.copy(
                                connectionStatus = ConnectionStatus.DISCONNECTED,
                                model = null,
                                firmwareVersion = null,
                                lensName = null,
                                storageInfo = null,
                                batteryLevel = null,
                                cameraMode = null,
                                errorMessage = null,
                                statusMessage = null
                            )
                        }
                    }
                    is UsbCameraManager.ConnectionState.Connecting -> {
                        _uiState.update {
                            it.copy(
                                connectionStatus = ConnectionStatus.CONNECTING,
                                errorMessage = null,
                                statusMessage = "USB connecting..."
                            )
                        }
                    }
                    is UsbCameraManager.ConnectionState.Connected -> {
                        // Status stays CONNECTING rather than CONNECTED until PTP succeeds, so the
                        // polling loop takes no action during the handshake.
                        _uiState.update {
                            it.copy(
                                connectionStatus = ConnectionStatus.CONNECTING,
                                model = state.deviceInfo.model,
                                cameraMode = "PC Remote",
                                statusMessage = "USB OK — initializing PTP..."
                            )
                        }
                        // Inicializar sesión PTP en el pipeline
                        initializePtpSession()
                    }
                    is UsbCameraManager.ConnectionState.Error -> {
                        _uiState.update {
                            it.copy(
                                connectionStatus = ConnectionStatus.DISCONNECTED,
                                errorMessage = state.message,
                                statusMessage = null
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Inicializa sesión PTP con la cámara, una vez que
     * UsbCameraManager ha conectado el USB.
     */
    private fun initializePtpSession() {
        // Runs in its own coroutine, so the USB state collector is not blocked while the session
        // opens.
        viewModelScope.launch {
            _uiState.update {
                it.copy(statusMessage = "PTP: Opening session...")
            }

            // The Result is handled in both branches below, so a failure sets an error message
            // instead of cancelling the coroutine.
            val result = cameraRepository.initializeSession()

            result.onSuccess { deviceInfo ->
                _uiState.update {
                    it.copy(
                        connectionStatus = ConnectionStatus.CONNECTED,
                        model = deviceInfo.model,
                        firmwareVersion = deviceInfo.firmwareVersion,
                        errorMessage = null,
                        statusMessage = "PTP session active"
                    )
                }
                Timber.i("PTP session ready: ${deviceInfo.model}")
            }.onFailure { error ->
                _uiState.update {
                    // Even on failure the status becomes CONNECTED because USB is up, so the poll
                    // can still detect a removed camera and disconnect; only errorMessage signals
                    // the PTP problem.
                    it.copy(
                        connectionStatus = ConnectionStatus.CONNECTED,
                        errorMessage = "PTP error: ${error.message}",
                        statusMessage = "PTP init failed"
                    )
                }
                Timber.e(error, "PTP session initialization failed")
            }
        }
    }

    /**
     * Polling USB cada 2 segundos.
     */
    private fun startUsbPolling() {
        viewModelScope.launch {
            while (true) {
                // The delay comes first, so the first check runs two seconds after creation, not
                // at once.
                delay(2000)

                val device = usbCameraManager.findSonyDevice()
                // Only CONNECTED and DISCONNECTED trigger action. CONNECTING matches neither
                // check, so a poll never starts a second attempt while one is pending.
                val currentStatus = _uiState.value.connectionStatus

                // Si estaba conectado pero el device ya no está, desconectar
                if (currentStatus == ConnectionStatus.CONNECTED && device == null) {
                    Timber.w("USB poll: camera gone")
                    usbCameraManager.disconnect()
                }

                // Si no estaba conectado y apareció el device, conectar
                if (currentStatus == ConnectionStatus.DISCONNECTED && device != null) {
                    Timber.i("USB poll: camera appeared")
                    usbCameraManager.connectToCamera()
                }
            }
        }
    }

    // ── Acciones del usuario ──────────────────────────────────────────────

    fun connectCamera() {
        viewModelScope.launch {
            usbCameraManager.connectToCamera()
        }
    }

    /**
     * Runs synchronously on the caller's thread and returns the manager's text unchanged.
     */
    fun runDiagnostic(): String {
        return usbCameraManager.getFullDiagnostic()
    }

    fun disconnectCamera() {
        viewModelScope.launch {
            // The PTP session is closed before USB is released, so the close runs while the device
            // can still be reached.
            cameraRepository.closeSession()
            usbCameraManager.disconnect()
        }
    }
}
