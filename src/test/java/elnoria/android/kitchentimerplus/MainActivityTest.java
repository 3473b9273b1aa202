/*
 * Drives MainActivity as a user would: touches on the bezel image turn the dial. The test then
 * reads the timer text, the sounds played, the services started or stopped, and the stored
 * preferences. A countdown runs in BroadcastService, which the test starts itself from the intent
 * the activity handed to the host. Time moves on by idling the main looper for a given span. Each
 * test launches from the package's launcher intent with Audio's static flags cleared and every
 * sound marked loaded, so clicks and ticks are recorded from the first touch.
 */
package elnoria.android.kitchentimerplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowApplication app;

    @Before
    public void launch() {
        // Static state left by an earlier test would otherwise reach this activity's audio setup.
        Audio.loaded = false;
        Audio.plays = false;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("elnoria.android.kitchentimerplus");
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Runs after setup, so the load notifications go to the pool Audio holds once the activity
        // is up.
        AudioVibrationTest.loadSounds();
    }

    @Test
    public void launcherStartsTimerAtZeroWithAdsAndMenu() {
        assertEquals("00:00", digits());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertTrue(menu.findItem(R.id.action_get_pro).isVisible());
    }

    @Test
    public void quarterTurnSetsFifteenMinutesStartsCountdownAndTouchStopsIt() {
        touch(MotionEvent.ACTION_DOWN, 0);
        // The first touch down already clicks.
        assertTrue(sounds().wasResourcePlayed(R.raw.click));
        touch(MotionEvent.ACTION_MOVE, 90);
        // A quarter turn, 90 degrees at 6 degrees a minute, reads as 15 minutes.
        assertEquals("15:00", digits());
        touch(MotionEvent.ACTION_UP, 90);
        // Lifting the finger starts the countdown service with the set time in milliseconds: 15 ×
        // 60 × 1000 = 900000.
        Intent started = app.getNextStartedService();
        assertEquals(BroadcastService.class.getName(), started.getComponent().getClassName());
        assertEquals(15 * 60 * 1000L, started.getLongExtra("time", 0));
        // Draining earlier stops means the check below can only see a stop caused by the new
        // touch.
        clearStoppedServices();
        touch(MotionEvent.ACTION_DOWN, 0);
        assertNotNull(app.getNextStoppedService());
    }

    @Test
    public void snapRoundsToWholeMinutesAndZeroBecomesAnHour() {
        drag(50);
        // 50 degrees is 8.33 minutes, which snaps to 8.
        assertEquals(8 * 60 * 1000L, app.getNextStartedService().getLongExtra("time", 0));
        activity.findViewById(R.id.fab).performClick();
        drag(2);
        // After the reset, 2 degrees is 0.33 minutes; that snaps to 0, which is taken as a full
        // hour.
        assertEquals(60 * 60 * 1000L, app.getNextStartedService().getLongExtra("time", 0));
    }

    @Test
    public void countdownShowsRemainingTimeAndTicksOncePerSecond() {
        // 6 degrees sets one minute.
        drag(6);
        startHostService();
        idle(1050);
        // After 1.05 s of countdown, 59 s remain, and the tick has played twice.
        assertEquals("00:59", digits());
        assertEquals(2, sounds().getResourcePlaybacks(R.raw.tick).size());
    }

    @Test
    public void finishStopsServiceRingsVibratesAndClearsRotation() {
        drag(6);
        startHostService();
        clearStoppedServices();
        // Idling past the full minute lets the countdown run out.
        idle(61_000);
        assertEquals("00:00", digits());
        assertNotNull(app.getNextStoppedService());
        assertTrue(sounds().wasResourcePlayed(R.raw.bell));
        assertEquals(500, shadowOf(Vibration.getVibrator()).getMilliseconds());
        // The stored rotation goes back to 0 once the countdown ends.
        assertEquals(0f, prefs().getFloat("previous_rotation", -1f), 0f);
    }

    @Test
    public void dragDuringCountdownMovesOnFromTheRemainingTime() {
        drag(12);
        startHostService();
        idle(30_000);
        // A new drag during the countdown starts from where the 30 s of running left the dial, not
        // from the 2:00 first set.
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 12);
        assertEquals("03:00", digits());
    }

    @Test
    public void fabResetsDialStopsCountdownAndClicks() {
        drag(90);
        // Clearing earlier records means the checks below see only what the reset button did.
        sounds().clearPlayed();
        clearStoppedServices();
        activity.findViewById(R.id.fab).performClick();
        assertEquals("00:00", digits());
        assertEquals(0f, activity.mPrevRotation, 0f);
        assertNotNull(app.getNextStoppedService());
        assertTrue(sounds().wasResourcePlayed(R.raw.click));
    }

    @Test
    public void dialIsKeptAcrossPauseAndStopAndStoredZeroResets() {
        drag(90);
        controller.pause().stop();
        // Pausing and stopping saves the 90-degree dial angle in the default preferences.
        assertEquals(90f, prefs().getFloat("previous_rotation", 0f), 0.01f);
        controller.restart().resume();
        assertEquals("15:00", digits());
        assertEquals(90f, activity.mPrevRotation, 0.01f);

        controller.pause();
        // A stored angle of 0, read on resume, puts the dial back to zero.
        prefs().edit().putFloat("previous_rotation", 0f).commit();
        controller.resume();
        assertEquals("00:00", digits());
    }

    @Test
    public void minutesWrapAnyRotationAndTimeStringDropsHoursAndPadsMillis() {
        // Angles wrap at 360 degrees at 6 per minute: -30 becomes 330, which is 55 minutes, and
        // 750 becomes 30, which is 5.
        assertEquals(55f, activity.getMinutes(-30f), 0.001f);
        assertEquals(5f, activity.getMinutes(750f), 0.001f);
        // 3723007 ms is 1 h 2 min 3 s 7 ms; the hour is dropped from the minutes:seconds text, and
        // the milliseconds are padded to three digits.
        assertArrayEquals(new String[]{"02:03", ".007"}, MainActivity.getTimeString(3_723_007L));
    }

    @Test
    public void tickEachSecondPlaysOncePerWholeSecond() {
        // 59400 and 59100 lie in the same whole second and tick once between them; 58900 crosses
        // into the next second and ticks again.
        activity.tickEachSecond(59_400);
        activity.tickEachSecond(59_100);
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.tick).size());
        activity.tickEachSecond(58_900);
        assertEquals(2, sounds().getResourcePlaybacks(R.raw.tick).size());
    }

    @Test
    public void broadcastWithoutExtrasIsIgnored() {
        drag(90);
        // An intent with the action but no extras must leave the display and the sounds unchanged.
        activity.sendBroadcast(new Intent(BroadcastService.COUNTDOWN_BR));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15:00", digits());
        assertFalse(sounds().wasResourcePlayed(R.raw.tick));
    }

    @Test
    public void startCommandWithoutIntentStartsNoCountdown() {
        BroadcastService service = Robolectric.buildService(BroadcastService.class).create().get();
        // A null intent still returns START_NOT_STICKY, and no countdown broadcast follows within
        // the next second.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        idle(1000);
        assertTrue(app.getBroadcastIntents().isEmpty());
    }

    @Test
    public void settingsItemOpensSettings() {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Selects the settings item as if it had been tapped.
        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsOffSilenceTicksAndLetScreenSleepAfterResume() {
        // The screen is kept on by default; the changed settings only take effect after a resume.
        assertTrue(keepsScreenOn());
        prefs().edit().putBoolean("tick_sound_checkbox", false)
                .putBoolean("keep_screen_on_checkbox", false).commit();
        controller.pause().resume();
        assertFalse(keepsScreenOn());
        drag(6);
        startHostService();
        idle(61_000);
        // With ticks off, the countdown runs silently, but the bell at the end still rings.
        assertFalse(sounds().wasResourcePlayed(R.raw.tick));
        assertTrue(sounds().wasResourcePlayed(R.raw.bell));
    }

    private void clearStoppedServices() {
        // Each call pops one recorded stop, so the loop ends once none are left.
        while (app.getNextStoppedService() != null) {
        }
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private String digits() {
        return ((TextView) activity.findViewById(R.id.tvTimer)).getText().toString();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private ShadowSoundPool sounds() {
        return AudioVibrationTest.sounds();
    }

    /** A finger at the given clockwise angle from 12 o'clock, halfway out from the dial's center. */
    private void touch(int action, double degrees) {
        View bezel = activity.findViewById(R.id.ivBezel);
        // The radius is a quarter of the width, so the point lies halfway between the center and
        // the edge.
        float r = bezel.getWidth() / 4f;
        float x = bezel.getWidth() / 2 + r * (float) Math.sin(Math.toRadians(degrees));
        // Screen y grows downward, hence the minus: 0 degrees is straight above the center and 90
        // is to its right.
        float y = bezel.getHeight() / 2 - r * (float) Math.cos(Math.toRadians(degrees));
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is zero.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        bezel.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }

    private void drag(double degrees) {
        // Down at 12 o'clock, a move to the angle, then up there; the lift is what sets the time
        // and starts the countdown.
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, degrees);
        touch(MotionEvent.ACTION_UP, degrees);
    }

    /** The host's part of startService: runs BroadcastService with the intent the activity sent. */
    private void startHostService() {
        // Takes the next started-service intent, so it must follow a drag that started one.
        Robolectric.buildService(BroadcastService.class, app.getNextStartedService()).create().startCommand(0, 1);
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks due within the span, moving the clock forward by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
