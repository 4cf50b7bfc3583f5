/*
 * Minimal drawable base holding an active flag, a depth and a position; draw does nothing here.
 */
package com.game.bubbleshoot;

import android.graphics.Canvas;

public class Sprite {
    boolean active;
    int depth;
    int x, y;
    public void setDepth(int depth_) {
        depth = depth_;
    }
    public void draw(Canvas canvas) {}
}
