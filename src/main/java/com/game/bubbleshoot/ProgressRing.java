/*
 * Shows progress as a pie-shaped slice of a ring bitmap over a track, growing clockwise from the
 * nine o'clock point, with an optional pulsing glow. loadTrack must come before setPosition, since
 * positions come from the front bitmap's size. setProgress sets a target angle that update
 * approaches at arcSpeed degrees per frame-ratio unit; reaching the maximum runs the arc to 359
 * degrees and then calls onEnd on the current game. The glow timer and frame are static, so all
 * rings share one animation state.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class ProgressRing {
	boolean sparkle;
	Bitmap trackBitmap;
	Bitmap frontBitmap;
	int left,top;
	int targetAngle;
	float sweepAngle;
	int centerX,centerY;
	static Path arcPath=new Path();
	static RectF arcBounds=new RectF();
	static float arcSpeed=150;
	public static Bitmap sparkBitmap;
	int maxProgress;
	Rect glowRect=new Rect();
	Paint glowPaint=new Paint();
	static float sparkTimer;
	static int sparkCount;
	static int sparkFrame;
	static int sparkSize;
	static float sparkAlpha;
	static boolean sparkActive;
	public static int glowRadius;
	public static void loadResources() {
		sparkBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.blind_ring_glow);
		glowRadius=sparkBitmap.getWidth()/2;
		alphaSteps[0]=0.9f;
		alphaSteps[1]=0.9f;
		alphaSteps[2]=0.9f;
		alphaSteps[3]=0.9f;
		alphaSteps[4]=0.8f;
		alphaSteps[5]=0.7f;
		alphaSteps[6]=0.6f;
		alphaSteps[7]=0.5f;
		alphaSteps[8]=0.4f;
		alphaSteps[9]=0;
		
		scaleSteps[0]=1f;
		scaleSteps[1]=1f;
		scaleSteps[2]=1f;
		scaleSteps[3]=1f;
		scaleSteps[4]=1f;
		scaleSteps[5]=1f;
		scaleSteps[6]=0.9f;
		scaleSteps[7]=0.8f;
		scaleSteps[8]=0.7f;
		scaleSteps[9]=0.5f;
		// Lowering every scale by 0.3 gives glow half-sizes from 0.7 down to 0.2 of glowRadius
		// over the ten frames.
		for(int i=0;i<scaleSteps.length;i++) scaleSteps[i]-=0.3f;
	}
	
	public static float[] alphaSteps=new float[10];
	public static float[] scaleSteps=new float[10];
	
	boolean completing;
	public void setPosition(int slot) {
		centerX=GameLayout.bubblePoints[slot].x;
		centerY=GameLayout.bubblePoints[slot].y;
		left=centerX-frontBitmap.getWidth()/2;
		top=centerY-frontBitmap.getHeight()/2;
		// The width is used for both sides, so the arc bounds are always square.
		arcBounds.set(left,top,left+frontBitmap.getWidth(),top+frontBitmap.getWidth());
	}
	public void draw(Canvas canvas) {
		canvas.drawBitmap(trackBitmap,left,top,null);
		
		arcPath.reset();
		arcPath.moveTo(centerX,centerY); 
		// Android measures 180 degrees from three o'clock, so the slice starts at the left edge
		// and sweeps clockwise.
		arcPath.arcTo(arcBounds,180,sweepAngle);
		arcPath.close();
		
		canvas.save();
		canvas.clipPath(arcPath);
		canvas.drawBitmap(frontBitmap,left,top,null);
		canvas.restore();
		// glowRect is first set on update's first glow step, so until 0.15 units pass it keeps its
		// earlier bounds.
		if(sparkle) canvas.drawBitmap(sparkBitmap,null,glowRect,glowPaint);
	}
	public void setSparkling(boolean value) {
		sparkle=value;
		// Only the first three glow cycles play the alert sound, and only when gameState is 1.
		sparkActive=value;
		sparkTimer=0;
		sparkCount=0;
		sparkFrame=0;
	}
	public void update() {
		
		if(sparkle) {
			sparkTimer+=GameLayout.frameRatio;
			if(sparkTimer>0.15f) {
				sparkTimer=0;
				// One step per 0.15 units walks through ten frames of scale and alpha, and then
				// the glow wraps around.
				sparkSize=(int)(scaleSteps[sparkFrame]*glowRadius);
				glowRect.set(centerX-sparkSize,centerY-sparkSize,centerX+sparkSize,centerY+sparkSize);
				sparkAlpha=alphaSteps[sparkFrame]*255;
				glowPaint.setAlpha((int)sparkAlpha);
				if(sparkFrame==0&&sparkActive) {
					if(GameLayout.gameState==1) SoundManager.playSound(SoundManager.puzzleAlertSound);
					
					sparkCount++;
					if(sparkCount>=3) sparkActive=false;
				}
				sparkFrame++;
				if(sparkFrame>=10) sparkFrame=0;
			}
		}
		if(!completing) {
			if(targetAngle!=sweepAngle) {
				if(targetAngle>sweepAngle) {
					// Moves by arcSpeed times the frame ratio without overshooting: a ratio of
					// 0.02 gives 3 degrees per update, so 0 to 90 takes 30 updates.
					float holdAngle=sweepAngle+arcSpeed*GameLayout.frameRatio;
					if(holdAngle<targetAngle) sweepAngle=holdAngle;  else sweepAngle=targetAngle;
				}else{
					float holdAngle=sweepAngle-arcSpeed*GameLayout.frameRatio;
					if(holdAngle>targetAngle) sweepAngle=holdAngle;  else sweepAngle=targetAngle;
				}
			}
		}else{
			float holdAngle=sweepAngle+arcSpeed*GameLayout.frameRatio;
			sweepAngle=(holdAngle>=359)?359:holdAngle;
			// The clamp makes this exact comparison reliable, and clearing completing first
			// ensures onEnd runs once.
			if(sweepAngle==359) {
				completing=false;
				MainActivity.currentGame.onEnd();
			}
		}
	}
	public void setMaxProgress(int maxProgress) {
		this.maxProgress=maxProgress;
	}
	public void loadTrack(boolean complete) {
		trackBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.game_loader_bg);
		if(complete) {
			frontBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.game_loader_complete);
		}else{
			frontBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.game_loader_front);
		}
	}
	public void reset() {
		sweepAngle=0;
		targetAngle=0;
		// A completion run still going (e.g. a restart from the menu) ends here, or it would call onEnd
		// in the new game.
		completing=false;
		if(sparkle) setSparkling(false);
	}
	public void setProgress(int progress) {
		
		// Reaching or passing a set maximum (above 0) starts the completion run.
		if(maxProgress>0&&progress>=maxProgress) completing=true;
		// With a maximum of 20, progress 5 targets 90 degrees; progress 20 gives 360, which is
		// held at 359 to match the completion stop.
		targetAngle=(int)((float)progress/maxProgress*360.0f);
		if(targetAngle>359) targetAngle=359;
	}
}
