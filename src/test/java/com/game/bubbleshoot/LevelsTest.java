/*
 * Plays mode 1 end to end through GameDriver and the level-select screen, and also checks every
 * level asset directly. A level's file is the asset m_gs followed by its id in
 * BubbleGameScene.levelIds. The tests read the file's raw bytes to get the cell count and star
 * score and compare them with the loaded board. Progress saved through BubbleHelper (best stars,
 * score and level limit) is checked after a win, a skip and a loss. A shadowed AssetManager serves
 * a corrupt file to show that a level with too many rows sends the player back to level select.
 */
package com.game.bubbleshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;

/** Mode 1 (BubbleGameScene): levels chosen on the level-select screen, read from their files, won and lost. */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
	GameDriver driver;

	@After
	public void tearDown() {
		if (driver != null) driver.stop();
		// currentLevel is static and sets the select screen's page, so it is reset for the next
		// test.
		BubbleGameScene.currentLevel = 0;
	}

	/** Taps until the tap shows its effect: a press the loop clears in the same frame it arrives is lost, as on a device. */
	void tapUntil(int x, int y, BooleanSupplier effect) {
		// Up to three taps, each given 3 s to show its effect before the next one.
		for (int tries = 0; tries < 3; tries++) {
			driver.tap(x, y);
			for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; GameDriver.pause(10)) {
				if (effect.getAsBoolean()) return;
			}
		}
		fail("the tap at " + x + "," + y + " had no effect");
	}

	void tapUntil(Button2 button, BooleanSupplier effect) {
		tapUntil((button.x + button.right) / 2, (button.y + button.bottom) / 2, effect);
	}

	static byte[] levelFile(int id) throws IOException {
		// try-with-resources closes the asset stream once its bytes are read.
		try (InputStream in = GameLayout.activity.getAssets().open("m_gs" + id)) {
			return in.readAllBytes();
		}
	}

	/** From the main menu through the level-select screen to the level, until its board has slid in. */
	BubbleGameScene openLevel(int level) {
		BubbleGameScene.currentLevel = level; // the last level played: the select screen opens on its page
		MainActivity activity = (driver = new GameDriver()).activity;
		// The menu's targets[1] opens level select. Its targets cover a page of 25 levels, so
		// level % 25 picks the cell: level 99 is cell 24 of its page.
		tapUntil(activity.currentScreen.targets[1], () -> activity.currentScreen instanceof LevelSelectScene);
		tapUntil(activity.levelSelectScene.targets[level % 25], () -> MainActivity.currentGame != null);
		// Waits for the game to be shown, for gameState 1 and for the board's scroll to end.
		driver.waitFor("the level on screen", () -> GameLayout.gameShowing && GameLayout.gameState == 1
				&& !((BubbleGameScene) MainActivity.currentGame).scrolling);
		assertEquals(level, BubbleGameScene.currentLevel);
		return (BubbleGameScene) MainActivity.currentGame;
	}

	@Test
	public void levelReadFromItsFileIsWonSavedAndUnlocksTheNext() throws IOException {
		int level = 99; // the highest level open on a fresh install (BubbleHelper.getLevelLimit)
		BubbleGameScene game = openLevel(level);
		int id = BubbleGameScene.levelIds[level];
		byte[] file = levelFile(id);
		// As read here, byte 0 holds the rows and byte 1 the columns, the rows × cols cell bytes
		// start at byte 3, and the byte after them is the two-star score in thousands. A cell byte
		// whose low five bits are all set (31) has no bubble and is not counted.
		int rows = file[0], cols = file[1], cells = 0;
		for (int i = 3; i < 3 + rows * cols; i++) if ((file[i] & 31) != 31) cells++;
		assertEquals(rows, game.levelRows);
		// The level's rows end at lastRow, so the lowest is lastRow - rows + 1. For example,
		// lastRow 20 with 8 rows gives 13.
		assertEquals(game.lastRow - rows + 1, game.currentRow);
		assertEquals(cells, activeCells(game));
		assertEquals(file[3 + rows * cols] * 1000, BubbleGameScene.twoStarScore);

		// Leave two cells of the top row, either side of the one above the launcher, and load their colour.
		driver.activity.view.stopThread();
		// (buttonCount + 1) / 2 is the middle column, for example 6 of 11. The assert checks that
		// its x is within half a bubble of the launcher.
		int top = game.lastRow, col = (GameLayout.buttonCount + 1) / 2;
		assertEquals(GameBoard.launchPoint.x, game.oddRowX[col], GameLayout.bubbleHalfWidth);
		// The colour is read before resetCells clears the grid.
		int colour = GameBoard.cellGrid[top][col - 1].imageIndex;
		GameBoard.resetCells();
		for (int c = col - 1; c <= col + 1; c += 2) {
			GameBoard.cellGrid[top][c].setImageIndex(colour);
			GameBoard.cellGrid[top][c].setOverlayIndex(7);
			GameBoard.cellGrid[top][c].setActive(true);
		}
		// Everything below the top row is now empty, so moveCursorDown brings currentRow up to it.
		game.moveCursorDown();
		assertEquals(top, game.currentRow);
		GameBoard.rightRail.setImageIndex(colour);
		driver.activity.view.startThread();

		// A shot straight up completes the group of three: the board is clear and the level won.
		tapUntil(GameBoard.launchPoint.x, GameBoard.launchPoint.y - 3 * GameLayout.bubbleSpacing, () -> GameLayout.gameState == 4);
		// When gameState reaches 4 on this win, levelEnded is still false, unlike the loss below.
		assertFalse(game.levelEnded);
		driver.waitFor("the level-end menu", () -> game.resultPhase == 6 && game.transitionDone);

		// Stars and score are stored by level id, not level index. Winning level 99 raises the
		// limit to 100.
		int stars = BubbleHelper.getLevelBest(id);
		assertTrue(stars > 0);
		assertEquals(BubbleGameScene.starsFor(GameBoard.score), stars);
		assertEquals(GameBoard.score, BubbleHelper.getLevelScore(id));
		assertEquals(level + 1, BubbleHelper.getLevelLimit());
		assertFalse(game.buttonHome.disabled); // NEXT
		assertTrue(game.buttonShare.disabled); // SKIP is for a lost level

		// buttonHome serves as NEXT here; isTransitioning turning false shows the tap was taken.
		tapUntil(game.buttonHome, () -> !game.isTransitioning);
		driver.waitFor("the next level", () -> BubbleGameScene.currentLevel == level + 1
				&& GameLayout.gameState == 1 && !game.levelEnded && !game.resultPhaseActive);
		// The next level's row count must match the first byte of its own file.
		assertEquals(levelFile(BubbleGameScene.levelIds[level + 1])[0], game.levelRows);
	}

	@Test
	public void skipOfAnEarlierLevelKeepsTheLaterLevelsOpen() {
		int level = 3;
		BubbleGameScene game = openLevel(level);
		BubbleHelper.setLevelLimit(150); // opened in earlier play
		driver.activity.view.stopThread();
		// The loss starts while the loop is stopped, so it begins between frames.
		game.onHide(); // the level lost
		driver.activity.view.startThread();
		driver.waitFor("the level-end menu", () -> game.endPhase == 4 && game.transitionDone);
		tapUntil(game.buttonShare, () -> !game.isTransitioning); // SKIP
		driver.waitFor("the next level", () -> BubbleGameScene.currentLevel == level + 1 && GameLayout.gameState == 1);
		// Skipping level 3 leaves the limit at 150 rather than lowering it to 4.
		assertEquals(150, BubbleHelper.getLevelLimit());
	}

	@Test
	public void dangerTimeOutLosesTheLevel() {
		int level = 3;
		BubbleGameScene game = openLevel(level);
		// The rows come down a spacing at a time, as every tenth shot brings them, until the lowest passes the line.
		while (!game.isDangerMode) {
			driver.activity.view.stopThread();
			// Each slide is started with the loop stopped, then the loop runs until the slide ends
			// or danger begins.
			game.startRowSlide();
			driver.activity.view.startThread();
			driver.waitFor("a row slide", () -> !game.rowsSliding || game.isDangerMode);
		}
		// nanoTime measures real time from the warning.
		long warned = System.nanoTime();
		driver.waitFor("the level lost", () -> GameLayout.gameState == 4);
		// The warning lasts dangerDuration of game time, which runs no faster than real time (half allows for a slow poll).
		assertTrue(System.nanoTime() - warned > GameBoard.dangerDuration / 2 * 1e9);
		assertTrue(game.wasDangerFlag);
		assertTrue(game.flashTimer >= GameBoard.dangerDuration);
		assertTrue(game.levelEnded);
		driver.waitFor("the level-end menu", () -> game.endPhase == 4 && game.transitionDone);

		int id = BubbleGameScene.levelIds[level];
		// A lost level stores no stars or score and leaves the limit at 99, its fresh-install
		// value.
		assertEquals(0, BubbleHelper.getLevelBest(id));
		assertEquals(0, BubbleHelper.getLevelScore(id));
		assertEquals(99, BubbleHelper.getLevelLimit());
		assertTrue(game.buttonHome.disabled); // NEXT is for a won level
		assertFalse(game.buttonShare.disabled); // SKIP

		tapUntil(game.buttonRetry, () -> !game.isTransitioning);
		// Retry reloads the same level, with danger cleared and no row in danger.
		driver.waitFor("the level again", () -> GameLayout.gameState == 1 && !game.levelEnded && !game.scrolling);
		assertEquals(level, BubbleGameScene.currentLevel);
		assertFalse(game.isDangerMode);
		assertFalse(game.isRowDanger(game.currentRow));
	}

	static int activeCells(BubbleGameScene game) {
		// Scans columns 0 through columnLimit + 1, border columns included, so a cell active
		// outside a row's playing columns is counted too.
		int count = 0;
		for (int row = 0; row < GameBoard.rowCount; row++)
			for (int col = 0; col < GameBoard.columnLimit + 2; col++)
				if (GameBoard.cellGrid[row][col].active) count++;
		return count;
	}

	@Test
	public void everyLevelFileLoadsIntoALegalBoard() {
		driver = new GameDriver();
		driver.activity.view.stopThread(); // the loader runs on this thread
		// One game is reused: each level is loaded in turn by setting currentLevel and calling
		// loadLevel directly.
		driver.activity.startGame(1);
		BubbleGameScene game = (BubbleGameScene) MainActivity.currentGame;
		for (int level = 0; level < GameLayout.levelCount; level++) {
			BubbleGameScene.currentLevel = level;
			String at = "level " + level + " (m_gs" + BubbleGameScene.levelIds[level] + ")";
			assertTrue(at, game.loadLevel());
			// 1 to 14 rows and 1 to buttonCount columns are the sizes every level must meet. The
			// bad-asset test expects 15 rows to be refused.
			assertTrue(at, game.levelRows >= 1 && game.levelRows <= 14);
			assertTrue(at, game.levelCols >= 1 && game.levelCols <= GameLayout.buttonCount);
			assertEquals(at, game.lastRow - game.levelRows + 1, game.currentRow);
			assertTrue(at, 0 < BubbleGameScene.twoStarScore && BubbleGameScene.twoStarScore < BubbleGameScene.threeStarScore);

			// Every cell lies in the level's rows and has a colour in play; a flood from the top row reaches them all.
			ArrayDeque<int[]> queue = new ArrayDeque<>();
			boolean[][] held = new boolean[GameBoard.rowCount][GameBoard.columnLimit + 2];
			// A breadth-first search starts from every active cell of the top row.
			for (int col = 1; col <= game.columnsInRow(game.lastRow); col++) {
				if (GameBoard.cellGrid[game.lastRow][col].active) {
					held[game.lastRow][col] = true;
					queue.add(new int[] {game.lastRow, col});
				}
			}
			int reached = queue.size(), colours = 0;
			while (!queue.isEmpty()) {
				int[] cell = queue.poll();
				// Neighbour steps depend on row parity: evenRowDX gives the row step for both
				// parities, and evenRowDY or oddRowDY gives the column step.
				int[] dy = cell[0] % 2 == 0 ? game.evenRowDY : game.oddRowDY;
				for (int n = 0; n < GameBoard.neighborCount; n++) {
					int row = cell[0] + game.evenRowDX[n], col = cell[1] + dy[n];
					// held marks cells already queued, so each one is counted once.
					if (row >= 0 && row < GameBoard.rowCount && GameBoard.cellGrid[row][col].active && !held[row][col]) {
						held[row][col] = true;
						reached++;
						queue.add(new int[] {row, col});
					}
				}
			}
			for (int row = 0; row < GameBoard.rowCount; row++) {
				for (int col = 0; col < GameBoard.columnLimit + 2; col++) {
					JitterSprite cell = GameBoard.cellGrid[row][col];
					if (!cell.active) continue;
					assertTrue(at, row >= game.currentRow && row <= game.lastRow && col >= 1 && col <= game.columnsInRow(row));
					assertTrue(at, cell.imageIndex >= 0 && cell.imageIndex < GameLayout.colorCount);
					// colours collects one bit per image index, leaving out 7. A level needs at
					// least one other colour.
					if (cell.imageIndex != 7) colours |= 1 << cell.imageIndex;
				}
			}
			// Every active cell must be reachable from the top row; a smaller reach means some
			// cells hang from nothing.
			assertEquals(at + ": floating cells", activeCells(game), reached);
			assertTrue(at + ": nothing to clear", colours != 0);
		}
	}

	static final int BAD_ID = 999;

	/** Serves the asset m_gs999: the first level's file with a row count of 15, one more than the loader takes. */
	@Implements(AssetManager.class)
	public static class BadLevelAsset extends ShadowArscAssetManager14 {
		@RealObject AssetManager real;

		@Implementation
		protected InputStream open(String name) throws IOException {
			// Names other than m_gs999 are opened on the real asset manager with streaming access.
			if (!name.equals("m_gs" + BAD_ID)) return real.open(name, AssetManager.ACCESS_STREAMING);
			byte[] file = levelFile(BubbleGameScene.levelIds[0]);
			file[0] = 15;
			return new ByteArrayInputStream(file);
		}
	}

	@Test
	@Config(shadows = BadLevelAsset.class)
	public void levelFileOfSizeOutOfRangeReturnsToLevelSelect() {
		MainActivity activity = (driver = new GameDriver()).activity;
		tapUntil(activity.currentScreen.targets[1], () -> activity.currentScreen instanceof LevelSelectScene);
		// Level 2 is pointed at the bad asset only after level select is showing.
		BubbleGameScene.levelIds[2] = BAD_ID;
		tapUntil(activity.levelSelectScene.targets[2], () -> MainActivity.currentGame != null);
		// gamePending turning false shows the load attempt has finished.
		driver.waitFor("the load to end", () -> !MainActivity.gamePending);
		// The game keeps the rejected row count of 15, yet the level-select screen is back, the
		// game is hidden and gameState is 0.
		assertEquals(15, ((BubbleGameScene) MainActivity.currentGame).levelRows);
		assertSame(activity.levelSelectScene, activity.currentScreen);
		assertFalse(GameLayout.gameShowing);
		assertEquals(0, GameLayout.gameState);
	}
}
