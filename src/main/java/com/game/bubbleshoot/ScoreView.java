/*
 * Draws a score icon with the score beside it, using static state shared by every instance.
 * loadResources() must run before setPosition(), which reads the icon width.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ScoreView {
    public static int score;
    public static float x;
    public static float y;
    public static Bitmap icon;
    static NumberDisplay display;

    static {
        display = new NumberDisplay();
    }

    public static void loadResources() {
        icon = GameLayout.loadLayoutScaledBitmap(R.drawable.layout_cursor);
        display.loadDigits(R.drawable.score_digits);
        display.scaleWidths(0.9f);
    }

    public void setScore(int score) {
        ScoreView.score = score;
    }

    public void setPosition(int x, int y) {
        ScoreView.x = x;
        ScoreView.y = y;
        int iconSpacing = (int) (icon.getWidth() * 0.93);
        // Align mode 1 ends the digits at 93 percent of the icon width past x.
        display.setPosition(iconSpacing + x, y, 1);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(icon, x, y, null);
        display.setValue(score);
        display.draw(canvas);
    }

    public int getIconWidth() {
        return icon.getWidth();
    }
}
