/*
 * A level grid with 25 cells per page, prev and next buttons, a menu button and a row of page
 * tabs. The constructor fixes every position. refreshCells then labels the 25 MultiBubble cells
 * for currentPage, locks each one against BubbleHelper.getLevelLimit, disables cells past
 * levelCount and highlights the current tab. targets 0 to 24 are cells and 25 to 27 the controls;
 * decorations 0 is the header and 1 to pageCount are tabs. Presses arrive in onStateChanged.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;

public class LevelSelectScene extends BaseScene {
	
	//bubble sprites 5x5
	Bitmap[] solvedIcons = new Bitmap[1];
	Bitmap[] lockedIcons = new Bitmap[1];
	Bitmap[] tabIcons = new Bitmap[2];
	Bitmap[] tabHighlightIcons = new Bitmap[2];
	Bitmap[] menuIcon = new Bitmap[1];
	Bitmap[] prevIcon = new Bitmap[1];
	Bitmap[] nextIcon = new Bitmap[1];
	
	Bitmap headerIcon;
	
	public static int buttonWidth;
	public static int buttonHeight;
	int headerX;
	int headerY;
	
	/**
	 * Static, so each new construction overwrites it for every instance.
	 */
	static int pageCount;
	
	int currentPage;
	
	int[] cellX = new int[25];
	int[] cellY = new int[25];
	int prevX;
	int nextX;
	int prevY;
	int nextY;
	int menuX;
	int bottomY;
	int tabY;
	int[] tabX;
	
	public LevelSelectScene(){
		// Ceiling division by 25, e.g. levelCount 60 gives 3 pages and 50 gives 2.
		pageCount = (GameLayout.levelCount-1)/25+1;
		
		//extend the bubble array to include pagination controls and back button
		targets = new FadingBubble[25+3];
		decorations = new Image[pageCount+1];
		tabX = new int[pageCount];
		
		for(int i=0; i<25; ++i) targets[i] = new MultiBubble();
		for(int i=25; i<targets.length; ++i) targets[i] = new FadingBubble();
		
		for(int i=0; i<decorations.length; ++i) decorations[i] = new Image();
		hasDecorations = true;
		
		//load the resources
		headerIcon = GameLayout.loadScaledResource(R.drawable.banner_level_select);
		headerX = GameLayout.centerXInScreen(headerIcon);
		if(GameLayout.screenHeight >= 400)headerY = GameLayout.scaleByUsableHeight(0.08f);	//maximize to fit the screen on taller devices
		else headerY = GameLayout.scaleByUsableHeight(0.08f);		//maximize to fit the screen on short devices
		// Overrides the assignment above, so the header sits flush under the status bar.
		headerY = GameLayout.statusBarHeight;
		prevIcon[0] = GameLayout.loadScaledResource(R.drawable.pagi_button_prev);
		nextIcon[0] = GameLayout.loadScaledResource(R.drawable.pagi_button_next);
		menuIcon[0] = GameLayout.loadScaledResource(R.drawable.small_button_menu);
		solvedIcons[0] = GameLayout.loadScaledBitmap(R.drawable.bubbles_numbers_sheet, 1f, 0.8f);
		buttonWidth = solvedIcons[0].getWidth();
		buttonHeight = solvedIcons[0].getHeight();
		lockedIcons[0] = GameLayout.loadScaledBitmap(R.drawable.bubbles_numbers_locked, 1f, 0.8f);
		tabHighlightIcons[0] = GameLayout.loadScaledResource(R.drawable.pagi_icon_inactive);
		tabHighlightIcons[1] = GameLayout.loadScaledResource(R.drawable.pagi_icon_active);
		
		prevX = GameLayout.scaleByUsableHeight(0.05f);
		nextX = GameLayout.screenWidth - prevX - prevIcon[0].getWidth();
		prevY = GameLayout.scaleByBaseUnit(0.95f);
		nextY = prevY;
		menuX = GameLayout.centerXInScreen(menuIcon[0]);
		
		if(GameLayout.screenHeight >= 400)bottomY = GameLayout.scaleByBaseUnit(0.94f);	//maximize to fit the screen on taller devices
		else bottomY = GameLayout.scaleByBaseUnit(0.94f);		//maximize to fit the screen on short devices
		tabY = bottomY-GameLayout.scaleByUsableHeight(0.1f);
		final int tabSpacing = GameLayout.bubbleSize/3;
		// Centers the tab row. For example, width 720, a 30-pixel icon, bubbleSize 60 (spacing 20)
		// and three pages give (720-90-40)/2 = 295, so tabs sit at 295, 345 and 395.
		final int tabRowX = (GameLayout.screenWidth - pageCount * tabHighlightIcons[0].getWidth() - (pageCount-1)*tabSpacing)/2;
		for(int i=0; i<pageCount; ++i){
			tabX[i] = tabRowX + i*(tabHighlightIcons[0].getWidth()+tabSpacing);
		}
		
		//set up the cells
		int widthSpacing;
		int heightSpacing;
		int availableHeight;
		int xOffset = 0;
		int yOffset;
		widthSpacing = solvedIcons[0].getWidth(); heightSpacing = prevIcon[0].getHeight();
		// xOffset briefly carries the header's bottom into yOffset and is then reset; the spacing
		// values set just above are recomputed below.
		xOffset += headerY + headerIcon.getHeight();
		yOffset = xOffset;
		xOffset = 0;
		
		// Free width is split into ten gaps: three on the left, four between columns and three on
		// the right. Width 720 with 100-pixel cells gives 22-pixel gaps and a 66-pixel margin on
		// each side.
		widthSpacing = (GameLayout.screenWidth - 5 * solvedIcons[0].getWidth())/10;
		availableHeight = tabY - yOffset;
		// Rows use the prev button's height as their height, with six equal gaps between the
		// header's bottom and the tab row, one of them above the first row.
		heightSpacing = (availableHeight - 5 * prevIcon[0].getHeight())/6;
		xOffset = xOffset + 3*widthSpacing;
		yOffset = yOffset + 1*heightSpacing;
		for(int i=0; i<25; ++i){
			int row = i/5;
			int column = i%5;
			cellX[i] = xOffset+column*(widthSpacing+solvedIcons[0].getWidth());
			cellY[i] = yOffset+row*(heightSpacing+prevIcon[0].getHeight());
		}
		
		//place the cells
		for(int i=0; i<25; ++i){
			targets[i].setImages(solvedIcons[0], lockedIcons[0], cellX[i], cellY[i]);
			targets[i].setOverlayImage(lockedIcons[0]);
			targets[i].attach(this, i);
		}
		
		//place the pagination controls and back button
		targets[25+0].setImages(prevIcon[0], prevIcon[0], prevX, prevY);
		// Codes 1000-1002 lie outside 0-24; any other state reaches the default branch and goes to
		// selectLevel.
		targets[25+0].attach(this, 1001);
		
		targets[25+1].setImages(nextIcon[0], nextIcon[0], nextX, nextY);
		targets[25+1].attach(this, 1002);
		
		targets[25+2].setImages(menuIcon[0], menuIcon[0], menuX, bottomY);
		targets[25+2].attach(this, 1000);
		
		//place the header
		decorations[0].setPosition(headerIcon, headerX, headerY);
		
		// Opens on the page that holds currentLevel; for example, level 37 gives page 1.
		setPage(BubbleGameScene.currentLevel/25);
		refreshCells();
	}
	
	public void refreshCells(){
		// Levels up to and including levelLimit are unlocked; cells at or past levelCount on the
		// last page are disabled.
		int levelLimit = BubbleHelper.getLevelLimit();
		for(int i=0; i<25; ++i){
			int actualLevel = currentPage*25+i;
			MultiBubble bubble = (MultiBubble)targets[i];
			if(actualLevel < GameLayout.levelCount){		//filled cell
				if(actualLevel <= levelLimit){
					bubble.setImage(solvedIcons[0]);
					bubble.setLocked(false);
				}
				else{
					bubble.setImage(lockedIcons[0]);
					bubble.setLocked(true);
				}
				bubble.setLevel(actualLevel);
				bubble.setState(actualLevel);
				bubble.setDisabled(false);
			}
			else{	//empty cell
				bubble.setDisabled(true);
			}
		}
		
		for(int i=0; i<tabX.length; ++i){
			// The current page's tab gets the active icon (index 1) and the others the inactive
			// one.
			if(i!=currentPage)
				decorations[i+1].setPosition(tabHighlightIcons[0], tabX[i], tabY);
			else
				decorations[i+1].setPosition(tabHighlightIcons[1], tabX[i], tabY);
		}
	}
	
	public void setPage(int pageNumber){
		currentPage = pageNumber;
	}
	
	@Override
	public void onStateChanged(int newState) {
		switch(newState){
		case 1001:
			// Prev stops at page 0 and calls setVisible only when the page changed. Next stops at
			// the last page, (levelCount-1)/25, but always calls setVisible.
			if(currentPage > 0){
				--currentPage;
				refreshCells();
				setVisible(true);
			}
			break;
		case 1002:
			if(currentPage < (GameLayout.levelCount-1)/25)
			{
				++currentPage;
				refreshCells();
			}
			setVisible(true);
			break;
		case 1000:
			GameLayout.activity.setNextScreen(0);
			break;
		default:
			// Other states are the level numbers that refreshCells gave the cells through
			// setState.
			GameLayout.activity.selectLevel(newState);
			break;
		}
	}
}
