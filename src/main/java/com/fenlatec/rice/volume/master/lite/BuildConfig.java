package com.fenlatec.rice.volume.master.lite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
