/*
 * A shot bubble that carries a color index and an overlay index, moves by its velocity scaled by
 * GameLayout.frameRatio, and bounces off two vertical walls. It also tracks its grid cell and
 * keeps the last different cell, so a caller can fall back to it.
 */
package com.game.bubbleshoot;

import android.graphics.Canvas;
import android.util.FloatMath;

public class Bubble extends AnimatedSprite {
	static public int speedScale;
	public float posX, posY;
	public float velX, velY;
	public int gridRow, gridCol;
	public int prevRow, prevCol;
	public boolean landed;

	/**
	 * If src has not landed, dst takes src's color and overlay. If src has landed, dst is only
	 * marked landed and keeps its own images.
	 */
	public static void attachTo(Bubble src, Bubble dst) {
		if (!src.landed) {
			dst.setImageIndex(src.imageIndex);
			dst.setOverlayIndex(src.overlayIndex);
						
		} else {
			dst.land();			
		}
	}

	public static void assignCell(Bubble bubble, JitterSprite cell) {
		cell.setImageIndex(bubble.imageIndex);
		cell.setOverlayIndex(bubble.overlayIndex);
	}

	/**
	 * A wall crossing is mirrored back by the overshoot and the x velocity flips. With the right
	 * wall at 400, posX 410 becomes 390. Each call reflects only once.
	 */
	public void move() {
		posX += velX * GameLayout.frameRatio;
		posY += velY * GameLayout.frameRatio;
		if (posX > GameLayout.buttonRightCenterX) {
			posX = (GameLayout.buttonRightCenterX * 2) - posX;
			velX = -velX;
		} else if (posX < GameLayout.buttonLeftCenterX) {
			posX = (GameLayout.buttonLeftCenterX * 2) - posX;
			velX = -velX;
		}
	}

	/**
	 * This scales (dx, dy) to length speedScale and then truncates each part to an int. With dx 3,
	 * dy 4 and speedScale 10, the length is 5, so velX is 6 and velY is 8.
	 */
	public void setVelocity(int dx, int dy) {
		float scale = FloatMath.sqrt((dx * dx) + (dy * dy));
		velX = (int) (dx / (scale / speedScale));
		velY = (int) (dy / (scale / speedScale));
	}

	public void draw(Canvas canvas) {
		
		canvas.drawBitmap(GameLayout.colorBubbleBitmaps[imageIndex],
				 posX -GameLayout.bubbleHalfWidth, posY -
				  GameLayout.bubbleHalfHeight, null);
		if (overlayIndex != 7) {
			canvas.drawBitmap(GameLayout.popBubbleBitmaps[overlayIndex], posX
					- GameLayout.bubbleHalfDrawWidth, posY -
					  GameLayout.bubbleHalfDrawHeight,
					 null);
		}
	}

	public void land() {
		landed = true;
	}
	
	public void launch(int dx, int dy) {
		float scale = FloatMath.sqrt((dx * dx) + (dy * dy));
		// The same scaling as setVelocity, then times 4. Truncation happens first, so a raw 6.9
		// becomes 6 and then 24.
		velX = (int) (dx / ( scale / speedScale ));
		velY = (int) (dy / ( scale / speedScale));
		velX *= 4;
		velY *= 4;
	}

	public void reset() {
		active = false;
		overlayIndex = 7;
		landed = false;
		// -1 marks no recorded cell, which moveShots checks before using prevRow and prevCol.
		gridRow = gridCol = prevRow = prevCol = -1;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public void setGridCell(int row, int col) {
		// The previous cell updates only on a real change, so repeated calls with the same cell
		// keep the older prevRow and prevCol.
		if (gridRow != row || gridCol != col) {
			prevRow = gridRow;
			prevCol = gridCol;
			gridRow = row;
			gridCol = col;
		}
	}
}
