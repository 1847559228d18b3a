package com.torrafen.sonyalphacontrol.core.sony;

public final class R {
    private R() {}
}
