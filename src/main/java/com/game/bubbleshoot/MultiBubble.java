/*
 * Draws a level-select button with its 1-based level number in digit sprites and three score icons
 * under it. loadDigits must run once before setLevel, which needs x, y and right already set.
 * Locked buttons show only the background.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class MultiBubble extends FadingBubble {
	static int itemWidth;
	static int itemHeight;
	static Bitmap[] digitBitmaps=new Bitmap[10];
	static int[] itemSpacing=new int[10];
	static DigitLayout layout=new DigitLayout();
	
	int[] digitIndices;
	int[] itemX;
	int baseY;
	
	int[] iconX=new int[3];
	int labelY;
	
	public static int maxItems = 3;
	
	int itemCount;
	int level;
	int filledCount;
	public static void loadDigits() {
		// All ten digits are rescaled to the size of digit 0, and each advances by 80% of that
		// width, so digits sit closer than their full bitmaps.
		layout.loadSprites(GameLayout.bubbleFrameBitmap,digitBitmaps,10);
		int scaledWidth=digitBitmaps[0].getWidth();
		int scaledHeight=digitBitmaps[0].getHeight();
		for(int i=0;i<digitBitmaps.length;i++) {
			digitBitmaps[i]=Bitmap.createScaledBitmap(digitBitmaps[i],scaledWidth,scaledHeight, true);

		}
		itemWidth=(int)(0.8*(digitBitmaps[0].getWidth()));
		itemHeight=digitBitmaps[0].getHeight();
		for(int i=0;i<itemSpacing.length;i++) itemSpacing[i]=itemWidth;
		layout.setWidths(itemSpacing,10);
	}
	@Override
	public void draw(Canvas canvas) {
		if(disabled) return;
		canvas.drawBitmap(image,x,y,null);
		if(locked) return;
		for(int i=0;i<itemCount;i++) {
			// Digits are centered vertically within the scene's button height.
			canvas.drawBitmap(digitBitmaps[digitIndices[i]],itemX[i],baseY+(LevelSelectScene.buttonHeight-itemHeight)/2,null);
		}
		for(int i=0;i<filledCount;i++) {
			canvas.drawBitmap(GameLayout.glowBitmaps[0],iconX[i],labelY,null);
		}
		// The icons from filledCount up to the third use the second glow bitmap.
		for(int i=filledCount;i<3;i++) {
			canvas.drawBitmap(GameLayout.glowBitmaps[1],iconX[i],labelY,null);
		}
	}
	public MultiBubble() {
		
		// Arrays are sized from maxItems at construction, so changing it later leaves existing
		// buttons unchanged.
		itemX=new int[maxItems];
		digitIndices=new int[maxItems];
	}
	public void setLevel(int l) {
		this.level=l;
		// level is 0-based, so level 0 shows "1".
		itemCount=layout.layout(level+1,itemX,digitIndices);
		baseY=y;
		int total=layout.getTotal();

		int offset1=(int)(0.25*itemWidth);
		int edge1=x;
		int edge2=right-total;
		int quarter=((edge2-edge1)/2);
		// Centers the digit run between x and right, then shifts left by a quarter digit: with x
		// 100, right 300, total 60 and itemWidth 40, digits move by 70 + 100 - 10 = 160.
		int localOffset=quarter+edge1-offset1;
		for(int i=0;i<itemCount;i++) {
			itemX[i]+=localOffset;
		}
		labelY=baseY+LevelSelectScene.buttonHeight;
		
		int iconGap=0;
		int iconWidth=GameLayout.glowBitmaps[0].getWidth();
		// The middle icon is centered on the button and the outer two touch it, since the gap is
		// 0.
		iconX[1]=x+(right-x)/2-iconWidth/2;
		iconX[0]=iconX[1]-iconGap-iconWidth;
		iconX[2]=iconX[1]+iconWidth+iconGap;
		
		updateFilled();
	}
	@Override
	public void setDisabled(boolean value) {
		disabled=value;
	}
	public void updateFilled() {
		filledCount=BubbleHelper.getLevelBest(BubbleGameScene.levelIds[level]);
	}
	
	
}
