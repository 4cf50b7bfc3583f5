/*
 * A short-lived fading particle. loadBallBitmaps must run first to fill the shared color table;
 * start then sets color, velocity, a random size and full alpha, centerAt places it with random
 * jitter, and each update moves and fades it until finished turns true.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Ball {
	public static Bitmap[] ballBitmaps = new Bitmap[10];
	/**
	 * Both rates are per unit of frameRatio. Alpha starts at 400 but paint clamps at 255, so a
	 * ball stays opaque for about the first 0.48 units and finishes after about 1.33.
	 */
	public static float fadeRate = 3.0f*100;
	public static float startAlpha = 4.0f*100;
	
	int colorIndex;
	int size;
	int halfSize;
	float x;
	float y;
	float velocityX;
	float velocityY;
	float alpha;
	Paint paint = new Paint();
	boolean finished;
	Bitmap scaledBitmap;
	
	public static void loadBallBitmaps(){
		Bitmap allBitmaps;
		allBitmaps = GameLayout.loadLayoutScaledBitmap(R.drawable.ball_block);
		Bitmap[] rawBitmaps = new Bitmap[7];
		
		BubbleHelper.splitBitmap(allBitmaps, rawBitmaps, rawBitmaps.length);
		
		int i;
		// Fills colorCount-1 slots, reordered through colorOrder; slots past that stay null.
		for(i=0; i<GameLayout.colorCount-1; ++i) ballBitmaps[i] = rawBitmaps[GameLayout.colorOrder[i]];
	}
	
	public void centerAt(float X, float Y){
		int maxBallHalf = GameLayout.bubbleSize / 2;
		x = X + (maxBallHalf/2) - BubbleHelper.randomRange(maxBallHalf);
		y = Y + (maxBallHalf/2) - BubbleHelper.randomRange(maxBallHalf);
	}
	
	public void start(int colorIndex, float X, float Y){
		this.colorIndex = colorIndex;
		velocityX = X;
		velocityY = Y;
		alpha = startAlpha;	//4*100
		paint.setAlpha(alpha > 255 ? 255 : (int)alpha);
		// The size runs from 20% of bubbleSize upward; for example, bubbleSize 50 gives 10 +
		// randomRange(30).
		size = (int)(0.2 * GameLayout.bubbleSize) + BubbleHelper.randomRange((int)(0.6 * GameLayout.bubbleSize));
		scaledBitmap = Bitmap.createScaledBitmap(ballBitmaps[this.colorIndex], size, size, true);
		halfSize = size / 2;
		finished = false;
	}
	
	public void draw(Canvas canvas){
		canvas.drawBitmap(scaledBitmap, x - halfSize, y - halfSize, paint);
	}
	
	public void update(){
		alpha -= fadeRate * GameLayout.frameRatio; //3*100
		if(alpha > 0.0f){
			paint.setAlpha(alpha > 255 ? 255 : (int)alpha);
			x += velocityX * GameLayout.frameRatio;
			y += velocityY * GameLayout.frameRatio;
		}
		else finished = true;
	}
}
