/*
 * Collects the PTP numbers used to build and read containers: container types, the 12-byte header
 * size, and operation, response and event codes. PtpContainer uses CONTAINER_HEADER_SIZE to size
 * and check buffers and CONTAINER_COMMAND to tag commands. responseCodeToString turns a response
 * code into readable text.
 */
package com.torrafen.sonyalphacontrol.core.ptp

/**
 * PTP protocol constants.
 */
object PtpConstants {

    // --- Container Types ---
    const val CONTAINER_COMMAND  = 0x0001
    /**
     * These values go in the 2-byte type field that PtpContainer writes and reads back.
     */
    const val CONTAINER_DATA     = 0x0002
    const val CONTAINER_RESPONSE = 0x0003
    const val CONTAINER_EVENT    = 0x0004

    // --- Container Header ---
    // [length:4][type:2][code:2][transactionId:4] + payload
    const val CONTAINER_HEADER_SIZE = 12

    // --- Operation Codes ---
    const val OC_GetDeviceInfo         = 0x1001
    /**
     * Operation codes go in the code field of a command container; their parameters become the
     * payload through PtpContainer.command.
     */
    const val OC_OpenSession           = 0x1002
    const val OC_CloseSession          = 0x1003
    const val OC_GetStorageIDs         = 0x1004
    const val OC_GetStorageInfo        = 0x1005
    const val OC_GetNumObjects         = 0x1006
    const val OC_GetObjectHandles      = 0x1007
    const val OC_GetObjectInfo         = 0x1008
    const val OC_GetObject             = 0x1009
    const val OC_GetThumb              = 0x100A
    const val OC_DeleteObject          = 0x100B
    const val OC_InitiateCapture       = 0x100E
    const val OC_GetDevicePropDesc     = 0x1014
    const val OC_GetDevicePropValue    = 0x1015
    const val OC_SetDevicePropValue    = 0x1016
    const val OC_ResetDevicePropValue  = 0x1017

    // --- Response Codes ---
    const val RC_OK                      = 0x2001
    /**
     * Response codes are read from the code field of a response container; PtpResult.Success and
     * CameraError both carry one as responseCode.
     */
    const val RC_GeneralError            = 0x2002
    const val RC_SessionNotOpen          = 0x2003
    const val RC_InvalidTransactionID    = 0x2004
    const val RC_OperationNotSupported   = 0x2005
    const val RC_ParameterNotSupported   = 0x2006
    const val RC_IncompleteTransfer      = 0x2007
    const val RC_InvalidStorageID        = 0x2008
    const val RC_InvalidObjectHandle     = 0x2009
    const val RC_DevicePropNotSupported  = 0x200A
    const val RC_InvalidObjectFormatCode = 0x200B
    const val RC_StoreFull               = 0x200C
    const val RC_ObjectWriteProtected    = 0x200D
    const val RC_StoreReadOnly           = 0x200E
    const val RC_AccessDenied            = 0x200F
    const val RC_DeviceBusy              = 0x2019

    // --- Event Codes ---
    const val EC_CancelTransaction  = 0x4001
    /**
     * Event codes arrive in the code field of a container whose type is CONTAINER_EVENT.
     */
    const val EC_ObjectAdded        = 0x4002
    const val EC_ObjectRemoved      = 0x4003
    const val EC_StoreAdded         = 0x4004
    const val EC_StoreRemoved       = 0x4005
    const val EC_DevicePropChanged  = 0x4006
    const val EC_ObjectInfoChanged  = 0x4007
    const val EC_DeviceInfoChanged  = 0x4008
    const val EC_RequestObjectTransfer = 0x4009
    const val EC_StoreFull          = 0x400A
    const val EC_CaptureComplete    = 0x400D

    /**
     * Only seven codes get a name; any other code, including defined ones such as RC_StoreFull,
     * falls back to hex with at least four digits, so 0x200C gives "0x200C" and 0x12345 gives
     * "0x12345".
     */
    fun responseCodeToString(code: Int): String = when (code) {
        RC_OK                     -> "OK"
        RC_GeneralError           -> "General Error"
        RC_SessionNotOpen         -> "Session Not Open"
        RC_OperationNotSupported  -> "Operation Not Supported"
        RC_DevicePropNotSupported -> "Device Property Not Supported"
        RC_AccessDenied           -> "Access Denied"
        RC_DeviceBusy             -> "Device Busy"
        else                      -> "0x%04X".format(code)
    }
}
