/*
 * A sprite shaken by small random offsets. initOffsets fills the shared 10x10 offset tables and
 * must run before activate, which picks a random row and a life of 25 to 35 cycles. Each advance
 * steps through that row's ten offsets, and each full cycle counts one life down until active2
 * clears.
 */
package com.game.bubbleshoot;

public class JitterSprite extends AnimatedSprite {
	public int drawX;
	public int drawY;
	public static int[][] offsetX;
	public static int[][] offsetY;
	public int lifeFrames;	//random life
	public int row;
	public int frameIndex;
	public boolean active2=false;	//this separates animation activation from bubble activation
	
	float elapsed;
	static float frameTime = 0.03f;
	
	public static void initOffsets(){
		offsetX = new int[10][10];
		offsetY = new int[10][10];
		
		int rawOffset = GameLayout.bubbleSize/18;
		if(rawOffset <= 0)rawOffset = 1;	//avoid a 0 offset
		rawOffset *= 2;
		for(int y=0; y<10; ++y){
			for(int x=0; x<10; ++x){
				// Gives rawOffset/2 minus 0 to rawOffset-1 for a nonnegative random; for example,
				// bubbleSize 72 makes rawOffset 8 and offsets from -3 to 4.
				offsetX[y][x] = rawOffset/2 - BubbleHelper.nextPositiveRandom() % rawOffset;
				offsetY[y][x] = rawOffset/2 - BubbleHelper.nextPositiveRandom() % rawOffset;
			}
		}
	}
	
	public void deactivate(){
		active = false;
		overlayIndex = 7;
		active2 = false;
	}
	
	public void activate(){
		active2 = true;
		lifeFrames = 25+(BubbleHelper.nextPositiveRandom()%11);
		row = BubbleHelper.nextPositiveRandom()%10;
		elapsed = 0.0f;
		frameIndex = 0;
		drawX = offsetX[row][0];
		drawY = offsetY[row][0];
	}
	
	public void advance(){
		elapsed += GameLayout.frameRatio;
		if(elapsed > frameTime){
			++frameIndex;
			if(frameIndex >= 10){
				frameIndex = 0;
				--lifeFrames;
				if(lifeFrames <= 0){
					active2 = false;
				}
			}
			// Time left over past frameTime is dropped, not carried into the next step.
			elapsed = 0.0f;
			drawX = offsetX[row][frameIndex];
			drawY = offsetY[row][frameIndex];
		}
	}
}
