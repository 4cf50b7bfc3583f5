/*
 * Exercises board logic directly on games built by startGame, with no loop thread running. Each
 * test empties the static cell grid, places bubbles with put and sets the rows in play through the
 * static currentRow (lowest) and lastRow (top, which everything must connect to). It then checks
 * cluster and drop finding, scoring, mode 0's ring of 36 rows, wall bounces and the aim guide's
 * points. Cells are compared as sorted sets, so the order in which the game fills clusterCells and
 * dropCells does not matter.
 */
package com.game.bubbleshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The board rules the modes rest on, on games MainActivity starts (the loop is not running). */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
	MainActivity activity;

	@Before
	public void setUp() {
		// currentGame is static, so a game left over from an earlier test is cleared before the
		// activity is built.
		MainActivity.currentGame = null;
		activity = Robolectric.buildActivity(MainActivity.class).create().get();
	}

	GameBoard game(int mode) {
		// startGame fills the grid with its own board; resetCells then empties it so the test sees
		// only the cells it puts.
		activity.startGame(mode);
		GameBoard.resetCells();
		return MainActivity.currentGame;
	}

	static void put(int row, int column, int color) {
		GameBoard.cellGrid[row][column].setImageIndex(color);
		GameBoard.cellGrid[row][column].setActive(true);
	}

	static boolean on(int row, int column) {
		return GameBoard.cellGrid[row][column].active;
	}

	/** Row, column pairs as "row,column" strings, in order. */
	static Set<String> cells(int[] pairs, int size) {
		Set<String> set = new TreeSet<>();
		// size counts ints, not cells: it is read as pairs, which is how clusterSize and dropSize
		// are passed alongside their arrays.
		for (int i = 0; i < size; i += 2) set.add(pairs[i] + "," + pairs[i + 1]);
		return set;
	}

	static Set<String> cells(String... names) {
		return new TreeSet<>(java.util.Arrays.asList(names));
	}

	@Test
	public void clustersOfThreePopAndWhatOnlyTheyHeldFalls() {
		for (int mode : new int[] { 0, 2 }) {
			GameBoard g = game(mode);
			// Rows 30 to 35 are in play, with row 35 as the top row that supports the others.
			GameBoard.currentRow = 30;
			GameBoard.lastRow = 35;
			// Row 35 full; (34,4) hangs from it; the 2s from (34,4); the 3s only from the 2s.
			for (int c = 1; c <= g.columnsInRow(35); c++) put(35, c, 0);
			put(34, 4, 1);
			put(33, 4, 2);
			put(33, 5, 2);
			put(32, 5, 3);
			put(32, 6, 3);
			put(31, 5, 3);
			// Two touching 2s are one short of three, so neither the typed nor the untyped search
			// forms a cluster.
			assertFalse("two of a colour, mode " + mode, mode == 0 ? g.findCluster(33, 4, true) : g.findClusterNoType(33, 4));

			put(32, 4, 2); // the shot
			// The shot makes three 2s. The 3s touched only those, so they become drop cells, while
			// (34,4) still hangs from row 35 and stays.
			assertTrue(mode == 0 ? g.findCluster(32, 4, true) : g.findClusterNoType(32, 4));
			assertEquals(cells("32,4", "33,4", "33,5"), cells(g.clusterCells, g.clusterSize));
			assertEquals(cells("31,5", "32,5", "32,6"), cells(g.dropCells, g.dropSize));
			// settleShot removes both sets. In mode 0 that scores 3 × 20 + 3 × 30 = 150.
			g.settleShot();
			for (String cell : cells("32,4", "33,4", "33,5", "31,5", "32,5", "32,6"))
				assertFalse(cell, on(Integer.parseInt(cell.split(",")[0]), Integer.parseInt(cell.split(",")[1])));
			assertTrue(on(34, 4) && on(35, 1) && on(35, 9));
			// Mode 0 scores 20 a popped and 30 a fallen bubble; mode 2 plays for time.
			assertEquals(mode == 0 ? 3 * 20 + 3 * 30 : 0, GameBoard.score);
		}
		// Mode 2: a shot stuck in row 0 with no match pops alone.
		GameBoard g = MainActivity.currentGame;
		// g is the mode 2 game left current by the loop's last pass.
		put(0, 3, 4);
		assertTrue(g.findClusterNoType(0, 3));
		assertEquals(cells("0,3"), cells(g.clusterCells, g.clusterSize));
	}

	@Test
	public void mode0RowsFormARing() {
		BubbleShootScreen g = (BubbleShootScreen) game(0);
		int spacing = GameLayout.bubbleSpacing;
		// Row indices wrap around 36: the row before 0 is 35 and the row after 35 is 0.
		assertEquals(35, GameBoard.prevRow(0));
		assertEquals(0, GameBoard.nextRow(35));

		// A new top row goes past row 35 into row 0, one spacing higher and full.
		GameBoard.currentRow = 33;
		GameBoard.lastRow = 35;
		// Offsets are screen y values. The new row goes one spacing above row 35, at 100 -
		// spacing.
		g.rowOffsets[35] = 100;
		g.addRowBelow();
		assertEquals(0, GameBoard.lastRow);
		assertEquals(100 - spacing, g.rowOffsets[0]);
		for (int c = 1; c <= g.columnsInRow(0); c++) assertTrue(on(0, c) && GameBoard.cellGrid[0][c].imageIndex < g.colorLimit);

		// The rows move together along the ring.
		g.rowOffsets[1] = 0;
		// shiftRows adds 7 to every row in play, here 33 through 35 and 0, and leaves row 1, which
		// is outside that range, at 0.
		g.shiftRows(7);
		assertEquals(100 - spacing + 7, g.rowOffsets[0]);
		assertEquals(107, g.rowOffsets[35]);
		assertEquals(0, g.rowOffsets[1]);

		// A cluster is found across the seam: (0,4) touches (35,4) and (35,5).
		put(35, 5, 6);
		put(0, 5, 6);
		put(0, 4, 6);
		assertTrue(g.findCluster(0, 4, true));
		assertEquals(cells("0,4", "0,5", "35,5"), cells(g.clusterCells, g.clusterSize));

		// A shot just below row 0 lands in row 35, which then becomes the lowest row.
		GameBoard.currentRow = 0;
		GameBoard.lastRow = 4;
		g.rowOffsets[0] = 200;
		Point cell = new Point();
		// A point one spacing below row 0 at the launcher's x falls in the row before 0. Point.x
		// carries the row index here.
		g.findTouchedCell(GameLayout.shooterCenterX, 200 + spacing, cell);
		assertEquals(35, cell.x);
		g.addRowAbove();
		assertEquals(35, GameBoard.currentRow);
		assertEquals(200 + spacing, g.rowOffsets[35]);

		// After a pop the lowest row moves up past empty rows, across the seam.
		GameBoard.resetCells();
		GameBoard.currentRow = 34;
		put(0, 2, 1);
		// Every row from 34 round to 35 is empty after resetCells, so moveCursorUp skips them and
		// stops at row 0, which holds (0,2).
		g.moveCursorUp();
		assertEquals(0, GameBoard.currentRow);

		// With all 36 rows in use, a row below takes the top row's slot, emptied.
		GameBoard.currentRow = 1;
		// currentRow 1 and lastRow 0 cover all 36 rows. Adding a row below reuses row 0, moving
		// the top to 34 and clearing the (0,2) put earlier.
		GameBoard.lastRow = 0;
		g.addRowAbove();
		assertEquals(0, GameBoard.currentRow);
		assertEquals(34, GameBoard.lastRow);
		assertFalse(on(0, 2));
	}

	@Test
	public void shotsBounceOffTheSideWallsAndTheGuidePointsAlongTheAim() {
		game(0);
		// frameRatio is the time step: 0.01 × 400 moves a shot 4 px a frame on each axis.
		GameLayout.frameRatio = 0.01f;
		int right = GameLayout.buttonRightCenterX;
		int left = GameLayout.buttonLeftCenterX;
		Bubble shot = new Bubble();
		// A step past a wall is mirrored back about it. right - 2 + 4 overshoots to right + 2 and
		// lands at right - 2, while y still moves from 300 to 296 and velX flips.
		shot.setPosition(right - 2, 300);
		shot.velX = 400;
		shot.velY = -400;
		shot.move();
		assertEquals(right - 2, shot.posX, 0.01);
		assertEquals(296, shot.posY, 0.01);
		assertEquals(-400, shot.velX, 0);
		// With velX now -400, left + 1 - 4 reaches left - 3 and is mirrored to left + 3.
		shot.setPosition(left + 1, 300);
		shot.move();
		assertEquals(left + 3, shot.posX, 0.01);
		assertEquals(400, shot.velX, 0);

		// The guide's points: ySmall takes the upper one of the two along (dx, dy), both gives
		// the pair with the smaller x first.
		BallMotion m = new BallMotion();
		ReflectedPoints p = new ReflectedPoints();
		m.x = 100;
		m.y = 100;
		m.speed = 10;
		m.direction = ScaleMode.ySmall;
		// (3, -4) has length 5, so speed 10 scales it to (6, -8) from (100, 100). The upper point
		// is (106, 92) whichever sign the direction has.
		for (int sign : new int[] { 1, -1 }) {
			m.dx = 3 * sign;
			m.dy = -4 * sign;
			BubbleHelper.computeReflection(m, p);
			assertEquals(new Point(106, 92), new Point(p.x, p.y));
		}
		m.direction = ScaleMode.both;
		// (±3, ±4) scaled to (6, 8) gives (94, 92) and (106, 108), returned with the smaller x
		// first for either sign.
		for (int sign : new int[] { 1, -1 }) {
			m.dx = 3 * sign;
			m.dy = 4 * sign;
			BubbleHelper.computeReflection(m, p);
			assertEquals(new Point(94, 92), new Point(p.x, p.y));
			assertEquals(new Point(106, 108), new Point(p.x2, p.y2));
		}
	}
}
