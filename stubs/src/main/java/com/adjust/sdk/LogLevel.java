// Stand-in for Adjust's LogLevel, which can't be had: the levels named in the manifest setting.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
}
