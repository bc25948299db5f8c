package com.obbetia.intelligentrouter.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
