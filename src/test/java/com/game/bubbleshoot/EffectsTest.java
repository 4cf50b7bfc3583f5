/*
 * Plays mode 0 on the real loop through GameDriver, stopping the thread whenever the test
 * rearranges the board or reads its state, so only one thread changes it at a time. One test
 * builds a board where a single shot pops a red run and cuts loose the yellow cells. It then
 * checks the pop's EffectLayer for the score and its doubling, the falling parts, the draw order,
 * and that its sprites go back to their pools when the effect ends. The other test checks the
 * combo ring's target angle and when its onEnd reloads the rail.
 */
package com.game.bubbleshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What mode 0 shows while played: a pop's effect layer, and the combo ring. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
	GameDriver driver;

	@After
	public void tearDown() {
		// Pausing ends the loop thread and rethrows any failure the thread recorded, so a crash on
		// it fails the test.
		if (driver != null) driver.stop();
	}

	BubbleShootScreen startMode0() {
		driver = new GameDriver();
		// The first menu target starts mode 0. The loop is stopped only once the rows have dropped
		// in, leaving a settled board to the test.
		driver.tap(driver.activity.currentScreen.targets[0]);
		driver.waitFor("mode 0", () -> GameLayout.gameShowing && MainActivity.currentGame != null);
		BubbleShootScreen game = (BubbleShootScreen) MainActivity.currentGame;
		driver.waitFor("the rows to drop in", () -> !game.dropActive);
		driver.activity.view.stopThread();
		return game;
	}

	@Test
	public void aPopBurstsFloatsItsScoreDropsTheCutOffAndIsRecycled() {
		BubbleShootScreen game = startMode0();
		// Only the bottom row and the green ceiling stay. The bottom row is red (0) but for two
		// yellow cells at its left end, one with the push-up overlay; a red cell carries the laser.
		for (int r = 0; r < GameBoard.rowCount; r++) {
			for (int c = 1; c <= game.columnsInRow(r); c++) {
				JitterSprite cell = GameBoard.cellGrid[r][c];
				cell.active2 = false;
				cell.setOverlayIndex(7);
				cell.setImageIndex(r == game.lastRow ? 2 : c <= 2 ? 1 : 0);
				cell.setActive(r == game.currentRow || r == game.lastRow);
			}
		}
		GameBoard.cellGrid[game.currentRow][1].setOverlayIndex(3);
		GameBoard.cellGrid[game.currentRow][6].setOverlayIndex(1);
		game.runPowerUp(0); // the bomb doubles the score
		// The loaded shot is red, so firing straight up from the launcher meets the red cells in
		// the middle of the bottom row.
		game.rightRail.setImageIndex(0);
		game.rightRail.setOverlayIndex(7);
		int scoreBefore = GameBoard.score;
		driver.activity.view.startThread();

		driver.tap(game.launchPoint.x, GameLayout.screenHeight / 3);
		// Stopping the loop as soon as a burst exists freezes the effect in its first frames for
		// inspection.
		driver.waitFor("a pop", () -> !GameBoard.burstEffects.isEmpty());
		driver.activity.view.stopThread();
		EffectLayer fx = (EffectLayer) GameBoard.burstEffects.get(0);
		ScorePopup popup = null;
		List<Sprite> falling = new ArrayList<>();
		// Everything in parts except the ScorePopup counts as a falling sprite.
		for (Sprite part : fx.parts) {
			if (part instanceof ScorePopup) popup = (ScorePopup) part;
			else falling.add(part);
		}
		assertEquals(2 * popup.value, GameBoard.score - scoreBefore);
		assertEquals(2, popup.multiplier);
		assertEquals(0, popup.colorIndex);
		assertFalse(fx.balls.isEmpty());
		for (Ball ball : fx.balls) assertEquals(0, ball.colorIndex);
		// Both yellow cells fall, and the push-up icon with them, off the bottom of the screen.
		int bottom = EffectLayer.lifeTable[EffectLayer.lifeTable.length - 1];
		int gems = 0;
		for (Sprite part : falling) {
			assertTrue(part.y + bottom > GameLayout.screenHeight);
			if (part instanceof FrameEffect) assertEquals(3, ((FrameEffect) part).frame);
			else {
				assertEquals(1, ((SmallFrameEffect) part).frame);
				gems++;
			}
		}
		assertEquals(3, falling.size());
		assertEquals(2, gems);
		// The laser cell was in the popped red run, so its power is now active.
		assertTrue(game.laserPower.active && game.powerLaser);
		// The score is drawn over the burst.
		List<Bitmap> drawn = new ArrayList<>();
		// This Canvas only records bitmaps in call order, so draw order can be compared by index.
		fx.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add(bitmap);
			}
		});
		int lastBall = 0;
		// The last draw of any ball must come before the popup's first digit.
		for (Ball ball : fx.balls) lastBall = Math.max(lastBall, drawn.lastIndexOf(ball.scaledBitmap));
		assertTrue(drawn.indexOf(ScorePopup.digitBitmaps[0][popup.digitValues[0]]) > lastBall);

		driver.activity.view.startThread();
		// When the effect runs out it is finished and emptied, and each pool's next acquire
		// returns a sprite it used: the same popup, one of the falling gems and the push-up icon.
		driver.waitFor("the effect to run out", () -> GameBoard.burstEffects.isEmpty());
		assertTrue(fx.finished);
		assertTrue(fx.parts.isEmpty() && fx.balls.isEmpty());
		assertSame(popup, EffectLayer.popupPool.acquire());
		assertTrue(falling.contains(EffectLayer.gemPool.acquire()));
		assertTrue(falling.contains(EffectLayer.powerPool.acquire()));
	}

	@Test
	public void theRingFillsWithTheComboAndCompletesOnlyFromPlay() {
		BubbleShootScreen game = startMode0();
		ProgressRing ring = game.timer;
		// No run started before the maximum was set: empty after the rows dropped in.
		assertEquals(0, ring.sweepAngle, 0);
		game.rightRail.setOverlayIndex(7);
		// The target is 360 * 2 / 7, which is 102 degrees in integer arithmetic.
		for (int i = 0; i < 4; i++) game.increaseCombo(); // combo 4 shows 2 of 7
		driver.activity.view.startThread();
		driver.waitFor("the ring to fill", () -> ring.sweepAngle == ring.targetAngle);
		assertEquals(360 * 2 / 7, ring.targetAngle);
		// Filling short of the maximum leaves the rail's overlay at 7, because onEnd has not run.
		assertEquals(7, game.rightRail.overlayIndex);

		// At its maximum it runs full, then onEnd loads the push-up bubble.
		driver.activity.view.stopThread();
		// Five more bring the combo to 9.
		for (int i = 0; i < 5; i++) game.increaseCombo();
		driver.activity.view.startThread();
		driver.waitFor("onEnd", () -> game.rightRail.overlayIndex == 3);

		// A restart from the menu during the run cancels it.
		driver.activity.view.stopThread();
		// Nine combos start a full run, but resetLevel and onPause come before the loop sees it.
		// After four new combos, the ring settles with the rail still on overlay 7.
		for (int i = 0; i < 9; i++) game.increaseCombo();
		game.resetLevel();
		game.onPause();
		game.rightRail.setOverlayIndex(7);
		for (int i = 0; i < 4; i++) game.increaseCombo();
		driver.activity.view.startThread();
		driver.waitFor("the ring to fill", () -> ring.sweepAngle == ring.targetAngle);
		assertEquals(7, game.rightRail.overlayIndex);
	}
}
