/*
 * Link states, from no link through an attempt to an open link.
 */
package com.torrafen.sonyalphacontrol.ui.screens.connection

enum class ConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED }
