package com.jalrelix.wetglasslwpfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
