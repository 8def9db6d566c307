package com.beltatia.plugins.wlsonesdk;

public final class R {
    private R() {
    }
}
