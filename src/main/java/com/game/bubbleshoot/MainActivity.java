/*
 * Sets up layout, graphics, sounds and the saved player name, shows the menu and installs the
 * surface view, whose loop thread runs only between onResume and onPause. Screen and game changes
 * are requested through flags such as screenPending and gamePending, and showScreen and startGame
 * then swap what the loop draws and set GameLayout.gameShowing to match. The name and unlock
 * dialogs hand their buttons to listener objects that receive this activity.
 */
package com.game.bubbleshoot;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Screens 0 (menu), 1 (level select) and 3 (high scores) and the games of modes 0, 1 and 2 are
 * switched on GameSurfaceView's loop thread; only the dialogs run on the UI thread.
 */
public class MainActivity extends Activity {

	/**
	 * Mode of the last startGame call; showScreen(3) reads it to choose between play time and
	 * score.
	 */
	static int gameMode;
	static GameBoard currentGame;
	static boolean screenPending;
	static boolean gamePending;
	static int pendingMode;
	static String enteredName;
	static String playerName;
	static View tracker;

	BaseScene currentScreen;
	int nextScreen;
	MessageHandler handler;
	AdManager adManager;
	GameSurfaceView view;
	MenuScene menuScene;
	LevelSelectScene levelSelectScene;
	HighScoreView highScoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MessageHandler(this);
		adManager = new AdManager();
		tracker = new View(this);
		GameLayout.initWithActivity(this);
		GameBoard.initGraphics();
		SoundManager.loadSounds(this);
		playerName = BubbleHelper.getSavedName();
		// The menu becomes current before the view is created, so the loop's first frame already
		// has a screen to draw.
		showScreen(0);
		view = new GameSurfaceView(this, this);
		setContentView(view);
		new AppRater(this).onAppLaunched(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.startThread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.stopThread();
	}

	/**
	 * Each screen is built on first use and reused after that, and level select refreshes its
	 * cells on later visits. Values other than 0, 1 and 3 leave currentScreen as it was.
	 */
	void showScreen(int screen) {
		switch (screen) {
		case 0:
			if (menuScene == null) menuScene = new MenuScene();
			currentScreen = menuScene;
			break;
		case 1:
			if (levelSelectScene == null) levelSelectScene = new LevelSelectScene();
			else levelSelectScene.refreshCells();
			currentScreen = levelSelectScene;
			break;
		case 3:
			if (highScoreView == null) highScoreView = new HighScoreView();
			if (!HighScoreView.backPending)
				highScoreView.checkHighScore(gameMode == 2 ? (int) BubbleGame.playTime : GameBoard.score);
			currentScreen = highScoreView;
			break;
		}
		currentScreen.setVisible(true);
		GameLayout.gameShowing = false;
	}

	void setNextScreen(int screen) {
		// Only records the request; the switch happens once screenPending is seen.
		nextScreen = screen;
		screenPending = true;
	}

	void setPendingMode(int value) {
		pendingMode = value;
	}

	void selectLevel(int level) {
		// The level is stored before gamePending is raised, so the pending start reads the new
		// level.
		BubbleGameScene.currentLevel = level;
		gamePending = true;
	}

	void startGame(int mode) {
		gameMode = mode;
		// Mode 0 builds a BubbleShootScreen, mode 1 a BubbleGameScene and any other value a
		// BubbleGame. Every call makes a new board.
		currentGame = mode == 0 ? new BubbleShootScreen() : mode == 1 ? new BubbleGameScene() : new BubbleGame();
		currentGame.initAll();
		GameLayout.gameShowing = true;
		currentGame.onResume();
	}

	void showNameDialog() {
		// The name is reread from storage each time, so the field opens on the saved value. The OK
		// listener is given the field so it can read what was typed.
		playerName = BubbleHelper.getSavedName();
		EditText field = new EditText(this);
		field.setText(playerName);
		new AlertDialog.Builder(this).setView(field)
				.setPositiveButton(android.R.string.ok, new NameInputListener(this, field))
				.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this)).show();
	}

	void showUnlockDialog() {
		new AlertDialog.Builder(this)
				.setPositiveButton(android.R.string.ok, new ReplayDialogListener(this))
				.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this)).show();
	}
}
