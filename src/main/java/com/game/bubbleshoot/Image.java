/*
 * Holds one bitmap and the top-left corner given with it in setPosition, and draws it unscaled
 * there with no Paint.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A decoration of a screen: a bitmap drawn with its top-left corner at (x, y).
 */
public class Image extends Sprite {
	Bitmap bitmap;

	public void setPosition(Bitmap bitmap, int left, int top) {
		this.bitmap = bitmap;
		x = left;
		y = top;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, x, y, null);
	}
}
