/*
 * Draws the button's image at one of three opacities, or not at all when disabled; initPaints must
 * run first, or both shared paints stay fully opaque.
 */
package com.game.bubbleshoot;

import android.graphics.Canvas;
import android.graphics.Paint;

public class FadingBubble extends Button2 {
	public static Paint faintPaint=new Paint();
	public static Paint brightPaint=new Paint();
	/**
	 * Both paints are static, so every instance shares these alphas: 100 (faint) for a selected,
	 * unlocked bubble and 150 for a locked one.
	 */
	public static void initPaints() {
		faintPaint.setAlpha(100);
		brightPaint.setAlpha(150);
	}
	public void draw(Canvas canvas) {
		if(!disabled) {
			if(!locked) {
				if(selected) {
					canvas.drawBitmap(image,x,y,faintPaint);
				}else{
					canvas.drawBitmap(image,x,y,null);
				}
			}else{
				canvas.drawBitmap(image,x,y,brightPaint);
			}
		}
	}
		
}
