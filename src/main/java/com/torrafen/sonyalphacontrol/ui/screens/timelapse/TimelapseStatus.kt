/*
 * The phases a timelapse run reports through TimelapseState.status.
 */
package com.torrafen.sonyalphacontrol.ui.screens.timelapse

enum class TimelapseStatus { IDLE, RUNNING, PAUSED, COMPLETED }
