/*
 * Runs a kitchen timer screen: the user drags a round bezel to set up to 60 minutes, and
 * BroadcastService counts the time down in the background. Touch events turn the finger's angle
 * into bezel rotation at 6 degrees per minute. On release the rotation snaps to a whole minute and
 * the service is started with that many milliseconds. A receiver takes each "countdown" broadcast,
 * turns the bezel to match the remaining time, updates the mm:ss text and can play a tick. The
 * rotation fields are shared by touch, broadcast, reset and preference code; mPrevRotation is
 * saved to default shared preferences on pause, stop and destroy, and read back on create and
 * resume.
 */
package elnoria.android.kitchentimerplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener {
    public static String APP_NAME;
    public static String PACKAGE_NAME;
    private static String APPURL;
    private static final String TAG = "MainActivity";
    private static final int REQUEST_CODE = 0;
    RelativeLayout layout;
    ImageView bezel;
    private AdView adView;
    TextView tvTimer;
    /**
     * Rotations are in degrees and unbounded: dragging can push them past 360 or below 0. Angles
     * come from atan2 and lie in (-180, 180].
     */
    float mPrevAngle = 0f, mCurrAngle = 0f, mPrevRotation = 0f, mCurrRotation = 0f;
    /**
     * time holds whole minutes set on release, finishTimeMillis the wall-clock end of that
     * countdown, and timeBuffer the last whole second a tick was played for.
     */
    long time = 0, finishTimeMillis = 0, timeBuffer = 0;
    private MenuItem proMenuItem;
    private boolean isTickOn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        PACKAGE_NAME = getApplicationContext().getPackageName();
        APP_NAME = getApplicationContext().getString(getApplicationContext().getApplicationInfo().labelRes);

        //Use Google GA tracker.
        ((ApplicationController) getApplication())
                .getTracker(ApplicationController.TrackerName.APP_TRACKER);
        Tracker t = ((ApplicationController) getApplication())
                .getTracker(ApplicationController.TrackerName.APP_TRACKER);
        t.setScreenName(this.getLocalClassName());
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);

        bezel = findViewById(R.id.ivBezel);
        bezel.setOnTouchListener(this);
        layout = findViewById(R.id.uiTimer);
        tvTimer = findViewById(R.id.tvTimer);
        tvTimer.setText("00:00");

        //Initialize audio, vibration and the app rater
        Audio.initialize(getApplicationContext());
        Vibration.initialize(getApplicationContext());
        AppRater.app_launched(this);

        adView = findViewById(R.id.adView);
        adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (!isPaid()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("D69C35577794887DB465DA8CC13AE613")
                    .addTestDevice("625CC1C8F9C62D161FAB8CA0E64EEE89")
                    .build();
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        } else {
            hideAds();
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
                Audio.play(Audio.SoundType.CLICK);
            }
        });

        // Restores the saved bezel rotation and applies the keep-screen-on setting.
        getPreferences();

        APPURL = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;

    }

    private void startService(long timeMillis) {
        // The "time" extra is the countdown length in milliseconds.
        startService(new Intent(this, BroadcastService.class).putExtra("time", timeMillis));
        Log.i(TAG, "Started service");
    }

    private void stopService() {
        this.stopService(new Intent(this, BroadcastService.class));
        this.tvTimer.setText("00:00");
    }

    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        Log.i("Analytics", "Setting screen name: " + this.getComponentName());
    }

    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        setPreferences();
    }

    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        getPreferences();
        // A saved rotation of zero means no timer was set, so reset spins the bezel home and stops
        // any service; a non-zero rotation leaves a running countdown alone.
        if (mPrevRotation == 0f) reset();

        // Unregistering first keeps the receiver from being registered twice; the exception when
        // it was not registered is swallowed.
        try {
            unregisterReceiver(br);
        } catch (Exception ignored) {
        }
        super.onResume();
        registerReceiver(br, new IntentFilter(BroadcastService.COUNTDOWN_BR));
        Log.i(TAG, "Registered broacast receiver");
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        setPreferences();
        super.onPause();
        // While paused, broadcasts are not received, so the dial only catches up on the next
        // broadcast after resume.
        unregisterReceiver(br);
        Log.i(TAG, "Unregistered broacast receiver");
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        setPreferences();
        Log.i(TAG, "Stopped service");
        super.onDestroy();
    }

    private void reset() {
        // Animates from the current rotation back to 0 over 500 ms; this must run before the
        // fields are zeroed.
        animate(mPrevRotation, 0, 500);
        mCurrAngle = 0f;
        mPrevAngle = 0f;
        mCurrRotation = 0f;
        mPrevRotation = 0f;
        stopService(new Intent(this, BroadcastService.class));
        tvTimer.setText("00:00");
    }

    /**
     * Handle touch events on the bezel.
     * As the finger rotates around the the center of the view, the bezel and graphics will rotate.
     *
     * @param v     the view
     * @param event the motionevent
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // get the center for the clock
        float xc = v.getWidth() / 2;
        float yc = v.getHeight() / 2;

        // touch coordinates
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopService(new Intent(this, BroadcastService.class));
                // atan2(x - xc, yc - y) measures clockwise from 12 o'clock: a finger above the
                // centre gives 0, to the right 90, below 180, to the left -90.
                mPrevAngle = (float) Math.toDegrees(Math.atan2(x - xc, yc - y));
                Audio.play(Audio.SoundType.CLICK);
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrAngle = (float) Math.toDegrees(Math.atan2(x - xc, yc - y));
                // Only the change since the last move event is added, so rotation builds up across
                // several turns.
                mCurrRotation = mPrevRotation + mCurrAngle - mPrevAngle;
                mPrevRotation = mCurrRotation;
                mPrevAngle = mCurrAngle;
                animate(mCurrRotation, mCurrRotation, 0);
                // The cast applies to the minutes before scaling: rotation 93 gives 15.5 minutes,
                // cast to 15, so 900000 ms and "15:00".
                setDigitalTime((long) getMinutes(mCurrRotation) * 1000 * 60);
                break;
            case MotionEvent.ACTION_UP:
                // snapToClosestMinute returns 1 to 60, so the service is never started with zero.
                time = snapToClosestMinute(); //Snap to new rotation and set minutes
                finishTimeMillis = time*60*1000 + System.currentTimeMillis();
                Audio.play(Audio.SoundType.CLICK);
                startService(time * 60 * 1000);
                break;
        }
        // Returning true consumes the gesture so that move and up events keep arriving.
        return true;

    }

    private void setDigitalTime(long timeMillis) {
        String[] output = getTimeString(timeMillis);
        // Only mm:ss is shown and hours are dropped, so 60 minutes (3600000 ms) reads "00:00".
        tvTimer.setText(output[0]);
    }

    public void tickEachSecond(long timeMillis) {
        // Integer division groups milliseconds by second: 59999 and 59000 both give 59, so a tick
        // plays once when the second changes.
        long currentSecond = (timeMillis / 1000);
        if (currentSecond != timeBuffer) {
            Audio.play(Audio.SoundType.TICK);
            timeBuffer = currentSecond;
        }
    }

    private long snapToClosestMinute() {
        // Math.round on a float gives an int: rotation 93 gives 15.5, rounded to 16. A rounded 0
        // (e.g. rotation 1) becomes 60, so a full turn back to the top means 60 minutes.
        float tempMinutes = Math.round(getMinutes(mCurrRotation));
        if (tempMinutes == 0) tempMinutes = 60;
        // 16 minutes becomes 96 degrees, so the stored rotation ends up in (0, 360].
        float newCurrRotation = tempMinutes * 6;
        animate(mCurrRotation, newCurrRotation, 0);
        // Both fields take the snapped value so the next drag continues from it.
        mPrevRotation = mCurrRotation = newCurrRotation;
        return (long) tempMinutes;
    }

    /**
     * Each minute is 6 degrees.
     *
     * @return minutes (0 to 60)
     */
    public float getMinutes(float rotation) {
        // Whole turns and negative rotations fold into [0, 360): -30 becomes 330, i.e. 55 minutes.
        rotation = clipAngleTo0_360(rotation);
        return rotation / 6;
    }

    /**
     * Returns integer array with [hours, minutes, seconds].
     *
     * @param timeMillis time in ms
     * @return int[] [hours, minutes, seconds].
     */
    public static final int[] getTime(long timeMillis) {
        long secs = timeMillis / 1000;
        int sec = (int) (secs % 60);
        int min = (int) ((secs / 60) % 60);
        // Hours are not wrapped at 24.
        int hour = (int) (secs / (60 * 60));
        return new int[]{hour, min, sec};
    }

    /**
     * Get time on the format mm:ss and (msec) in separate fields.
     *
     * @param timeMillis time in ms
     * @return String[] with the time string mm:ss and the milliseconds string .mmm
     */
    public static final String[] getTimeString(long timeMillis) {
        int[] time = getTime(timeMillis);
        int hh = time[0];
        int mm = time[1];
        int ss = time[2];
        // Example: 754321 ms gives secs 754, min 12, sec 34, so "12:34", and ms 321 gives ".321";
        // 7 ms is padded to ".007".
        long ms = timeMillis % 1000;
        return new String[]{"" + (mm < 10 ? "0" + mm : mm) + ":" + (ss < 10 ? "0" + ss : ss), ("." + (ms < 10 ? "00" + ms : ms < 100 ? "0" + ms : ms))};
    }

    private void animate(float from, float to, long duration) {
        // The pivot is the centre of the bezel image.
        RotateAnimation rotateAnim = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(duration);
        rotateAnim.setInterpolator(new DecelerateInterpolator());
        // Fill-after keeps the bezel at the end angle, so a zero duration simply sets the
        // rotation.
        rotateAnim.setFillEnabled(true);
        rotateAnim.setFillAfter(true);
        bezel.startAnimation(rotateAnim);
    }


    /**
     * This method enforces the angle to be between [0..360).
     *
     * @param rotation the angle
     * @return the angle clipped to be between [0..360)
     */
    float clipAngleTo0_360(float rotation) {
        // Java's float % keeps the sign of the dividend (-30 % 360 is -30), hence the fix-up
        // below.
        float ret = rotation % 360.0f;
        if (ret < 0.0f) {
            ret += 360.0f;
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        proMenuItem = menu.findItem(R.id.action_get_pro);
        // The item is only switched on here; hideAds switches it off.
        if (!isPaid()) proMenuItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideAds() {
        adView.setVisibility(View.GONE);
        // When hideAds runs from onCreate the menu may not exist yet, so the item can be null.
        if (proMenuItem != null) proMenuItem.setVisible(false);
    }

    public boolean isPaid() {
        return false;
    }

    private void getPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With nothing saved the default 0 makes onResume reset the dial.
        mPrevRotation = sharedPref.getFloat("previous_rotation", 0f);
        isTickOn = sharedPref.getBoolean("tick_sound_checkbox", true);
        boolean isCheckboxScreenOn = sharedPref.getBoolean("keep_screen_on_checkbox", true);
        if (isCheckboxScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void setPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor ed = prefs.edit();
        ed.putFloat("previous_rotation", mPrevRotation);
        // commit writes to storage synchronously before returning.
        ed.commit();
    }


    final private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateGUI(intent);
        }
    };

    private void updateGUI(Intent intent) {
        // Broadcasts without extras are ignored.
        if (intent.getExtras() != null) {
            long countdownMillis = intent.getLongExtra("countdown", 0);
            boolean isTimerFinished = intent.getBooleanExtra("finished", false);

            if (isTickOn) tickEachSecond(countdownMillis);
            // stopService sets "00:00", but setDigitalTime below then writes the received value
            // over it.
            if (isTimerFinished) stopService();

            // Remaining time maps to degrees at 1 per 10000 ms (6 per minute): 900000 ms gives 90
            // degrees, 15 minutes. With zero duration the bezel lands on the "to" angle, one
            // second below the remaining time.
            animate(countdownMillis / 10000F, (countdownMillis - 1000F) / 10000F, 0);
            // The dial's rotation follows the remaining time, so a new drag moves on from it.
            mPrevRotation = mCurrRotation = countdownMillis / 10000F;
            setDigitalTime(countdownMillis);
            Log.i(TAG, "Countdown seconds remaining: " + countdownMillis / 1000);
        }
    }

    private String getAppLicenseKey() {
        final String BASE64_PUBLIC_KEY = "YOUR_BASE64_LICENSE_PUBLIC_KEY";
        return BASE64_PUBLIC_KEY;
    }

}
