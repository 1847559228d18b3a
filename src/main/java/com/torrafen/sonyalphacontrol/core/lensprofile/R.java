package com.torrafen.sonyalphacontrol.core.lensprofile;

public final class R {
    private R() {}
}
