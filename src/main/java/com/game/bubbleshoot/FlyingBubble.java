/*
 * Moves a colored bubble bitmap along a curve that bends upward on screen until it passes the top
 * edge. loadBitmaps must run once before any launch, since both launch methods index its table by
 * frame.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class FlyingBubble {
	Bitmap bitmap;
	int startX,startY;
	int x,y;
	float velX,velY;
	int halfSize;
	public static Bitmap[] bitmaps;
	float time;
	float speedScale;
	boolean popped;
	boolean offscreen;
	int delay;
	public static void loadBitmaps() {
		// The strip holds one tile per color less one; colorOrder picks which tile goes at each
		// index.
		Bitmap[] tileBitmaps = new Bitmap[GameLayout.colorCount-1];
		Bitmap source=GameLayout.loadResourceBitmap(R.drawable.pop_blend);
		bitmaps = new Bitmap[GameLayout.colorCount-1];
		BubbleHelper.splitBitmap(source,tileBitmaps,GameLayout.colorCount-1);
		for(int i=0;i<GameLayout.colorCount-1;i++) bitmaps[i]=tileBitmaps[GameLayout.colorOrder[i]];
	}
	public void launch(int frame, int x, int y,int size,float velX,float velY) {
		// A new scaled bitmap is made on every launch.
		this.bitmap=Bitmap.createScaledBitmap(bitmaps[frame],size,size, true);
		this.velX=velX;
		this.velY=velY;
		this.time=0;
		halfSize=size/2;
		// launch treats (x, y) as the bubble's center, while launchAt takes it as the top-left
		// corner.
		startX=x-halfSize;
		startY=y-halfSize;
		this.x=startX;
		this.y=startY;
		this.offscreen=false;
		this.speedScale=0.01f*(BubbleHelper.randomRange(15)+5);
		this.popped=false;
		this.delay=0;
	}
	public void launchAt(int frame, int x, int y,int size,float velX,float velY) {
		this.bitmap=Bitmap.createScaledBitmap(bitmaps[frame],size,size, true);
		this.startX=x;
		this.startY=y;
		this.x=startX;
		this.y=startY;
		this.velX=velX;
		this.velY=velY;
		this.time=0;
		halfSize=size/2;
		this.offscreen=false;
		this.speedScale=0.01f*(BubbleHelper.randomRange(25)+15);
		this.popped=false;
		this.delay=20;
	}
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap,x,y,null);
	}
	public void update() {
		time+=GameLayout.frameRatio;
		x=(int)(startX+time*velX);
		// The quadratic term pulls y down over time regardless of velY: with velY 0, after 0.5
		// units y is startY minus 40.
		y=(int)(startY+time*velY-160*time*time);
		// Only the top edge counts as leaving the screen.
		if(y<0) offscreen=true;
	}
}
