/*
 * Draws one colored-bubble frame centered on a point and offset vertically by the lifeTable entry
 * at its current depth.
 */
package com.game.bubbleshoot;

import android.graphics.Canvas;

public class SmallFrameEffect extends Sprite {
	int frame;
	
	public static void init() {
		
	}
	public void setup(int frame,int left, int top) {
		this.frame=frame;
		// Half the bubble width is subtracted on both axes, which assumes square bubbles.
		x=left-GameLayout.bubbleHalfWidth;
		y=top-GameLayout.bubbleHalfWidth;
		active=false;
		depth=0;
	}
	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(GameLayout.colorBubbleBitmaps[frame],x,y+EffectLayer.lifeTable[depth],null);
	}

}
