/*
 * Plays modes 0 and 2 and the pause menu through the running loop. The test stops the loop thread
 * whenever it edits the board, so no frame sees a half-made change, and restarts it to let play go
 * on. start taps a main-menu target and waits for a new game with its targets set. landing and
 * above then rig the cells where a straight-up shot settles. Each test waits on the game's own
 * fields (combo count, flags, current screen) for the outcome. The board, the score and the rails
 * are statics shared with the loop thread.
 */
package com.game.bubbleshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Modes 0 and 2 and the pause menu, played from the main menu through the real loop. */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {
	/**
	 * Kept across start calls, so the pause-menu test plays both modes in one activity and loop.
	 */
	GameDriver driver;

	@After
	public void tearDown() {
		if (driver != null) driver.stop();
	}

	GameBoard start(int menuTarget) {
		if (driver == null) driver = new GameDriver();
		// The game before the tap; waiting for a different object that has its targets set avoids
		// returning the old game or one still being built.
		GameBoard old = MainActivity.currentGame;
		driver.tap(driver.activity.currentScreen.targets[menuTarget]);
		driver.waitFor("the game", () -> GameLayout.gameShowing && MainActivity.currentGame != old
				&& MainActivity.currentGame.targets != null);
		sync();
		return MainActivity.currentGame;
	}

	void shootStraightUp() {
		// Aims from the shooter's centre straight up at mid-screen.
		driver.tap(GameLayout.shooterCenterX, GameLayout.screenHeight / 2);
	}

	/** Lets the frame in progress finish and what the loop wrote be read. */
	void sync() {
		driver.activity.view.stopThread();
		// Restarted at once, so callers can keep waiting on the loop after reading its fields.
		driver.activity.view.startThread();
	}

	/** The cell a shot straight up lands in, below the lowest row. */
	static Point landing(GameBoard g) {
		Point cell = new Point();
		// Touches one bubbleSpacing below the current lowest row's offset, directly above the
		// shooter; findTouchedCell writes the row into x and the column into y, as
		// cellGrid[cell.x][cell.y] is indexed elsewhere.
		g.findTouchedCell(GameLayout.shooterCenterX, g.rowOffsets[GameBoard.currentRow] + GameLayout.bubbleSpacing, cell);
		return cell;
	}

	/** Sets the i-th neighbour above the cell (i 0 or 1) to the colour. */
	static void above(GameBoard g, Point cell, int i, int color) {
		// Odd and even rows are staggered, so the column steps to the two cells above depend on
		// the parity of the landing row.
		int[] columnSteps = GameBoard.isOddRow(cell.x) ? g.oddRowDY : g.evenRowDY;
		JitterSprite gem = GameBoard.cellGrid[GameBoard.nextRow(cell.x)][cell.y + columnSteps[i]];
		// Deactivates, recolours, then activates, so the cell ends active in the new colour
		// whatever its state was before.
		gem.deactivate();
		gem.setImageIndex(color);
		gem.setActive(true);
	}

	static void load(Bubble rail, int color) {
		rail.setImageIndex(color);
		// Overlay 7 is the one the mode-0 tests set for an ordinary shot, one that does not push
		// the rows back.
		rail.setOverlayIndex(7);
	}

	/** Answers the high-score name dialog. */
	void enterName(String name) {
		// The dialog appears on the main thread some time after the loop switches screens, so the
		// test waits for it.
		driver.waitFor("the name dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean onHighScores() {
		return driver.activity.currentScreen instanceof HighScoreView && !GameLayout.gameShowing;
	}

	@Test
	public void mode0ShotCompletingAGroupOfThreePopsItAndScores() {
		BubbleShootScreen game = (BubbleShootScreen) start(0);
		// Waits until the opening drop leaves the lowest row at half the drop distance, so the
		// landing cell no longer moves.
		driver.waitFor("the opening drop", () -> game.rowOffsets[GameBoard.currentRow] == GameLayout.dropDistance / 2);
		driver.activity.view.stopThread();
		Point cell = pairAboveLanding(game);
		GameBoard.rightRail.setOverlayIndex(7);
		driver.activity.view.startThread();

		shootStraightUp();
		// comboCount becomes 1 after the first group pops.
		driver.waitFor("the pop", () -> game.comboCount == 1);
		sync();
		// Three gems at 20 points each.
		assertEquals(3 * 20, GameBoard.score);
		assertFalse(GameBoard.cellGrid[cell.x][cell.y].active);
		assertEquals(1, GameLayout.gameState);
	}

	/** Recolours the board around the landing cell so that a shot of colour 3 pops a group of three. */
	static Point pairAboveLanding(BubbleShootScreen game) {
		// Recolours every colour-3 gem first, so the rigged pair and the shot are the only 3s and
		// the pop is exactly three gems.
		for (JitterSprite[] row : GameBoard.cellGrid)
			for (JitterSprite gem : row)
				if (gem.imageIndex == 3) gem.setImageIndex(1);
		Point cell = landing(game);
		above(game, cell, 0, 3);
		above(game, cell, 1, 3);
		GameBoard.rightRail.setImageIndex(3);
		game.rowDropTimer = -100; // no bonus jitter on the pair meanwhile
		return cell;
	}

	@Test
	public void mode0ComboFillsTheRingAndPowerUpsWork() {
		BubbleShootScreen game = (BubbleShootScreen) start(0);
		driver.waitFor("the opening drop", () -> game.rowOffsets[GameBoard.currentRow] == GameLayout.dropDistance / 2);
		driver.activity.view.stopThread();
		pairAboveLanding(game);
		GameBoard.rightRail.setOverlayIndex(0); // a bomb
		// Eight combos already, so this pop is the ninth, which fills the ring and starts the
		// count again.
		game.comboCount = 8;
		driver.activity.view.startThread();

		shootStraightUp();
		driver.waitFor("the ninth combo, which starts the count again", () -> game.comboCount == 0);
		sync();
		// Three gems × 20 doubled on the ninth combo gives 120, plus 10 for each of 8 − 2 = 6
		// combos gives 60, so 180 in all.
		assertEquals(3 * 20 * 2 + (8 - 2) * 10, GameBoard.score);
		assertTrue(game.powerBomb && game.bombPower.active);
		// The full ring loads a bubble with overlay 3 onto the right rail.
		driver.waitFor("the full ring's bubble", () -> GameBoard.rightRail.overlayIndex == 3);

		driver.activity.view.stopThread();
		Point cell = pairAboveLanding(game);
		int row = GameBoard.nextRow(cell.x);
		int before = game.rowOffsets[row];
		driver.activity.view.startThread();
		shootStraightUp();
		// The overlay-3 bubble pushes the rows back by at least five bubble spacings from their
		// earlier offset.
		driver.waitFor("the rows pushed back", () -> game.rowOffsets[row] <= before - 5 * GameLayout.bubbleSpacing);
		sync();
		// The bomb doubles this pop as well: 180 + 3 × 20 × 2 = 300.
		assertEquals(180 + 3 * 20 * 2, GameBoard.score); // doubled by the bomb
	}

	@Test
	public void mode2ClearedBoardReachesHighScoresWithItsTime() {
		BubbleGame game = (BubbleGame) start(2);
		// The opening scroll ends when the centre of the lowest row sits at bubbleRowTopYAlt.
		driver.waitFor("the opening scroll", () -> game.rowOffsets[GameBoard.currentRow] + GameLayout.bubbleHalfHeight
				== GameLayout.bubbleRowTopYAlt);
		driver.activity.view.stopThread();
		// One gem left in the top row; two shots of its colour clear it.
		GameBoard.resetCells();
		// Only the last row is in play, so after resetCells the single rigged gem is the whole
		// board.
		GameBoard.currentRow = GameBoard.lastRow = GameBoard.rowCount - 1;
		game.layoutRowOffsets();
		Point cell = landing(game);
		above(game, cell, 0, 2);
		// Both rails carry colour 2, so both shots match the gem.
		load(GameBoard.rightRail, 2);
		load(GameBoard.leftRail, 2);
		driver.activity.view.startThread();

		shootStraightUp();
		// After the first shot two gems touch, too few to pop, and the shooter is ready again.
		driver.waitFor("the first shot", () -> GameBoard.cellGrid[cell.x][cell.y].active && game.canShoot);
		// Waits over a second so the recorded play time is at least 1.
		GameDriver.pause(1100);
		shootStraightUp();
		driver.waitFor("the high scores", this::onHighScores);
		driver.activity.view.stopThread();
		int time = (int) BubbleGame.playTime;
		assertTrue(game.levelComplete);
		assertTrue(time >= 1);
		enterName("Ada");
		HighScoreView scores = driver.activity.highScoreView;
		// The only clear so far takes the fastest slot, index 0.
		assertEquals(time, scores.fastScores[0]);
		assertEquals("Ada", scores.fastNames[0]);
	}

	@Test
	public void mode0DangerTimeOutEndsTheGameAndItsScoreReachesHighScores() {
		BubbleShootScreen game = (BubbleShootScreen) start(0);
		driver.waitFor("the opening drop", () -> game.rowOffsets[GameBoard.currentRow] == GameLayout.dropDistance / 2);
		driver.activity.view.stopThread();
		GameBoard.rightRail.setOverlayIndex(7); // not a bubble that pushes the rows back
		driver.activity.view.startThread();
		shootStraightUp();
		// Waits until play resumes with no shot in flight before the rows are moved.
		driver.waitFor("play", () -> GameLayout.gameState == 1 && GameBoard.shotsInFlight.isEmpty());
		driver.activity.view.stopThread();
		// Shifts the rows so the lowest one sits at bubbleRowTopYAlt, the position from which the
		// test then waits for danger mode.
		game.shiftRows(GameLayout.bubbleRowTopYAlt - game.rowOffsets[GameBoard.currentRow]);
		// 25000 ranks ninth in the classic table, index 8.
		GameBoard.score = 25000;
		long started = System.currentTimeMillis();
		driver.activity.view.startThread();

		driver.waitFor("the warning", () -> game.isDangerMode);
		driver.waitFor("the ending", () -> game.endingActive);
		sync();
		assertTrue(game.wasDangerFlag); // the danger time ran out (the ending may have reset flashTimer since)
		// The ending came no sooner than dangerDuration seconds after the rows were moved.
		assertTrue(System.currentTimeMillis() - started >= GameBoard.dangerDuration * 1000);
		driver.waitFor("the high scores", this::onHighScores);
		enterName("Bo");
		HighScoreView scores = driver.activity.highScoreView;
		assertEquals(25000, scores.classicScores[8]);
		assertEquals("Bo", scores.classicNames[8]);
	}

	@Test
	public void pauseMenuActionsInModes0And2() {
		for (int mode : new int[] { 0, 2 }) {
			GameBoard game = start(mode);
			openMenu(game);
			assertEquals(2, GameLayout.gameState);

			// Snapshot of the sound flag; the sound button must flip it.
			boolean sound = SoundManager.soundOn;
			press(game.buttonSound, GameBoard.soundButtonPos);
			driver.waitFor("sound " + !sound, () -> SoundManager.soundOn != sound);

			press(game.buttonGreen, GameBoard.greenButtonPos);
			driver.waitFor("the high scores", this::onHighScores);
			// Target 0 of the high-score screen returns to the still paused game.
			driver.tap(driver.activity.currentScreen.targets[0]);
			driver.waitFor("back in the game", () -> GameLayout.gameShowing);
			sync();
			assertTrue(GameLayout.isPaused);

			press(game.buttonMenu, GameBoard.menuButtonPos);
			// The menu button starts a view intent for this package's rating page.
			driver.waitFor("the rate page", () -> shadowOf(driver.activity).peekNextStartedActivity() != null);
			Intent rate = shadowOf(driver.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, rate.getAction());
			assertEquals("market://details?id=com.game.bubbleshoot", rate.getDataString());

			press(game.buttonBlue, GameBoard.blueButtonPos);
			driver.waitFor("resumed", () -> !GameLayout.isPaused);
			sync();
			assertEquals(0, GameLayout.gameState);

			openMenu(game);
			driver.activity.view.stopThread();
			// Clears the board so the refill done by the restart shows in the cell checked below.
			GameBoard.resetCells();
			driver.activity.view.startThread();
			press(game.buttonRed, GameBoard.redButtonPos);
			driver.waitFor("restarted", () -> !GameLayout.isPaused);
			sync();
			assertTrue(GameBoard.cellGrid[GameBoard.currentRow][1].active);

			openMenu(game);
			press(game.buttonYellow, GameBoard.yellowButtonPos);
			// Yellow leaves for the main menu and leaves the game unpaused.
			driver.waitFor("the main menu", () -> driver.activity.currentScreen instanceof MenuScene && !GameLayout.gameShowing);
			sync();
			assertFalse(GameLayout.isPaused);
		}
	}

	void openMenu(GameBoard game) {
		driver.tap(game.buttonPlay);
		// buttonPlay opens the power menu, which also pauses the game.
		driver.waitFor("the power menu", () -> GameLayout.isPaused && GameLayout.powerMenuActive);
		sync();
	}

	/** Presses a power-menu button once it has slid in to its place. */
	void press(FadingBubble button, Point place) {
		// The buttons slide in, so a tap before a button's centre reaches its place could miss it.
		driver.waitFor("the button in place", () -> button.x + button.halfWidth == place.x && button.y + button.halfHeight == place.y);
		driver.tap(button);
	}
}
