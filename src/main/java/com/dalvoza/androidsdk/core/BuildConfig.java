package com.dalvoza.androidsdk.core;

/** Build constants of the SDK's core (what the Android build generates for a library). */
public final class BuildConfig {
    public static final boolean DEBUG = false;

    private BuildConfig() {}
}
