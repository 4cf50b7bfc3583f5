/*
 * Shows a power-up effect centered on a bubble slot that pulses, blinks near its end and then
 * clears its power flag in the current game. The caller picks the bitmaps with setType, positions
 * them with placeAt, then calls start and update once per frame, with draw between updates. update
 * counts lifeTime down by the frame ratio, swings alpha up and down while time remains, then
 * switches to hard blinking for the last four units. The overlay paint is static, so every
 * instance's update writes the same alpha.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class FlashEffect {
	public static Paint paint = new Paint();
	Bitmap idleBitmap,activeBitmap,overlayBitmap;
	int drawX,drawY;
	int type;
	boolean finished;
	int alpha;
	boolean fadingIn;
	float pulseTimer;
	float lifeTime,lifeDuration;
	boolean active;
	int pointX,pointY;
	public static int fadeSpeed=150;
	public void reset() {
		lifeTime=0;
		active=false;
		finished=false;
	}
	/**
	 * Set type of effect (0, 1, 2 or 4).
	 */
	public void setType(int type) {
		// Every listed type gets three bitmaps and a life of 25; any other value only stores type
		// and keeps the bitmaps from an earlier call.
		this.type=type;
		switch(type) {
			case 0: 
				idleBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.fx_lightning_0);
				activeBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.fx_lightning_2);
				overlayBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.fx_lightning_1);
				lifeDuration=25;
			break;
			case 1:
				idleBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.fx_color_bubble_0);
				activeBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.fx_color_bubble_2);
				overlayBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.fx_color_bubble_1);
				lifeDuration=25;
			break;
			case 2:
				idleBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.fx_fireball_0);
				activeBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.fx_fireball_2);
				overlayBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.fx_fireball_1);
				lifeDuration=25;
			break;
			
			case 4:
				idleBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.fx_ice_bubble_0);
				activeBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.fx_ice_bubble_2);
				overlayBitmap=GameLayout.loadLayoutScaledBitmap(R.drawable.fx_ice_bubble_1);
				lifeDuration=25;
			break;
		}
	}
	
	/**
	 * Draw effect.
	 */
	public void draw(Canvas canvas) {
		if(active) {
			canvas.drawBitmap(activeBitmap,drawX,drawY,null);
			canvas.drawBitmap(overlayBitmap,drawX,drawY,paint);
		}else{
			canvas.drawBitmap(idleBitmap,drawX,drawY,null);
		}
	}
	/**
	 * Update effect.
	 */
	public void update() {

		// Runs on every call, whether or not the effect is active.
		lifeTime-=GameLayout.frameRatio;
		if(!finished) {
			if(fadingIn) {
				// alpha is an int, so the compound assignment truncates: with fadeSpeed 150 and a
				// frame ratio of 0.1 it moves 15 per call, so a start at 255 needs seven calls to
				// pass 350 before it turns down towards 78.
				if(alpha<350) alpha+=fadeSpeed*GameLayout.frameRatio; else fadingIn=false;
			}else{
				if(alpha>78) alpha-=fadeSpeed*GameLayout.frameRatio; else fadingIn=true;
			}
			// The last four units of life switch from smooth pulsing to blinking.
			if(lifeTime<4) {
				finished=true;
				fadingIn=true;
				pulseTimer=0;
			}
		}else{
			pulseTimer+=GameLayout.frameRatio;
			// Every 0.30 units alpha flips between 255 and 60, so the blinking stage spans about
			// thirteen flips; finish is only checked on a flip, so it can run up to 0.30 units
			// after lifeTime drops below zero.
			if(pulseTimer>0.30) {
				if(fadingIn) {
					alpha=255;
					fadingIn=false;
				}else{
					alpha=60;
					fadingIn=true;
				}
				if(lifeTime<0) finish();
				// Subtracting the period instead of zeroing keeps the leftover time, so flips
				// don't drift on uneven frames.
				pulseTimer-=0.30;
			}
		}
		// Values from 256 to 350 are held at 255, keeping the overlay fully opaque at the top of
		// each swing.
		if(alpha<=255) paint.setAlpha(alpha);
		else paint.setAlpha(255);
	}
	/**
	 * Place effect centered on the given bubble point.
	 */
	public void placeAt(int index) {
		pointX=GameLayout.bubblePoints[index].x;
		pointY=GameLayout.bubblePoints[index].y;
		// Centers using the idle bitmap's size, so setType must come first; the active and overlay
		// bitmaps are drawn from the same corner.
		drawX=pointX-idleBitmap.getWidth()/2;
		drawY=pointY-idleBitmap.getHeight()/2;
		
	}
	/**
	 * Finish effect and notify the current game.
	 */
	public void finish() {
		active=false;
		MainActivity.currentGame.clearPowerFlag(type);
	}
	/**
	 * Start the effect.
	 */
	public void start() {
		SoundManager.playSound(SoundManager.bonusSound);
		active=true;
		fadingIn=true;
		finished=false;
		alpha=255;
		
		lifeTime=lifeDuration;
	}
}
