/*
 * An exception that carries only a message string, with no cause attached.
 */
package com.torrafen.sonyalphacontrol.core.sony

class SonyPtpException(message: String) : Exception(message)
