/*
 * Starts each mode twice on Robolectric's clock and checks that message 801 reaches the activity's
 * handler, and that the board's start delay goes from 0.5 to 1.0, only once 300 s have passed.
 */
package com.game.bubbleshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Ad pacing at its 300 s edge, as each game starts a round (startGame, the loop's own call). */
@RunWith(RobolectricTestRunner.class)
public class AdPacingTest {

	@Test
	public void aRoundAsksForAnAdFrom300SecondsAfterStartOrTheLastAd() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		// Mode 0 measures from the app's start, modes 1 and 2 from the ad before them.
		for (int mode = 0; mode <= 2; mode++) {
			// 299.999 s is one millisecond short of the edge, and the next advance lands on it
			// exactly.
			ShadowSystemClock.advanceBy(Duration.ofMillis(299999));
			activity.startGame(mode);
			assertFalse("mode " + mode + " before 300 s", activity.handler.hasMessages(801));
			assertEquals(0.5f, GameBoard.boardStartDelay, 0f);

			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			activity.startGame(mode);
			assertTrue("mode " + mode + " at 300 s", activity.handler.hasMessages(801));
			assertEquals(1.0f, GameBoard.boardStartDelay, 0f);
			// Running the main looper delivers the queued 801, so hasMessages starts out false for
			// the next mode.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
