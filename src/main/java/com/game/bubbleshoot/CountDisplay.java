/*
 * Draws a non-negative count right-aligned at 90 percent of the screen width, using the same
 * 11-glyph sheet and scaling as the clock. Each digit place has a fixed position, so a digit's x
 * does not depend on which glyph is drawn. drawValue() re-splits the value on every call.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class CountDisplay {
    public static Bitmap sheet;
    public static int digitWidth;
    public static int digitHeight;
    public static int DIGIT_COUNT = 11;
    public static int MAX_DIGITS = 8;
    public static Bitmap[] digitBitmaps = new Bitmap[DIGIT_COUNT];
    public static int[] digitSpacing = new int[DIGIT_COUNT];
    public static int[] digitX = new int[MAX_DIGITS];
    static int yOffset;
    private static Rect bounds = new Rect();
    long value;
    int digitCount;
    public int[] digits = new int[MAX_DIGITS];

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

        int right = (int) (GameLayout.screenWidth * 0.90);

        for (int index = 0; index < MAX_DIGITS; ++index) {
            // Place i sits i times 0.86 glyph widths left of the edge, rounded once per place: a
            // screen width of 1000 and glyph width 40 give 900, 866 and 832.
            digitX[index] = right - (int) (digitWidth * index * 0.86);
        }

        yOffset = (int) (height * 0.20) + GameLayout.statusBarHeight;
        bounds.set(0, 0, GameLayout.screenWidth, height);
    }

    public void setValue(long value) {
        int count = 0;
        this.value = value;
        long remainder = this.value;

        // Zero and negative values both draw a single 0.
        if (remainder > 0) {
            while (remainder != 0) {
                int digit = (int) (remainder % 10);
                this.digits[count] = digit;
                remainder /= 10;
                count++;
            }
            this.digitCount = count;
        } else {
            this.digits[0] = 0;
            this.digitCount = 1;
        }
    }

    public void drawValue(Canvas canvas, long value) {
        setValue(value);
        // Draws from the most significant place, which has the highest index and the leftmost x.
        for (int i = this.digitCount - 1; i >= 0; i--) {
            canvas.drawBitmap(digitBitmaps[digits[i]], digitX[i], yOffset, null);
        }
    }
}
