/*
 * Shows and keeps two ten-entry score tables in SharedPreferences: mode 0 ranks the highest scores
 * first and mode 2 the lowest values first. MainActivity.gameMode picks the table that
 * checkHighScore, insertEntry and draw use. After a game, checkHighScore stores the score and, if
 * it qualifies, posts message 999 so the activity asks for a name. The dialog's listener then
 * calls insertEntry, which depends on that stored newScore. The single button returns to the game
 * through onStateChanged.
 */
package com.game.bubbleshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;

public class HighScoreView extends BaseScene{
	/**
	 * When set, the button returns to the game without calling onResume; onStateChanged clears it.
	 */
	public static boolean backPending = false;
	
	public static final int PAGE_HEADER = 0;
	
	static final int MAX_SCORE_ENTRIES = 10;
	
	/**
	 * Set by checkHighScore and read later by insertEntry, so the check must come first.
	 */
	int newScore;			//for validating the score
	String newName;
	
	Bitmap[] rowBitmaps = new Bitmap[1];
	String[] classicNames;
	int[] classicScores;
	String[] fastNames;
	int[] fastScores;
	Bitmap iconBitmap;
	int iconX;
	int iconY;
	
	int headerX;
	int bottomY;
	
	boolean newHighScore;
	
	Paint textPaint = new Paint();
	int[] rowY = new int[MAX_SCORE_ENTRIES];
	int rankX;
	int nameX;
	int scoreRightX;
	
	public HighScoreView(){
		//load the resources------------------------------------------------------------
		
		classicNames = new String[MAX_SCORE_ENTRIES];
		classicScores = new int[MAX_SCORE_ENTRIES];
		fastNames = new String[MAX_SCORE_ENTRIES];
		fastScores = new int[MAX_SCORE_ENTRIES];
		
		iconBitmap = GameLayout.loadScaledResource(R.drawable.heading_highscores);
		iconX = GameLayout.centerXInScreen(iconBitmap);
		if(GameLayout.screenHeight >= 400)iconY = GameLayout.statusBarHeight +
				GameLayout.scaleByBaseUnit(0.05f);	//maximize to fit the screen on taller devices
		else iconY = GameLayout.statusBarHeight + GameLayout.bubbleSpacing;		//maximize to fit the screen on short devices
		// This overrides both branches above, so iconY always equals statusBarHeight.
		iconY = GameLayout.statusBarHeight;		//overriding to be flush with the top
		
		rowBitmaps[PAGE_HEADER] = GameLayout.loadScaledResource(R.drawable.large_button_00);
		headerX = GameLayout.centerXInScreen(rowBitmaps[PAGE_HEADER]);
		// On taller screens the button's top sits one and a quarter button heights above the
		// bottom edge.
		if(GameLayout.screenHeight >= 400)	
			bottomY = GameLayout.screenHeight - rowBitmaps[PAGE_HEADER].getHeight() - rowBitmaps[PAGE_HEADER].getHeight()/4;
		else
			bottomY = GameLayout.screenHeight - GameLayout.bubbleSpacing/4 - rowBitmaps[PAGE_HEADER].getHeight();
		
		//extend the bubble array to include decorations
		targets = new FadingBubble[1];
		decorations = new Image[1];
		
		targets[PAGE_HEADER] = new FadingBubble();
		targets[PAGE_HEADER].setImages(rowBitmaps[PAGE_HEADER], rowBitmaps[PAGE_HEADER], headerX, bottomY);
		// Attached with state PAGE_HEADER (0), the only state onStateChanged handles.
		targets[PAGE_HEADER].attach(this, PAGE_HEADER);
		
		decorations[0] = new Image();
		decorations[0].setPosition(iconBitmap, iconX, iconY);
		hasDecorations = true;
		
		textPaint.setARGB(255,255,255,255);
		// The font scales with screen width against a 720-pixel base: 36 px at 720 and 54 px at
		// 1080.
		int fontSize = (int)(36.0 * GameLayout.screenWidth / 720.0);
		textPaint.setTextSize(fontSize);
		textPaint.setAntiAlias(true);
		
		rankX = (int)(1.5 * GameLayout.bubbleSize);
		nameX = rankX + (int)(1.5 * GameLayout.bubbleSize);
		scoreRightX = GameLayout.screenWidth - (int)(1.5 * GameLayout.bubbleSize);
		int scoreTop = iconY + iconBitmap.getHeight();
		// The room from the heading's bottom to the button's middle is cut into 21 slots, and rows
		// sit on every other slot. With scoreTop 200 and 630 pixels of room, spacing is 30 and
		// baselines run 260, 320 and so on up to 800.
		int scoreSpacing = (bottomY - rowBitmaps[PAGE_HEADER].getHeight()/2 - scoreTop) / (MAX_SCORE_ENTRIES * 2 + 1);
		for(int i=0; i<MAX_SCORE_ENTRIES; ++i){
			rowY[i] = scoreTop + scoreSpacing * 2 + i * scoreSpacing * 2;
		}
		
		loadEntries();
	}
	
