package com.bradevik.wylx.tx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
