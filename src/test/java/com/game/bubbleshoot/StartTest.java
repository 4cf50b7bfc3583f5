/*
 * Starts the app through GameDriver, checks the first screen is a visible MenuScene with three
 * targets and loaded art, then taps target 1 and polls until the level-select screen is current.
 */
package com.game.bubbleshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity through its lifecycle to the main menu, then the level button. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	GameDriver driver;

	@After
	public void tearDown() {
		// The null check covers a failure in the GameDriver constructor, where driver stays
		// unassigned and there is nothing to stop.
		if (driver != null) driver.stop();
	}

	@Test
	public void startsAtTheMainMenuAndOpensLevelSelect() {
		driver = new GameDriver();
		MainActivity activity = driver.activity;
		assertTrue(activity.currentScreen instanceof MenuScene);
		assertTrue(activity.currentScreen.visible);
		assertEquals(3, activity.currentScreen.targets.length);
		assertNotNull(activity.currentScreen.decorations[0].bitmap);
		assertNotNull(MainActivity.playerName);
		assertTrue(SoundManager.puzzleAlertSound != -1);

		// The button of state 1 opens level select through the loop.
		driver.tap(activity.currentScreen.targets[1]);
		// Polling is needed because the tap is handled later, through the loop, so the screen may
		// not have changed when tap returns.
		driver.waitFor("level select", () -> activity.currentScreen instanceof LevelSelectScene);
		// Checks that the current screen is the activity's own levelSelectScene instance, not just
		// any LevelSelectScene.
		assertSame(activity.levelSelectScene, activity.currentScreen);
	}
}
