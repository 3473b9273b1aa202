// Replacement for Google Analytics' Tracker, which no registry here serves: each hit sent is
// joined with the tracker's fields, such as the screen name, and written to the Android log.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String name;
    private final Logger logger;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String name, Logger logger) {
        this.name = name;
        this.logger = logger;
    }

    public void setScreenName(String screenName) {
        fields.put("screenName", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        fields.put("advertisingIdCollection", String.valueOf(enabled));
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        logger.log(Logger.LogLevel.INFO, "Hit on tracker " + name + ": " + sent);
    }
}
