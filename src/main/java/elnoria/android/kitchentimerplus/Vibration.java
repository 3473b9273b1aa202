/*
 * Wraps the system vibrator in static methods. initialize must run before any vibrate call, since
 * the Vibrator is held in a static field. vibrateOnce uses the shared plays flag so that only its
 * first call vibrates.
 */
package elnoria.android.kitchentimerplus;

import android.content.Context;
import android.os.Vibrator;

public class Vibration {
    private static Vibrator v;
    /**
     * Alternates off and on durations in ms, starting with no delay: eight 200 ms pulses with 500
     * ms gaps.
     */
    private static long[] vibrator_pattern = {0, 200, 500, 200, 500, 200, 500, 200, 500, 200, 500, 200, 500, 200, 500, 200};
    static boolean plays = false;

    public static void initialize(Context context) {
        v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void vibrateOnce(VibrationType type) {
        // Once plays is set, later calls do nothing until something sets it back to false.
        if (plays == false) {
            vibrate(type);
            plays = true;
        }
    }

    public static void vibrate(VibrationType type) {
        switch (type) {
            case SHORT:
                v.vibrate(20);
                break;
            case LONG:
                v.vibrate(500);
                break;
            case PATTERN:
                // An index of -1 plays the pattern once without repeating.
                v.vibrate(vibrator_pattern, -1);
                break;
            default:
                v.vibrate(20);
                break;
        }
    }

    public static Vibrator getVibrator() {
        return v;
    }

    public enum VibrationType {SHORT, LONG, PATTERN}

}
