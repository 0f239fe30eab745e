package com.evrovia.reticleremote;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
