/*
 * Main menu: a screen-sized background, a logo and three buttons attached with states 0, 1 and 2.
 * onStateChanged only sets flags and requests on the activity. The render loop in GameSurfaceView
 * acts on gamePending and on screen requests during its next pass, so nothing starts inside
 * onStateChanged itself.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Three buttons. States 0 and 2 set gamePending so the render loop calls startGame with that
 * pending value; state 1 opens screen 1.
 */
public class MenuScene extends BaseScene{
	
	Bitmap[] playBitmaps = new Bitmap[1];
	Bitmap[] scoresBitmaps = new Bitmap[1];
	Bitmap[] quitBitmaps = new Bitmap[1];
	Bitmap logoBitmap;
	
	int logoX;
	int logoY;
	int quitY;
	int quitX;
	int scoresX;
	int scoresY;
	int playX;
	int playY;
	
	public MenuScene(){
		//extend the bubble array to include decorations
		targets = new FadingBubble[3];
		decorations = new Image[1];
		hasDecorations = true;
		
		for(int i=0; i<targets.length; ++i) targets[i] = new FadingBubble();
		decorations[0] = new Image();
		
		//load the backdrop
		background = Bitmap.createScaledBitmap(GameLayout.loadResourceBitmap(R.drawable.bg_empty), GameLayout.screenWidth, GameLayout.screenHeight, true);
		
		//load the resources
		playBitmaps[0] = GameLayout.loadScaledResource(R.drawable.large_button_00);
		scoresBitmaps[0] = GameLayout.loadScaledResource(R.drawable.large_button_02);
		quitBitmaps[0] = GameLayout.loadScaledResource(R.drawable.large_button_01);
		logoBitmap = GameLayout.loadScaledResource(R.drawable.start_screen_logo);
		
		logoX = (GameLayout.screenWidth - logoBitmap.getWidth())/2;
		logoY = GameLayout.scaleByUsableHeight(0.1f);
		// Overrides the line above, so the logo sits flush under the status bar.
		logoY = GameLayout.statusBarHeight;
		// Vertical offsets are fractions of screen height: 10% for quit, 30% for scores and 22%
		// for play.
		quitY = GameLayout.bottomOffset(quitBitmaps[0], (int)(GameLayout.screenHeight*0.1));
		quitX = GameLayout.centerXInScreenAlt(quitBitmaps[0]);
		scoresX = GameLayout.identityOffset(playBitmaps[0], (int)(GameLayout.screenWidth*0.15));
		scoresY = GameLayout.bottomOffset(playBitmaps[0], (int)(GameLayout.screenHeight*0.3));
		playX = GameLayout.rightAlignOffset(scoresBitmaps[0], (int)(GameLayout.screenWidth*0.15));
		playY = GameLayout.bottomOffset(playBitmaps[0], (int)(GameLayout.screenHeight*0.22));
		
		decorations[0].setPosition(logoBitmap, logoX, logoY);
		// Each target's index equals the state passed to attach, so the cases in onStateChanged
		// follow button order: play, scores, quit.
		targets[0].setImages(playBitmaps[0], playBitmaps[0], playX, playY);
		targets[0].attach(this, 0);
		targets[1].setImages(scoresBitmaps[0], scoresBitmaps[0], scoresX, scoresY);
		targets[1].attach(this, 1);
		targets[2].setImages(quitBitmaps[0], quitBitmaps[0], quitX, quitY);
		targets[2].attach(this, 2);
	}

	/**
	 * update and draw only delegate to BaseScene.
	 */
	@Override
	public void update(){
		super.update();
	}
	
	@Override
	public void onStateChanged(int newState) {
		switch(newState){
		case 0:
			MainActivity.gamePending = true;
			GameLayout.activity.setPendingMode(0);
			break;
		case 1:
			GameLayout.activity.setPendingMode(1);
			// Clears gamePending so that an earlier start request does not fire alongside the
			// switch to screen 1.
			MainActivity.gamePending = false;
			GameLayout.activity.setNextScreen(1);
			break;
		case 2:
			MainActivity.gamePending = true;
			GameLayout.activity.setPendingMode(2);
			break;
		}
	}
	
	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
	}
}
