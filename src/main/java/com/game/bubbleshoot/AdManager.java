/*
 * Paces interstitial requests with SystemClock.elapsedRealtime, which keeps counting in deep
 * sleep. The constructor stamps lastAdTime and schedules PollTask on a daemon Timer every
 * POLL_PERIOD_MS, the first run after one period. hasElapsedAtLeast compares the clock with that
 * stamp, and postAdMessage restamps it before sending message 801 to the activity handler, so each
 * post restarts the wait.
 */
package com.game.bubbleshoot;

import android.os.SystemClock;

import java.util.Timer;

/**
 * Ad pacing from the app's own clock: an interstitial is asked for (message 801) when a round
 * starts 300 s or more after the app's start or the last ad. The ad service itself is not part of
 * this program: the members marked STAND-IN show nothing.
 */
class AdManager {
	// How often PollTask runs; the program names no period.
	static final long POLL_PERIOD_MS = 60000;
	static long lastAdTime;

	// STAND-IN: nothing sets it true without the ad service.
	boolean bannerLoaded;
	// STAND-IN: counters and flags kept for BubbleAdListener.
	static int startupDelay;
	static boolean needsAdInit;
	static boolean adShowing;

	AdManager() {
		lastAdTime = SystemClock.elapsedRealtime();
		new Timer(true).schedule(new PollTask(this), POLL_PERIOD_MS, POLL_PERIOD_MS);
	}

	static boolean hasElapsedAtLeast(int seconds) {
		// Multiplying by 1000L makes the product a long, so large second counts cannot overflow
		// int.
		return SystemClock.elapsedRealtime() - lastAdTime >= seconds * 1000L;
	}

	static void postAdMessage() {
		lastAdTime = SystemClock.elapsedRealtime();
		GameLayout.activity.handler.sendEmptyMessage(801);
	}

	// STAND-IN: the ad server's config fetch.
	void fetchConfig() {
	}

	// STAND-IN: the ad service's refresh.
	void tick() {
	}

	// STAND-IN: no banner is shown.
	static void setBannerVisible(boolean visible) {
	}

	// STAND-IN: no interstitial is shown.
	static void showInterstitial() {
	}
}
