/*
 * Draws a time given in seconds as minutes, a colon and two seconds digits, right-aligned at 90
 * percent of the screen width. loadResources() cuts one 11-glyph sheet into digits 0 to 9 plus
 * glyph 10, which draw() places at the colon. It also computes fixed x positions shared by every
 * instance. setValue() splits the time into digit indexes, least significant first, and draw()
 * reads them, so setValue must run before the first draw.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ClockDisplay {
    public static Bitmap sheet;
    public static int digitWidth;
    public static int digitHeight;
    /**
     * Eleven glyphs: 0 to 9 at their own index, and index 10 drawn as the separator.
     */
    public static int DIGIT_COUNT = 11;
    public static int MAX_DIGITS = 8;
    public static Bitmap[] digitBitmaps = new Bitmap[DIGIT_COUNT];
    public static int[] digitSpacing = new int[DIGIT_COUNT];
    public static int[] minutesX = new int[MAX_DIGITS];
    public static int[] secondsX = new int[2];
    static int yOffset;
    static int colonX;
    private static Rect bounds = new Rect();
    int minutesDigitCount;
    int secondsDigitCount;
    int value;
    int seconds;
    int minutes;
    public int[] minuteDigits = new int[MAX_DIGITS];
    public int[] secondDigits = new int[2];

    /**
     * Works on a total in seconds: 125 gives 5 here and 2 from getMinutes.
     */
    public static int getSeconds(int value) {
        return value % 60;
    }

    public static int combine(int minutes, int seconds) {
        return minutes * 60 + seconds;
    }

    public static void loadResources() {
        sheet = GameLayout.bubbleFrameBitmap2;
        BubbleHelper.splitBitmap(sheet, digitBitmaps, DIGIT_COUNT);
        int width;
        int height;
        // Every glyph is scaled to the first glyph's size times layoutScale, so all digits share
        // one width and height.
        width = (int) (digitBitmaps[0].getWidth() * GameLayout.layoutScale);
        height = (int) (digitBitmaps[0].getHeight() * GameLayout.layoutScale);
        digitWidth = width;
        digitHeight = height;

        for (int index = 0; index < DIGIT_COUNT; ++index) {
            digitBitmaps[index] = Bitmap.createScaledBitmap(digitBitmaps[index], width, height, true);
        }

        for (int index = 0; index < DIGIT_COUNT; ++index) {
            digitSpacing[index] = (int) (width * 0.65);
        }

        int right;
        right = (int) (GameLayout.screenWidth * 0.90);

        // secondsX[0] holds the rightmost digit at 90 percent of the screen width. secondsX[1],
        // the colon and minutesX follow leftward, one step of 0.86 glyph width each. With width
        // 1000 and glyph 40: 900, 866, colon 832, then 798.
        for (int index = 0; index < 2; ++index, right -= (int) (digitWidth * 0.86)) {
            secondsX[index] = right;
        }

        colonX = right;
        right -= (int) (digitWidth * 0.86);

        for (int index = 0; index < MAX_DIGITS; ++index, right -= (int) (digitWidth * 0.86)) {
            minutesX[index] = right;
        }

        // Places the row below the status bar, lowered by a fifth of a glyph height.
        yOffset = (int) (height * 0.20) + GameLayout.statusBarHeight;
        bounds.set(0, 0, GameLayout.screenWidth, height);
    }

    public static int getMinutes(int value) {
        return value / 60;
    }

    public void draw(Canvas canvas) {
        int y = yOffset;
        // Index 0 is the ones digit, so each group is drawn from its leftmost digit. Positions
        // come from the fixed tables, not from glyph widths.
        for (int index = secondsDigitCount - 1; index >= 0; --index) {
            canvas.drawBitmap(digitBitmaps[secondDigits[index]], secondsX[index], y, null);
        }
        canvas.drawBitmap(digitBitmaps[10], colonX, y, null);
        for (int index = minutesDigitCount - 1; index >= 0; --index) {
            canvas.drawBitmap(digitBitmaps[minuteDigits[index]], minutesX[index], y, null);
        }
    }

    /**
     * Seconds fill the right-hand two-digit group and minutes the group left of the colon. A value
     * of 125 draws as 2:05.
     */
    public void setValue(int value) {
        int minutesIndex = 0;
        this.value = value;
        seconds = getSeconds(this.value);
        minutes = getMinutes(this.value);
        long remainingSeconds = seconds;

        if (remainingSeconds > 0) {
            // always shown as two digits; clear the tens digit left from a previous value
            secondDigits[1] = 0;
            int index = 0;
            // For a non-negative value seconds stay below 60, so at most two digits are written; 7
            // leaves secondDigits as 7 and 0.
            while (remainingSeconds != 0) {
                int digit = (int) (remainingSeconds % 10);
                secondDigits[index] = digit;
                remainingSeconds /= 10;
                ++index;
            }
        } else {
            secondDigits[0] = 0;
            secondDigits[1] = 0;
        }

        secondsDigitCount = 2;
        long remainingMinutes = minutes;

        // Minutes take as many digits as they need: 125 minutes stores 5, 2, 1, drawn at minutesX
        // 0 to 2, moving leftward from the colon.
        if (remainingMinutes > 0) {
            while (remainingMinutes != 0) {
                int digit = (int) (remainingMinutes % 10);
                minuteDigits[minutesIndex] = digit;
                remainingMinutes /= 10;
                minutesIndex++;
            }
            minutesDigitCount = minutesIndex;
        } else {
            // Zero minutes still shows a single 0 before the colon.
            minuteDigits[0] = 0;
            minutesDigitCount = 1;
        }
    }
}
