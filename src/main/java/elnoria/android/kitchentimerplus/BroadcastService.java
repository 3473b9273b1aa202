/*
 * Runs a countdown as a started service and reports it by broadcast. The "time" extra of each
 * start intent, in milliseconds, starts a CountDownTimer that sends COUNTDOWN_BR with the
 * remaining "countdown" milliseconds about every 100 ms. When the countdown finishes, the service
 * broadcasts "finished" as true, plays the bell through Audio, vibrates, and resets
 * "previous_rotation" to 0 in the default preferences.
 */
package elnoria.android.kitchentimerplus;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class BroadcastService extends Service {
    private final static String TAG = "BroadcastService";
    public static final String COUNTDOWN_BR = "elnoria.android.kitchentimerplus.countdown_br";

    /**
     * One intent is reused for every broadcast, so extras persist: the finish broadcast still
     * carries the last "countdown" value.
     */
    Intent broadcastIntent = new Intent(COUNTDOWN_BR);
    CountDownTimer cdt = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Only the timer currently held in cdt is cancelled.
        if (cdt != null) {
            cdt.cancel();
        }
        Log.i(TAG, "Timer cancelled");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //grab the parameters and post to the timer task
        if (intent == null) {
            // A null intent means the service was restarted without a start request, so no
            // countdown is started and the service is not restarted again.
            return START_NOT_STICKY;
        } else {
            // A missing "time" extra reads as 0, and a CountDownTimer with no time left calls
            // onFinish at once.
            startCountdown(intent.getLongExtra("time", 0));
            return super.onStartCommand(intent, flags, startId);
        }
    }

    private void startCountdown(long timeInput) {
        Log.i(TAG, "Starting timer...");
        cdt = new CountDownTimer(timeInput, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2,950 ms remaining logs as 2 seconds.
                Log.i(TAG, "Countdown seconds remaining: " + millisUntilFinished / 1000);
                broadcastIntent.putExtra("countdown", millisUntilFinished);
                sendBroadcast(broadcastIntent);
            }

            @Override
            public void onFinish() {
                broadcastIntent.putExtra("finished", true);
                sendBroadcast(broadcastIntent);
                // If Audio.initialize has not run, Audio's loaded flag is false and no sound
                // plays.
                Audio.play(Audio.SoundType.ACTION);
                Vibration.vibrate(Vibration.VibrationType.LONG);
                Log.i(TAG, "Timer finished");
                setPreferences();
            }
        };
        cdt.start();
    }

    private void setPreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putFloat("previous_rotation", 0);
        editor.commit();
    }
}
