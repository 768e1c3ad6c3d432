package com.calnorel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.calnorel.edu";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "google_edu";
    public static final int VERSION_CODE = 199;
    public static final String VERSION_NAME = "5.61";
}
