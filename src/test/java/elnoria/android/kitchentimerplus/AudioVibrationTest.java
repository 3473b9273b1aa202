/*
 * Tests the static Audio and Vibration helpers through the SoundPool and Vibrator shadows. Before
 * each test the Audio flags are cleared and both helpers are initialized again, so each test
 * starts with a new pool whose sounds are not loaded. Tests mark the sounds loaded by hand, then
 * play them and read back what the shadow recorded. Two tests swap in a shadow that also records
 * stream ids, so pause and stop can be matched to the stream that was played. MainActivityTest
 * reuses the sounds and loadSounds helpers.
 */
package elnoria.android.kitchentimerplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class AudioVibrationTest {

    @Before
    public void initialize() {
        // Audio keeps these flags in static fields, which outlive a single test, so they are reset
        // before the new pool is made.
        Audio.loaded = false;
        Audio.plays = false;
        Audio.initialize(RuntimeEnvironment.getApplication());
        Vibration.initialize(RuntimeEnvironment.getApplication());
    }

    /** The shadow of the SoundPool that Audio.initialize made last. */
    static ShadowSoundPool sounds() {
        try {
            // The pool is a private static field of Audio, reached by reflection; if the field is
            // missing, the test fails with an AssertionError.
            Field pool = Audio.class.getDeclaredField("soundPool");
            pool.setAccessible(true);
            return shadowOf((SoundPool) pool.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Reports the three sounds as loaded, as SoundPool does once it has decoded them. */
    static void loadSounds() {
        // Each of the three sound resources is reported as loaded successfully on the current
        // shadow.
        for (int sound : new int[]{R.raw.tick, R.raw.bell, R.raw.click}) {
            sounds().notifyResourceLoaded(sound, true);
        }
    }

    /** Records the stream that SoundPool.play returned last and the one that pause or stop ended. */
    @Implements(SoundPool.class)
    public static class StreamRecordingSoundPool extends ShadowSoundPool {
        /**
         * These are static so that a test can read them after Audio has made the calls.
         */
        static int played, ended;

        @Override
        @Implementation
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
            // Keeps the normal shadow recording and also notes the returned stream id.
            return played = super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
        }

        @Implementation
        protected void pause(int streamID) {
            // Only records the stream id; the base shadow's pause is not called.
            ended = streamID;
        }

        @Implementation
        protected void stop(int streamID) {
            ended = streamID;
        }
    }

    @Test
    public void playIsIgnoredUntilASoundHasLoaded() {
        // Before any load notification, play leaves no trace on the shadow.
        Audio.play(Audio.SoundType.CLICK);
        assertFalse(sounds().wasResourcePlayed(R.raw.click));
        loadSounds();
        Audio.play(Audio.SoundType.CLICK);
        assertTrue(sounds().wasResourcePlayed(R.raw.click));
    }

    @Test
    @Config(shadows = StreamRecordingSoundPool.class)
    public void playOnceBlocksOtherSoundsUntilPauseOrStop() {
        loadSounds();
        Audio.playOnce(Audio.SoundType.ACTION);
        // While the one-shot bell is active, a tick request is dropped.
        Audio.play(Audio.SoundType.TICK);
        assertTrue(sounds().wasResourcePlayed(R.raw.bell));
        assertFalse(sounds().wasResourcePlayed(R.raw.tick));
        Audio.pause(Audio.SoundType.ACTION);
        // Pause must end exactly the stream that playOnce started.
        assertEquals(StreamRecordingSoundPool.played, StreamRecordingSoundPool.ended);
        Audio.play(Audio.SoundType.TICK);
        assertTrue(sounds().wasResourcePlayed(R.raw.tick));
    }

    @Test
    @Config(shadows = StreamRecordingSoundPool.class)
    public void playLoopRepeatsUntilStopped() {
        loadSounds();
        Audio.playLoop(Audio.SoundType.ACTION);
        // A loop count of -1 is SoundPool's value for repeating without end.
        assertEquals(-1, sounds().getResourcePlaybacks(R.raw.bell).get(0).loop);
        Audio.play(Audio.SoundType.CLICK);
        // The looping bell blocks other sounds just as playOnce does.
        assertFalse(sounds().wasResourcePlayed(R.raw.click));
        Audio.stop(Audio.SoundType.ACTION);
        assertEquals(StreamRecordingSoundPool.played, StreamRecordingSoundPool.ended);
        Audio.play(Audio.SoundType.CLICK);
        assertTrue(sounds().wasResourcePlayed(R.raw.click));
    }

    @Test
    public void playLoopWithIntervalPlaysOncePerSlot() throws InterruptedException {
        loadSounds();
        Audio.playLoop(Audio.SoundType.TICK, 3_600_000);
        // With an hour-long interval, the second call falls in the same slot and plays nothing
        // more.
        Audio.playLoop(Audio.SoundType.TICK, 3_600_000);
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.tick).size());
        // Letting at least a millisecond pass makes sure a 1 ms interval reaches a new slot.
        Thread.sleep(2);
        Audio.playLoop(Audio.SoundType.TICK, 1);
        assertEquals(2, sounds().getResourcePlaybacks(R.raw.tick).size());
    }

    @Test
    public void vibrationTypesAndVibrateOnce() {
        ShadowVibrator vibrator = shadowOf(Vibration.getVibrator());
        Vibration.vibrate(Vibration.VibrationType.SHORT);
        // SHORT is a single 20 ms pulse.
        assertEquals(20, vibrator.getMilliseconds());
        Vibration.vibrate(Vibration.VibrationType.PATTERN);
        // PATTERN starts at once and alternates 200 ms on with 500 ms off, eight pulses in all,
        // and does not repeat.
        assertArrayEquals(new long[]{0, 200, 500, 200, 500, 200, 500, 200, 500, 200, 500, 200, 500, 200, 500, 200},
                vibrator.getPattern());
        assertEquals(-1, vibrator.getRepeat());
        // Clearing the static flag lets vibrateOnce run: the first call vibrates LONG for 500 ms.
        // The second call comes while the flag is still set, so the last duration stays 500 rather
        // than 20.
        Vibration.plays = false;
        Vibration.vibrateOnce(Vibration.VibrationType.LONG);
        assertEquals(500, vibrator.getMilliseconds());
        Vibration.vibrateOnce(Vibration.VibrationType.SHORT);
        assertEquals(500, vibrator.getMilliseconds());
    }
}
