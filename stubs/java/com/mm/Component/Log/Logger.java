/*
 * Stand-in for the component SDK's native logger (com.mm.Component.Log.Logger; the native library can't be had):
 * the settings are accepted and nothing is written.
 */
package com.mm.Component.Log;

public class Logger {
    public static void setLogLevel(int level, String tag) {
    }

    public static void setLogFile(String path, int maxSize, int count) {
    }
}
