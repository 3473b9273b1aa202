// Replacement for Google Analytics' Logger, which no registry here serves: writes the messages at
// or above the level set to the Android log.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {
    private static final String TAG = "GoogleAnalytics";
    private int logLevel = LogLevel.INFO;

    public static final class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    void log(int level, String message) {
        if (level >= logLevel) {
            Log.println(level == LogLevel.VERBOSE ? Log.VERBOSE : Log.INFO, TAG, message);
        }
    }
}
