/*
 * Loads the game's sixteen sound effects from assets into one SoundPool and plays them on request.
 * Each effect id stays -1 until it is loaded, and every play method skips when sound is off or the
 * id is -1, so a call made before loading does nothing. Only playBubbleLoop keeps its stream id,
 * so stopCurrentSound() stops only that sound.
 */
package com.game.bubbleshoot;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class SoundManager {

    /**
     * SoundPool sample ids; -1 means not loaded.
     */
    public static int bonusSound = -1;
    public static int bubbleSound = -1;
    public static int ceilDownSound = -1;
    public static int changeShapeSound = -1;
    public static int gemBreakSound = -1;
    public static int gemLandSound = -1;
    public static int messageSound = -1;
    public static int pushupSound = -1;
    public static int selectButtonSound = -1;
    public static int shootSound = -1;
    public static int stoneDropSound = -1;
    public static int thunderSound = -1;
    public static int winSound = -1;
    public static int gameoverWarningSound = -1;
    public static int newGemSound = -1;
    public static int puzzleAlertSound = -1;
    static SoundPool soundPool;
    /**
     * Stream id from the last playBubbleLoop call, or -1 when none is tracked.
     */
    public static int currentStreamId = -1;
    public static int spareSoundId = -1;
    public static int spareSoundId2 = -1;
    public static boolean soundOn;

    public static void stopCurrentSound() {
        if (currentStreamId != -1) {
            SoundManager.soundPool.stop(currentStreamId);
            // Resetting to -1 makes repeated calls do nothing.
            currentStreamId = -1;
        }
    }

    public static void loadSounds(Activity activity) {
        // The volume keys adjust the stream these sounds play on.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AssetManager assets = activity.getAssets();
        // At most 10 streams play at once, all on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundOn = BubbleHelper.isFirstLaunch();

        AssetFileDescriptor descriptor;
        // One try covers every load, so the first missing asset stops the rest; those ids stay -1
        // and their play calls are skipped.
        try {
            descriptor = assets.openFd("sound_bonus.wav");
            bonusSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_bubble.wav");
            bubbleSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_ceil_down.wav");
            ceilDownSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_change_shape.wav");
            changeShapeSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_gem_break.wav");
            gemBreakSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_gem_land.wav");
            gemLandSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_message.wav");
            messageSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_pushup.wav");
            pushupSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_select_button.wav");
            selectButtonSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_shoot.wav");
            shootSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_stone_drop.wav");
            stoneDropSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_thunder.wav");
            thunderSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_win.wav");
            winSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_gameover_warning.wav");
            gameoverWarningSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_new_gem.wav");
            newGemSound = soundPool.load(descriptor, 1);

            descriptor = assets.openFd("sound_puzzle_alert.wav");
            puzzleAlertSound = soundPool.load(descriptor, 1);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void playSound(int id) {
        if (soundOn && id != -1) {
            // Full volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(id, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public static void playPushup() {
        if (soundOn && pushupSound != -1) {
            // Rate 1.4 plays the sample faster and higher in pitch.
            soundPool.play(pushupSound, 1.0f, 1.0f, 0, 0, 1.4f);
        }
    }

    public static void playBubbleLoop(int loop) {
        if (soundOn && bubbleSound != -1) {
            // loop is SoundPool's repeat count: 0 plays once and -1 repeats until stopped.
            currentStreamId = soundPool.play(bubbleSound, 1.0f, 1.0f, 0, loop, 1.0f);
        }
    }
}
