package com.mobile.common;

public final class R {
    private R() {
    }
}
