/*
 * Drives the menu screens end to end. Each test starts a GameDriver, taps screen targets at their
 * centres through the touch path, and waits on the game's static fields until the loop thread has
 * acted. Game state lives in statics such as currentLevel, score and the touch flags, so tearDown
 * stops the driver and resets the level for the next test. The high-score tests end a round by
 * switching to screen 3 on the loop and answer the name dialog on the main looper. They then go
 * back to the game and stop the loop before setting up the next round.
 */
package com.game.bubbleshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Level select and high scores through the real screens, the loop and the touch path. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	/**
	 * Created by start and stopped in tearDown; it stays null in a test that never calls start,
	 * which tearDown checks for.
	 */
	GameDriver driver;
	MainActivity activity;

	@After
	public void tearDown() {
		if (driver != null) driver.stop();
		// currentLevel is static and the level-select test leaves it at 28, so it is reset here to
		// keep later tests from starting on that level.
		BubbleGameScene.currentLevel = 0;
	}

	void start() {
		driver = new GameDriver();
		activity = driver.activity;
	}

	/**
	 * Taps a target of the current screen: holds until the loop has seen the press, releases and
	 * waits until the loop has handled the release, however long a frame takes.
	 */
	void tap(int target) {
		Button2 button = activity.currentScreen.targets[target];
		// Taps the centre of the target's box: a button from x 100 to 200 and y 40 to 80 is tapped
		// at (150, 60).
		int x = (button.x + button.right) / 2, y = (button.y + button.bottom) / 2;
		// A press written while the loop clears touchDown is lost (the touch flags are not
		// synchronized, as in the game): press again.
		do {
			driver.touch(MotionEvent.ACTION_DOWN, x, y);
			driver.waitFor("press seen", () -> !GameBoard.touchDown);
		} while (button.hitTest(x, y) && !activity.currentScreen.hasTarget);
		driver.touch(MotionEvent.ACTION_UP, x, y);
		// Waiting for touchUp to clear means the release, and any screen change it triggers, has
		// been handled before the caller asserts.
		driver.waitFor("release handled", () -> !GameBoard.touchUp);
	}

	/**
	 * Checks both the page index and the page dots: decorations 1 to pageCount hold the dot
	 * bitmaps, and only the current page's dot uses highlight icon 1 while all the others use icon
	 * 0.
	 */
	void assertPage(LevelSelectScene levels, int page) {
		assertEquals(page, levels.currentPage);
		for (int i = 0; i < LevelSelectScene.pageCount; i++)
			assertSame("dot " + i, levels.tabHighlightIcons[i == page ? 1 : 0], levels.decorations[i + 1].bitmap);
	}

	@Test
	public void levelSelectPagesIgnoresLockedCellsAndStartsTheCellsLevel() {
		BubbleGameScene.currentLevel = 0;
		start();
		// Two stars are saved for level index 28; that cell is checked for them near the end of
		// the test.
		BubbleHelper.setLevelBest(BubbleGameScene.levelIds[28], 2);
		tap(1);
		driver.waitFor("level select", () -> activity.currentScreen instanceof LevelSelectScene);
		LevelSelectScene levels = activity.levelSelectScene;
		assertEquals(8, LevelSelectScene.pageCount);
		assertPage(levels, 0);
		// Target 25 is the previous-page button; on page 0 it leaves the page unchanged.
		tap(25);
		assertPage(levels, 0);

		// The saved limit (99 at least) is the last open level.
		for (int page = 1; page <= 4; page++) {
			// Target 26 is the next-page button.
			tap(26);
			assertPage(levels, page);
		}
		MultiBubble first = (MultiBubble) levels.targets[0];
		// Page 4 starts at index 100, which fits pages of 25 cells: 4 × 25 = 100.
		assertEquals(100, first.level);
		assertTrue(first.locked);
		// Tapping a locked cell starts nothing: no game is pending and the level stays at 0.
		tap(0);
		assertFalse(MainActivity.gamePending);
		assertEquals(0, BubbleGameScene.currentLevel);
		tap(25);
		// Page 3's last cell, target 24, is index 75 + 24 = 99, which the saved limit leaves open.
		assertFalse(((MultiBubble) levels.targets[24]).locked);

		// The last page holds levels 175-179 and the next button stops there.
		for (int i = 0; i < 5; i++) tap(26);
		// Seven pages past the first is 7 × 25 = 175, so only targets 0 to 4 hold real levels and
		// target 5 onward are disabled.
		assertPage(levels, 7);
		assertFalse(levels.targets[4].disabled);
		assertTrue(levels.targets[5].disabled);

		// Back to the menu; a level unlocked meanwhile is open when the screen shows again.
		tap(27);
		driver.waitFor("main menu", () -> activity.currentScreen instanceof MenuScene);
		// The limit is raised while the menu shows; the same LevelSelectScene object must pick it
		// up when it is shown again.
		BubbleHelper.setLevelLimit(175);
		tap(1);
		driver.waitFor("level select again", () -> activity.currentScreen == levels);
		assertFalse(first.locked);
		// Six previous-page taps from page 7 reach page 1, whose target 3 is index 25 + 3 = 28.
		for (int i = 0; i < 6; i++) tap(25);
		assertPage(levels, 1);
		MultiBubble cell = (MultiBubble) levels.targets[3];
		// It shows 29 (digits least significant first, 2 left of 9) and its 2 saved stars.
		assertEquals(28, cell.level);
		assertTrue(cell.itemCount == 2 && cell.digitIndices[0] == 9 && cell.digitIndices[1] == 2 && cell.itemX[1] < cell.itemX[0]);
		assertEquals(2, cell.filledCount);
		tap(3);
		// Tapping an open cell starts the level game in mode 1, with currentLevel set to the
		// cell's index.
		driver.waitFor("level 29", () -> MainActivity.currentGame instanceof BubbleGameScene && GameLayout.gameShowing);
		assertEquals(1, MainActivity.gameMode);
		assertEquals(28, BubbleGameScene.currentLevel);
	}

	/**
	 * The end of a round in the running game: screen 3 shown on the loop thread, as the game
	 * shows it; returns the name dialog it opened, or null.
	 */
	AlertDialog finish() {
		// Notes the latest dialog before the round ends, so that an unchanged latest dialog means
		// none was opened.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.setNextScreen(3);
		// The loop performs the pending switch to screen 3 once its thread runs.
		activity.view.startThread();
		driver.waitFor("high scores", () -> !GameLayout.gameShowing);
		assertSame(activity.highScoreView, activity.currentScreen);
		// Running the main looper lets the name dialog the activity posted there be shown.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == before ? null : dialog;
	}

	void enterName(AlertDialog dialog, String saved, String name) {
		// The dialog's view is the name field, pre-filled with the saved name.
		EditText field = (EditText) shadowOf(dialog).getView();
		assertEquals(saved, field.getText().toString());
		field.setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles again so the positive button's handling finishes before the test reads the tables.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void back() {
		tap(0);
		driver.waitFor("the game", () -> GameLayout.gameShowing);
		// Stopping the loop lets the test set the score without a frame running at the same time.
		activity.view.stopThread();
	}

	@Test
	public void highScoresAskForANameOnlyWhenTheResultRanks() {
		start();
		tap(0);
		driver.waitFor("mode 0", () -> MainActivity.currentGame instanceof BubbleShootScreen && GameLayout.gameShowing);
		activity.view.stopThread();

		// 95000 is inserted at index 1 of the classic table, pushing every lower entry down one
		// place.
		GameBoard.score = 95000;
		enterName(finish(), "", "Ann");
		HighScoreView scores = activity.highScoreView;
		assertEquals("Ann", scores.classicNames[1]);
		assertEquals(95000, scores.classicScores[1]);
		assertEquals("Spock", scores.classicNames[2]);
		assertEquals(20000, scores.classicScores[9]);
		// Back after a finished round restarts it.
		back();
		assertEquals(0, GameBoard.score);

		// The name is kept for next time; a tie with the tenth does not rank.
		GameBoard.score = 25000;
		// The dialog now offers the name saved by the previous entry.
		enterName(finish(), "Ann", "Ann");
		assertEquals("Ann", scores.classicNames[9]);
		back();
		GameBoard.score = 25000;
		// Another 25000 equals the tenth entry, so finish returns null.
		assertNull(finish());
		back();

		// A look from inside the game asks nothing and goes back without a restart.
		HighScoreView.backPending = true;
		GameBoard.score = 500000;
		assertNull(finish());
		back();
		assertFalse(HighScoreView.backPending);
		assertEquals(500000, GameBoard.score);

		activity.view.stopThread();
		// A new HighScoreView reads the tables back from storage, so these asserts show the
		// entries were saved.
		HighScoreView saved = new HighScoreView();
		assertEquals("Ann", saved.classicNames[1]);
		assertEquals("Ann", saved.classicNames[9]);
		assertEquals("Ann", BubbleHelper.getSavedName());
	}

	@Test
	public void highScoresOfTheTimedModeRankTheShortestTime() {
		start();
		tap(2);
		driver.waitFor("mode 2", () -> MainActivity.currentGame instanceof BubbleGame && GameLayout.gameShowing);
		activity.view.stopThread();

		// 3:10 comes second; a tie with the tenth does not rank.
		BubbleGame.playTime = ClockDisplay.combine(3, 10);
		enterName(finish(), "", "Bo");
		HighScoreView scores = activity.highScoreView;
		assertEquals("Bo", scores.fastNames[1]);
		assertEquals(ClockDisplay.combine(3, 10), scores.fastScores[1]);
		assertEquals("Spock", scores.fastNames[2]);
		back();
		// This time equals the tenth entry once Bo's time is in, so no dialog opens.
		BubbleGame.playTime = ClockDisplay.combine(5, 40);
		assertNull(finish());
		activity.view.stopThread();
		// Read back from storage as in the classic test.
		assertEquals("Bo", new HighScoreView().fastNames[1]);
	}
}
