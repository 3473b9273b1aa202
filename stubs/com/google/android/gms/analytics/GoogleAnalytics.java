// Replacement for Google Analytics' GoogleAnalytics, which no registry here serves: trackers and
// activity reports are written to the Android log instead of being sent to a server.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;
    private final Logger logger = new Logger();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new GoogleAnalytics(application);
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /** A new tracker on every call, named by its configuration resource. */
    public Tracker newTracker(int configResId) {
        // Reads no settings from the resource, unlike the real tracker; only its name is kept.
        String name = context.getResources().getResourceEntryName(configResId);
        logger.log(Logger.LogLevel.VERBOSE, "New tracker " + name);
        return new Tracker(name, logger);
    }

    public void reportActivityStart(Activity activity) {
        logger.log(Logger.LogLevel.INFO, "Activity started: " + activity.getLocalClassName());
    }

    public void reportActivityStop(Activity activity) {
        logger.log(Logger.LogLevel.INFO, "Activity stopped: " + activity.getLocalClassName());
    }
}
