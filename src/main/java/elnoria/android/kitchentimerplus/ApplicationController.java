/*
 * Hands out Google Analytics trackers lazily, creating each one on first request and caching it in
 * mTrackers keyed by TrackerName.
 */
package elnoria.android.kitchentimerplus;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class ApplicationController extends Application {
    public static int GENERAL_TRACKER = 0;
    private static final String PROPERTY_ID = "UA-XXXXXXXX-Y";
    private static final String TAG = "ApplicationController";
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();


    /**
     * Synchronized so that two first requests for the same name create only one tracker. Every
     * name is built from the same R.xml.app_tracker configuration, and the logger is set to
     * verbose each time a tracker is created.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            Tracker mTracker = analytics.newTracker(R.xml.app_tracker);
            mTrackers.put(trackerId, mTracker);
        }
        return mTrackers.get(trackerId);
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

}
