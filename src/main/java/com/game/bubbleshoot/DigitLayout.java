/*
 * Splits an int into glyph indexes and gives each digit an x offset from a per-glyph width table,
 * left to right starting at 0. Callers add their own origin and then draw with drawDigits.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DigitLayout {
    int total;
    int[] widths = new int[10];

    public static void drawDigits(Canvas canvas, int[] digits,
                                  Bitmap[] sprites, int[] xs, Paint paint, int y, int count) {
        for (int index = 0; index < count; index++) {
            canvas.drawBitmap(sprites[digits[index]], xs[index], y, paint);
        }
    }

    public int getTotal() {
        return total;
    }

    public int layout(int value, int[] xs, int[] digits) {
        long remaining = value;
        int count = 0;
        // Zero produces no digits, giving count 0 and total 0.
        while (remaining != 0L) {
            digits[count] = (int) (remaining % 10L);
            remaining /= 10L;
            count++;
        }
        total = 0;
        // With all widths 20 and value 305, the digits are 5, 0, 3, with xs[2] = 0, xs[1] = 20,
        // xs[0] = 40 and total 60.
        for (int index = count - 1; index >= 0; index--) {
            xs[index] = total;
            total += widths[digits[index]];
        }
        return count;
    }

    public void loadSprites(Bitmap bitmap, Bitmap[] sprites, int count) {
        int index = 0;
        BubbleHelper.splitBitmap(bitmap, sprites, count);
        int newWidth = (int) (sprites[0].getWidth() * GameLayout.scaleFactorWidth);
        int newHeight = GameLayout.heightForWidth(sprites[0], newWidth);
        for (int slot = 0; slot < count; slot++) {
            sprites[slot] = Bitmap.createScaledBitmap(sprites[slot], newWidth, newHeight, true);
        }
        // Each glyph advances by its full scaled width, so neighbours do not overlap.
        while (index < count) {
            widths[index] = newWidth;
            index++;
        }
    }

    public void setWidths(int[] newWidths, int count) {
        for (int index = 0; index < count; index++) {
            widths[index] = newWidths[index];
        }
    }
}
