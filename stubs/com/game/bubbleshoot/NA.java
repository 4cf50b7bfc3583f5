package com.game.bubbleshoot;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Stand-in for the missing native library behind NA. It only hands bytes through unchanged: the
 * placeholder art and level files in assets are stored plain, so nothing is decoded here.
 * Callers copy count bytes into bytesIn, store the count in lengths at lengthKey, call n2 (levels)
 * or n4 (images), then read the same count back from bytesOut. Counts are at most 640 (images)
 * and 496 (levels).
 */
public class NA {
    public static android.app.Activity a;
    public static ByteBuffer bytesIn = ByteBuffer.allocate(640);
    public static ByteBuffer bytesOut = ByteBuffer.allocate(640);
    public static IntBuffer lengths = IntBuffer.allocate(1);
    public static int lengthKey;

    /** Sets up the buffers; called once from GameLayout.initWithActivity. */
    public static void e() {
        bytesIn = ByteBuffer.allocate(640);
        bytesOut = ByteBuffer.allocate(640);
        lengths = IntBuffer.allocate(1);
        lengthKey = 0;
    }

    /** Level data: copies the stored count of bytes through unchanged. */
    public static void n2() {
        int count = lengths.get(lengthKey);
        for (int i = 0; i < count; i++) {
            bytesOut.put(i, bytesIn.get(i));
        }
    }

    /** Image data: copies the stored count of bytes through unchanged. */
    public static void n4() {
        int count = lengths.get(lengthKey);
        for (int i = 0; i < count; i++) {
            bytesOut.put(i, bytesIn.get(i));
        }
    }
}
