package com.mobile.ali;

public final class R {
    private R() {
    }
}
