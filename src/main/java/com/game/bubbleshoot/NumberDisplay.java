/*
 * Lays out and draws a non-negative int with its own digit sheet, anchored at a point by one of
 * three alignments. Call loadDigits, optionally scaleWidths, and setPosition before setValue,
 * because setValue computes positions from the widths, x and align. draw() then only blits the
 * stored digits.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class NumberDisplay {
    public static int digitSlots = 10;
    public static int visibleSlots = 8;
    int value;
    int visibleCount;
    int y;
    int totalWidth;
    int x;
    int align;
    Bitmap[] digitBitmaps;
    int[] digitWidths;
    int[] digitIndex;
    int[] digitPosX;

    public NumberDisplay() {
        digitBitmaps = new Bitmap[digitSlots];
        digitWidths = new int[digitSlots];
        digitIndex = new int[visibleSlots];
        digitPosX = new int[visibleSlots];
    }

    public void alignDigits() {
        int offset;
        int i = 0;
        // 0 puts the left edge at x, 1 the right edge, 2 the centre; any other mode leaves
        // positions starting at 0.
        switch (align) {
            case 0:
                offset = x;
                break;
            case 1:
                offset = x - totalWidth;
                break;
            case 2:
                offset = x - totalWidth / 2;
                break;
            default:
                offset = 0;
                break;
        }
        // Adds to positions that setValue has just rebuilt from 0, so the offset is applied once
        // per setValue.
        while (i < visibleCount) {
            digitPosX[i] = digitPosX[i] + offset;
            i++;
        }
    }

    public void scaleWidths(float factor) {
        for (int index = 0; index < digitSlots; index++) {
            // Multiplies the current advances, so repeated calls compound: 0.9 after loadDigits
            // gives 72 percent of the glyph width.
            digitWidths[index] = (int) (digitWidths[index] * factor);
        }
    }

    public void loadDigits(int resId) {
        int index = 0;
        Bitmap spriteSheet = GameLayout.loadLayoutScaledBitmap(resId);
        BubbleHelper.splitBitmap(spriteSheet, digitBitmaps, digitSlots);
        int newWidth = (int) (digitBitmaps[0].getWidth() * GameLayout.scaleFactorWidth);
        int newHeight = GameLayout.heightForWidth(digitBitmaps[0], newWidth);
        for (int slot = 0; slot < digitSlots; slot++) {
            digitBitmaps[slot] = Bitmap.createScaledBitmap(digitBitmaps[slot], newWidth, newHeight, true);
        }
        // Digits advance by 80 percent of their scaled width, so neighbours overlap slightly.
        int spacing = (int) (0.80 * newWidth);
        while (index < digitSlots) {
            digitWidths[index] = spacing;
            index++;
        }
    }

    public void setPosition(int x, int y, int align) {
        this.x = x;
        this.y = y;
        this.align = align;
    }

    public void draw(Canvas canvas) {
        for (int index = 0; index < visibleCount; index++) {
            canvas.drawBitmap(digitBitmaps[digitIndex[index]], digitPosX[index], y, null);
        }
    }

    public void setValue(int value) {
        this.value = value;
        long remaining = this.value;
        if (remaining > 0L) {
            int count = 0;
            while (remaining != 0L) {
                int digit = (int) (remaining % 10L);
                digitIndex[count] = digit;
                remaining /= 10L;
                count++;
                visibleCount = count;
            }
        } else {
            digitIndex[0] = 0;
            visibleCount = 1;
        }
        totalWidth = 0;
        // With advances of 20, value 42 and align 1 at x 300: 4 gets 0 and 2 gets 20, total 40,
        // offset 260, so the digits end at 300.
        for (int index = visibleCount - 1; index >= 0; index--) {
            digitPosX[index] = totalWidth;
            totalWidth += digitWidths[digitIndex[index]];
        }
        alignDigits();
    }
}
