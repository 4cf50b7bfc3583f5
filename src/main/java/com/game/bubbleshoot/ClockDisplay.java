package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ClockDisplay {
    public static Bitmap sheet;
    public static int digitWidth;
    public static int digitHeight;
    public static int DIGIT_COUNT = 11;
    public static int MAX_DIGITS = 8;
    public static Bitmap[] digitBitmaps = new Bitmap[DIGIT_COUNT];
    public static int[] digitSpacing = new int[DIGIT_COUNT];
    public static int[] secondsX = new int[MAX_DIGITS];
    public static int[] minutesX = new int[2];
    static int yOffset;
    static int colonX;
    private static Rect bounds = new Rect();
    int secondsDigitCount;
    int minutesDigitCount;
    int value;
    int minutes;
    int seconds;
    public int[] secondDigits = new int[MAX_DIGITS];
    public int[] minuteDigits = new int[2];

    /**
     * combine(getMinutes(v), getSeconds(v)) returns v for any v of 0 or more.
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

        // minutesX[0] holds the rightmost digit at 90 percent of the screen width. minutesX[1],
        // the colon and secondsX follow leftward, one step of 0.86 glyph width each. With width
        // 1000 and glyph 40: 900, 866, colon 832, then 798.
        for (int index = 0; index < 2; ++index, right -= (int) (digitWidth * 0.86)) {
            minutesX[index] = right;
        }

        colonX = right;
        right -= (int) (digitWidth * 0.86);

        for (int index = 0; index < MAX_DIGITS; ++index, right -= (int) (digitWidth * 0.86)) {
            secondsX[index] = right;
        }

        yOffset = (int) (height * 0.20) + GameLayout.statusBarHeight;
        bounds.set(0, 0, GameLayout.screenWidth, height);
    }

    public static int getMinutes(int value) {
        return value / 60;
    }

    /**
     * Uses the positions and digits from the last setValue.
     */
    public void draw(Canvas canvas) {
        int y = yOffset;
        for (int index = minutesDigitCount - 1; index >= 0; --index) {
            canvas.drawBitmap(digitBitmaps[minuteDigits[index]], minutesX[index], y, null);
        }
        canvas.drawBitmap(digitBitmaps[10], colonX, y, null);
        for (int index = secondsDigitCount - 1; index >= 0; --index) {
            canvas.drawBitmap(digitBitmaps[secondDigits[index]], secondsX[index], y, null);
        }
    }

    /**
     * The field minutes gets value % 60 and fills the right-hand two-digit group. The field
     * seconds gets value / 60 and fills the group left of the colon. A value of 125 draws as 2:05.
     */
    public void setValue(int value) {
        int secondsIndex = 0;
        this.value = value;
        minutes = getSeconds(this.value);
        seconds = getMinutes(this.value);
        long remainingMinutes = minutes;

        if (remainingMinutes > 0) {
            // always shown as two digits; clear the tens digit left from a previous value
            minuteDigits[1] = 0;
            int index = 0;
            while (remainingMinutes != 0) {
                int digit = (int) (remainingMinutes % 10);
                minuteDigits[index] = digit;
                remainingMinutes /= 10;
                ++index;
            }
        } else {
            minuteDigits[0] = 0;
            minuteDigits[1] = 0;
        }

        // The right-hand group always draws two digits, the left group as many as it needs.
        minutesDigitCount = 2;
        long remainingSeconds = seconds;

        // Zero or negative quotients show a single 0, so negative values draw as 0:00. For any
        // int, value / 60 never exceeds 8 digits.
        if (remainingSeconds > 0) {
            while (remainingSeconds != 0) {
                int digit = (int) (remainingSeconds % 10);
                secondDigits[secondsIndex] = digit;
                remainingSeconds /= 10;
                secondsIndex++;
            }
            secondsDigitCount = secondsIndex;
        } else {
            secondDigits[0] = 0;
            secondsDigitCount = 1;
        }
    }
}
