/*
 * Draws one pop-bubble frame centered on a point, lifted or lowered by the lifeTable entry at its
 * current depth.
 */
package com.game.bubbleshoot;

import android.graphics.Canvas;

public class FrameEffect extends Sprite {
	int frame;
	public void setup(int frame,int left, int top) {
		this.frame=frame;
		// The given point is taken as the center, so half the draw size is subtracted.
		x=left-GameLayout.bubbleHalfDrawWidth;
		y=top-GameLayout.bubbleHalfDrawHeight;
		active=false;
		depth=0;
	}
	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(GameLayout.popBubbleBitmaps[frame],x,y+EffectLayer.lifeTable[depth],null);
	}

}
