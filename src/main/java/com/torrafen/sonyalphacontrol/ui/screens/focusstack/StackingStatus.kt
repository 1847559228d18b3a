/*
 * Phases a stacking run can be in, kept in the state's status field.
 */
package com.torrafen.sonyalphacontrol.ui.screens.focusstack

enum class StackingStatus {
    IDLE,
    RUNNING,
    PAUSED,
    COMPLETED
}
