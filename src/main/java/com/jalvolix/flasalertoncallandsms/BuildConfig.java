package com.jalvolix.flasalertoncallandsms;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
