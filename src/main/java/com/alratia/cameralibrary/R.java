package com.alratia.cameralibrary;

public final class R {

    private R() {
    }
}
