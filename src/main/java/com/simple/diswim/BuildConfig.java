package com.simple.diswim;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
