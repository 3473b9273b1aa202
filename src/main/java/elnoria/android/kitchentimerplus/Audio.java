/*
 * Keeps one static SoundPool holding the tick, bell and click samples and plays them by SoundType;
 * initialize must run first. The plays flag and streamID track one exclusive stream: playOnce and
 * the endless playLoop set them, pause and stop clear them, and plain play is skipped while the
 * flag is set. The interval form of playLoop limits play to one call per time slot.
 */
package elnoria.android.kitchentimerplus;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public final class Audio {
    static Context context = null;
    static int soundTick;
    static int soundAction;
    static int soundClick;
    static AudioManager audioManager;
    static boolean loaded = false;
    static float volume;
    static int counter;
    static boolean plays = false;
    static long timeBuffer;
    static int streamID;
    static float actVolume, maxVolume;
    public enum SoundType{
        TICK,
        ACTION,
        CLICK
    }
    @SuppressWarnings("deprecation")
    private static SoundPool soundPool;
    /**
     * Each call replaces the pool, reloads all three samples, and resets volume to full and
     * counter to zero.
     */
    public static void initialize(Context con){
        context = con;
        volume = 1.0f;
        counter=0;
        // The pool allows as many simultaneous streams as there are SoundType values, which is
        // three.
        soundPool = new SoundPool((SoundType.values().length), AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                // The flag turns true on the first completion callback, whatever its status,
                // rather than after all three samples finish.
                loaded = true;
            }
        });
        soundTick = soundPool.load(context, R.raw.tick, 1);
        soundAction = soundPool.load(context, R.raw.bell, 1);
        soundClick = soundPool.load(context, R.raw.click, 1);
    }

    /**
     * Reads the music stream's current and maximum index. It then checks the alarm, music and
     * system streams in that order, and each check may replace volume with that stream's index
     * divided by its maximum.
     */
    private static void getMaxVolume(){
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        actVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        float volume_alarm = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(
                AudioManager.STREAM_ALARM);
        float volume_music = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(
                AudioManager.STREAM_MUSIC);
        float volume_system = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(
                AudioManager.STREAM_SYSTEM);
        if (volume < volume_alarm){
            maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_ALARM );
            volume = volume_alarm / maxVolume;
        }
        if (volume < volume_music){
            maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
            volume = volume_music / maxVolume;
        }
        if (volume < volume_system){
            maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_SYSTEM );
            volume = volume_system / maxVolume;
        }
    }

    public static void play(SoundType type) {
        int soundId = getSoundID(type);
        // Before initialize runs, loaded is false, so this returns without touching the still-null
        // pool.
        if (loaded && !plays) {
            soundPool.play(soundId, volume, volume, 1, 0, 1f);
        }
    }

    private static int getSoundID(SoundType type) {
        switch(type) {
            case TICK:
                return soundTick;
            case ACTION:
                return soundAction;
            case CLICK:
                return soundClick;
            default:
                return 0;
        }
    }

    public static void playOnce(SoundType type) {
        if (loaded && !plays) {
            int soundId = getSoundID(type);
            streamID = soundPool.play(soundId, volume, volume, soundId, 0, 1f);
            plays=true;
        }
    }

    public static void playLoop(SoundType type, long interval) {
        // Plays at most once per interval slot
        long slot = System.currentTimeMillis() / interval;
        if (slot != timeBuffer) {
            play(type);
            timeBuffer = slot;
        }
    }

    public static void playLoop (SoundType type) {
        int soundID = getSoundID(type);
        if (loaded && !plays) {
            // A loop count of -1 repeats the sample until pause or stop is called.
            streamID = soundPool.play(soundID, volume, volume, 1, -1, 1f);
            plays=true;
        }
    }

    public static void pause(SoundType type) {
        // The type argument is ignored: whichever stream playOnce or playLoop last started is the
        // one paused.
        if (plays) {
            // pause and stop take the stream ID that SoundPool.play returned, not the sample ID.
            soundPool.pause(streamID);
            plays = false;
        }
    }

    public static void stop(SoundType type) {
        if (plays) {
            soundPool.stop(streamID);
            plays = false;
        }
    }

}
