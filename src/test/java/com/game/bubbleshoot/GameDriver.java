/*
 * Owns one MainActivity from create through resume. It swaps the view's holder for DeviceSurface
 * before the loop starts, feeds MotionEvents straight to the view on the test thread, and polls
 * conditions while idling the main looper so messages posted for the main thread still run. An
 * exception uncaught on any thread is recorded in loopFailure and rethrown from waitFor and stop.
 * Each driver must be stopped, which pauses the activity and so ends its loop.
 */
package com.game.bubbleshoot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity through its lifecycle with a surface the loop can draw on (Robolectric's
 * SurfaceView has none), touches it through GameSurfaceView.onTouchEvent, and waits for the real
 * loop thread.
 */
class GameDriver {
	final ActivityController<MainActivity> controller;
	final MainActivity activity;

	/** What killed the loop thread, if anything did. */
	static volatile Throwable loopFailure;

	GameDriver() {
		loopFailure = null;
		// Statics outlive an activity in one process, as they do between these tests.
		MainActivity.screenPending = false;
		MainActivity.gamePending = false;
		MainActivity.currentGame = null;
		HighScoreView.backPending = false;
		// Exceptions on the loop thread never reach JUnit by themselves. The default handler
		// captures them, and the volatile field makes the write visible to the test thread.
		Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> loopFailure = failure);
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		// The holder is replaced after create but before start and resume, so the thread started
		// in onResume draws on DeviceSurface.
		activity.view.holder = new DeviceSurface();
		controller.start().resume();
	}

	void stop() {
		// onPause stops the loop thread before any recorded failure is reported.
		controller.pause();
		if (loopFailure != null) throw new AssertionError("the loop thread died", loopFailure);
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		activity.view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Touches down, lets a frame see the press, then lifts. */
	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The loop clears touchDown once a frame has handled the press. Lifting before that could
		// make the down and the up meet in one frame.
		waitFor("the press seen", () -> !GameBoard.touchDown);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the centre of a button as its own bounds place it. */
	void tap(Button2 button) {
		// Integer centre of the bounds: for example, x 10 and right 50 give 30.
		tap((button.x + button.right) / 2, (button.y + button.bottom) / 2);
	}

	void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 20 s of wall-clock time. A dead loop is checked first, so its failure is
		// reported rather than a timeout.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (loopFailure != null) throw new AssertionError("the loop thread died", loopFailure);
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Idling runs messages the loop posted to main-thread handlers, and the 10 ms sleep
			// lets the loop thread advance between polls.
			shadowOf(Looper.getMainLooper()).idle();
			pause(10);
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Wrapping the interrupt as unchecked lets loops and lambdas call pause freely.
			throw new RuntimeException(e);
		}
	}

	/**
	 * A valid surface paced like a 60 Hz display (mode 2's fade adds (int)(frameRatio * 200) a
	 * frame). Its canvas has no bitmap: Robolectric's legacy canvas throws for a bitmap drawn wholly
	 * beside its target, as flying bubbles are, and one reused bitmap slows with every draw.
	 */
	static class DeviceSurface implements SurfaceHolder {
		final Surface surface = new Surface(new SurfaceTexture(0)) {
			@Override
			public boolean isValid() {
				// Always valid, so the loop treats the surface as ready without a window; the
				// SurfaceTexture only satisfies the constructor.
				return true;
			}
		};

		public Surface getSurface() { return surface; }
		public Canvas lockCanvas() {
			// The 16 ms sleep gives about 60 frames a second. Each frame gets a fresh Canvas with
			// no bitmap behind it, so draws go nowhere.
			pause(16);
			return new Canvas();
		}
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		/**
		 * Nothing is displayed, so posting a frame and registering callbacks do nothing.
		 */
		public void unlockCanvasAndPost(Canvas canvas) { }
		public void addCallback(Callback callback) { }
		public void removeCallback(Callback callback) { }
		public boolean isCreating() { return false; }
		public void setType(int type) { }
		public void setFixedSize(int width, int height) { }
		public void setSizeFromLayout() { }
		public void setFormat(int format) { }
		public void setKeepScreenOn(boolean screenOn) { }
		/**
		 * Reports GameLayout's screen size as the surface frame.
		 */
		public Rect getSurfaceFrame() { return new Rect(0, 0, GameLayout.screenWidth, GameLayout.screenHeight); }
	}
}
