/*
 * Lists the three phases a bracketing run's status can take.
 */
package com.torrafen.sonyalphacontrol.ui.screens.bracketing

enum class BracketingStatus {
    IDLE,
    RUNNING,
    COMPLETED,
}
