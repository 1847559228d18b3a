package com.torrafen.sonyalphacontrol.core.ptp;

public final class R {
    private R() {}
}