	public void loadEntries(){
		// Defaults are written and committed before the flag is set, so the reads below find
		// stored keys; the fallback values apply only if a key is missing.
		if(BubbleHelper.getFlag("highscore_classic_exist") == false){
			resetDefaults(0);
			BubbleHelper.setFlag("highscore_classic_exist");
		}
		for(int i=0; i<MAX_SCORE_ENTRIES; ++i){
			classicNames[i] = BubbleHelper.prefs.getString("classic_name" + i, "Default" + i);
			classicScores[i] = BubbleHelper.prefs.getInt("classic_score" + i, 0);
		}
		
		if(BubbleHelper.getFlag("highscore_fast_exist") == false){
			resetDefaults(2);
			BubbleHelper.setFlag("highscore_fast_exist");
		}
		for(int i=0; i<MAX_SCORE_ENTRIES; ++i){
			fastNames[i] = BubbleHelper.prefs.getString("fast_name" + i, "Default" + i);
			fastScores[i] = BubbleHelper.prefs.getInt("fast_score" + i, 0);
		}
	}
	
	public void checkHighScore(int in){
		newScore = in;
		switch(MainActivity.gameMode){
		case 0:
			// The score must be strictly greater than the tenth entry, so a tie does not qualify.
			if(newScore > classicScores[MAX_SCORE_ENTRIES-1])
				newHighScore = true;
			else newHighScore = false;
			if(newHighScore == true){
				Message msg = Message.obtain();
				msg.what = 999;
				GameLayout.activity.handler.sendMessage(msg);
				// Message 999 reaches MessageHandler, which shows the name dialog. newHighScore is
				// cleared at once, so it holds the result only within this call.
				newHighScore = false;
			}
			break;
		case 2:
			// Mode 2 treats lower as better, so the score qualifies only when strictly below the
			// tenth entry; other modes do nothing.
			if(newScore < fastScores[MAX_SCORE_ENTRIES-1])
				newHighScore = true;
			else newHighScore = false;
			if(newHighScore == true){
				Message msg = Message.obtain();
				msg.what = 999;
				GameLayout.activity.handler.sendMessage(msg);
				newHighScore = false;
			}
			break;
		}
	}
	
	public void insertEntry(String NewName){
		newName = NewName;
		switch(MainActivity.gameMode){
		case 0:
			int classicIndex = MAX_SCORE_ENTRIES-1;
			// Walks up from slot 9, shifting each beaten entry one place down and staging it in
			// the editor; the old tenth entry is lost. With the defaults and newScore 55000, slots
			// 9 to 6 take the values from 8 to 5 and the new entry lands in slot 5. A tie stops
			// the walk, so it goes below. This relies on checkHighScore having qualified newScore.
			while(classicIndex > 0 && newScore > classicScores[classicIndex-1]){
				classicNames[classicIndex] = classicNames[classicIndex-1];
				classicScores[classicIndex] = classicScores[classicIndex-1];
				BubbleHelper.prefsEditor.putString("classic_name" + classicIndex, classicNames[classicIndex]);
				BubbleHelper.prefsEditor.putInt("classic_score" + classicIndex, classicScores[classicIndex]);
				classicIndex--;
			}
			classicScores[classicIndex] = newScore;
			classicNames[classicIndex] = newName;
			BubbleHelper.prefsEditor.putString("classic_name" + classicIndex, classicNames[classicIndex]);
			BubbleHelper.prefsEditor.putInt("classic_score" + classicIndex, classicScores[classicIndex]);
			// One commit writes every staged shift and the new entry together.
			BubbleHelper.prefsEditor.commit();
			break;
		case 2:
			int fastIndex = MAX_SCORE_ENTRIES-1;
			// The same insertion with the comparison reversed, since lower is better in this mode.
			while(fastIndex > 0 && newScore < fastScores[fastIndex-1]){
				fastNames[fastIndex] = fastNames[fastIndex-1];
				fastScores[fastIndex] = fastScores[fastIndex-1];
				BubbleHelper.prefsEditor.putString("fast_name" + fastIndex, fastNames[fastIndex]);
				BubbleHelper.prefsEditor.putInt("fast_score" + fastIndex, fastScores[fastIndex]);
				fastIndex--;
			}
			fastScores[fastIndex] = newScore;
			fastNames[fastIndex] = newName;
			BubbleHelper.prefsEditor.putString("fast_name" + fastIndex, fastNames[fastIndex]);
			BubbleHelper.prefsEditor.putInt("fast_score" + fastIndex, fastScores[fastIndex]);
			BubbleHelper.prefsEditor.commit();
			break;
		}
	}
	
