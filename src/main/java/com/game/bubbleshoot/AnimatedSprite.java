/*
 * Keeps an active flag and two bitmap indices, and draws the chosen colour bubble with a pop
 * overlay centred on the given point.
 */
package com.game.bubbleshoot;

import android.graphics.Canvas;

public class AnimatedSprite {
    public boolean active = false;
    public int imageIndex = 0, overlayIndex = 7;
    public void setActive(boolean val) {
        active = val;
    }
    public void setImageIndex(int idx) {
        imageIndex = idx;
    }
    public void setOverlayIndex(int idx) {
        overlayIndex = idx;
    }
    /**
     * Each bitmap is offset by its own half-size, so both share the centre (x, y) even when their
     * sizes differ.
     */
    public void draw(Canvas canvas, int x, int y) {
        canvas.drawBitmap(GameLayout.colorBubbleBitmaps[ imageIndex ], x - GameLayout.bubbleHalfWidth, y - GameLayout.bubbleHalfHeight, null);
        canvas.drawBitmap(GameLayout.popBubbleBitmaps[ overlayIndex ], x - GameLayout.bubbleHalfDrawWidth, y - GameLayout.bubbleHalfDrawHeight, null);
    }
}
