package com.torrafen.sonyalphacontrol.core.usb;

public final class R {
    private R() {}
}