	public void resetDefaults(int mode){
		switch(mode){
		case 0:
			classicNames[0] = "Kirk";
			classicNames[1] = "Spock";
			classicNames[2] = "Nero";
			classicNames[3] = "McCoy";
			classicNames[4] = "Scott";
			classicNames[5] = "Sulu";
			classicNames[6] = "Uhura";
			classicNames[7] = "Chekov";
			classicNames[8] = "Chapel";
			classicNames[9] = "Rand";
			classicScores[0] = 100000;
			classicScores[1] = 90000;
			classicScores[2] = 80000;
			classicScores[3] = 70000;
			classicScores[4] = 60000;
			classicScores[5] = 50000;
			classicScores[6] = 40000;
			classicScores[7] = 30000;
			classicScores[8] = 20000;
			classicScores[9] = 10000;
			for(int i=0; i<MAX_SCORE_ENTRIES; ++i){
				BubbleHelper.prefsEditor.putString("classic_name" + i, classicNames[i]);
				BubbleHelper.prefsEditor.putInt("classic_score" + i, classicScores[i]);
			}
			break;
		case 2:
			fastNames[0] = "Kirk";
			fastNames[1] = "Spock";
			fastNames[2] = "Nero";
			fastNames[3] = "McCoy";
			fastNames[4] = "Scott";
			fastNames[5] = "Sulu";
			fastNames[6] = "Uhura";
			fastNames[7] = "Chekov";
			fastNames[8] = "Chapel";
			fastNames[9] = "Rand";
			// Fast defaults are stored in the encoding that draw reads back with
			// ClockDisplay.getMinutes and getSeconds.
			fastScores[0] = ClockDisplay.combine(3, 0);
			fastScores[1] = ClockDisplay.combine(3, 20);
			fastScores[2] = ClockDisplay.combine(3, 40);
			fastScores[3] = ClockDisplay.combine(4, 0);
			fastScores[4] = ClockDisplay.combine(4, 20);
			fastScores[5] = ClockDisplay.combine(4, 40);
			fastScores[6] = ClockDisplay.combine(5, 0);
			fastScores[7] = ClockDisplay.combine(5, 20);
			fastScores[8] = ClockDisplay.combine(5, 40);
			fastScores[9] = ClockDisplay.combine(6, 0);
			for(int i=0; i<MAX_SCORE_ENTRIES; ++i){
				BubbleHelper.prefsEditor.putString("fast_name" + i, fastNames[i]);
				BubbleHelper.prefsEditor.putInt("fast_score" + i, fastScores[i]);
			}
			break;
		}
		// One commit covers whichever table was written; an unknown mode writes nothing but still
		// commits.
		BubbleHelper.prefsEditor.commit();
	}

	@Override
	public void onStateChanged(int newState) {
		switch(newState){
		case 0:
			// Both branches show the game again. Only when backPending is clear does
			// currentGame.onResume run, and that branch needs currentGame to be non-null.
			if(backPending){
				GameLayout.gameShowing = true;
				backPending = false;
			}
			else{
				MainActivity.currentGame.onResume();
				GameLayout.gameShowing = true;
			}
			break;
		}
	}
	
	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		int fontWidth;
		switch(MainActivity.gameMode){
		case 0:
			for(int i=0; i<MAX_SCORE_ENTRIES; ++i){
				canvas.drawText("" + (i+1), rankX, rowY[i], textPaint);
				canvas.drawText(classicNames[i], nameX, rowY[i], textPaint);
				fontWidth = (int)textPaint.measureText("" + classicScores[i]);
				// Each score is right-aligned by starting it at scoreRightX minus its measured
				// width.
				canvas.drawText("" + classicScores[i], scoreRightX - fontWidth, rowY[i], textPaint);
			}
			break;
		case 2:
			for(int i=0; i<MAX_SCORE_ENTRIES; ++i){
				canvas.drawText("" + (i+1), rankX, rowY[i], textPaint);
				canvas.drawText(fastNames[i], nameX, rowY[i], textPaint);
				int minutes = ClockDisplay.getMinutes(fastScores[i]);
				int secondsRaw = ClockDisplay.getSeconds(fastScores[i]);
				// secondsLeft is the ones digit and secondsRight the tens digit, printed tens
				// first, so 7 seconds after 3 minutes reads 3:07.
				int secondsLeft = secondsRaw%10;
				int secondsRight = secondsRaw/10;
				fontWidth = (int)textPaint.measureText(minutes + ":" + secondsRight + secondsLeft);
				canvas.drawText(minutes + ":" + secondsRight + secondsLeft, scoreRightX - fontWidth, rowY[i], textPaint);
			}
			break;
		}
	}

}
