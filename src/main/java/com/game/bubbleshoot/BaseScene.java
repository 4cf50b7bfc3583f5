/*
 * Base for screens made of touchable FadingBubble targets plus optional decorations over the
 * background. update reads the touch state GameBoard publishes in static fields, tracks one
 * pressed target, and fires its onActivate when the finger lifts still inside it; the target then
 * calls the subclass's onStateChanged.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public abstract class BaseScene {
    protected Bitmap background;
    FadingBubble[] targets;
    Button2 target;
    boolean hasTarget;
    protected boolean visible;
    Image[] decorations;
    boolean hasDecorations;
    public void setVisible(boolean val) {
        visible = val;
    }
    public void update() {
    	int tx = GameBoard.touchX;
        int ty = GameBoard.touchY;
        boolean isDown = GameBoard.touchDown;
        // A press picks the first target in array order whose hit test passes; a later overlapping
        // target is never chosen.
        if (isDown) {
            for (int i = 0, n = targets.length; i < n; i++) {
                if (targets[i].hitTest(tx, ty)) {
                    target = targets[i];
                    hasTarget = true;
                    break;
                }
            }
        }
        // The highlight follows the finger, turning off while the touch is outside the pressed
        // target. With no target, a pending touch restores GameBoard's saved aim instead.
        if (hasTarget) target.setSelected( target.hitTest(tx, ty) );
        else {
            if (GameBoard.touchPending) {
            	GameBoard.restoreSavedAim();
            	GameBoard.touchPending = false;
            }
        }
        // Cleared here so each press is handled in one update only.
        GameBoard.touchDown = false;
        if (GameBoard.touchUp) {
            if (hasTarget) {
                // Releasing outside the target cancels: no activation, but the press is still
                // dropped.
                if (target.hitTest(tx, ty)) {
                    target.onActivate();
                    target.setSelected(false);
                    target = null;
                }
                hasTarget = false;
                GameBoard.touchPending = false;
            }
            GameBoard.touchUp = false;
        }
    }
    protected void drawBackground(Canvas canvas) {
        // Draw the bitmap.
        canvas.drawBitmap(GameLayout.backgroundBitmap, 0, 0, null);
    }
    public abstract void onStateChanged(int newState);
    /**
     * Draws nothing while invisible; decorations are drawn after the targets, so they appear on
     * top.
     */
    public void draw(Canvas canvas) {
        if (visible) {
            drawBackground(canvas);
            for (int i = 0, n = targets.length; i < n; i++) {
                targets[i].draw(canvas);
            }
            if (hasDecorations) {
                for (int i = 0, n = decorations.length; i < n; i++) {
                    decorations[i].draw(canvas);
                }
            }
        }
    }
}
