package com.calrelix.deathwish;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
