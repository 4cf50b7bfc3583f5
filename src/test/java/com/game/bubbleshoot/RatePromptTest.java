/*
 * Tests AppRater's launch count, day delay, answers and host check through SharedPreferences and
 * the dialogs Robolectric records. firstLaunch builds the activity so that onCreate counts launch
 * one. launch repeats the rater's launch call and reports whether a new showing dialog appeared.
 * backdate moves a stored timestamp into the past instead of waiting days. The local server counts
 * requests so a test can see that the reachability check ran.
 */
package com.game.bubbleshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rate prompt as MainActivity starts it at each launch. Its reachability check GETs a fixed
 * host, which the test hosts file (surefire's argLine) points at 127.0.0.1, where the test serves
 * port 80 itself; nothing reaches the internet.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
	/**
	 * 2 × 24 × 60 × 60 × 1000 = 172800000 ms.
	 */
	static final long TWO_DAYS = 2L * 24 * 60 * 60 * 1000;
	/**
	 * Incremented on the server's own thread, hence atomic.
	 */
	final AtomicInteger requests = new AtomicInteger();
	HttpServer server;
	MainActivity activity;
	SharedPreferences prefs;

	@After
	public void tearDown() {
		stopServer();
	}

	void startServer() throws Exception {
		// Binds the loopback address only; a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// Status 200 with length -1 sends no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	void stopServer() {
		// stop(0) closes without waiting for open exchanges; the field is nulled so tearDown also
		// works for a test that never started a server.
		if (server != null) server.stop(0);
		server = null;
	}

	/** The first launch: MainActivity.onCreate runs the rater. */
	void firstLaunch() {
		activity = Robolectric.buildActivity(MainActivity.class).create().get();
		// The rater's keys live in the preferences file named after the package.
		prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
	}

	/** One more launch, the same call onCreate makes; true when it opened a new dialog. */
	boolean launch() {
		Dialog before = ShadowDialog.getLatestDialog();
		new AppRater(activity).onAppLaunched(true);
		Dialog latest = ShadowDialog.getLatestDialog();
		// A dialog counts only if it is new and still showing.
		return latest != before && latest.isShowing();
	}

	void backdate(String key, long ms) {
		// commit writes synchronously, so the next launch reads the backdated time.
		prefs.edit().putLong(key, System.currentTimeMillis() - ms).commit();
	}

	void click(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Each answer button must close the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void opensFromTheEighthLaunchAndKeepsEachAnswer() throws Exception {
		startServer();
		firstLaunch();
		backdate("APPIRATER_FIRST_USE_DATE", TWO_DAYS);
		// With first use two days back, launches 2 to 7 stay silent and the eighth opens the
		// prompt.
		for (int i = 2; i <= 7; i++) assertFalse("launch " + i, launch());
		assertTrue(launch());
		assertTrue(requests.get() > 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		assertTrue(shadowOf(dialog).getTitle().toString().contains(name));
		assertTrue(((TextView) dialog.findViewById(R.id.appirater_message_textview)).getText().toString().contains(name));
		assertTrue(((TextView) dialog.findViewById(R.id.appirater_rate_button)).getText().toString().contains(name));

		// Later: not at once, again 2 days on.
		click(R.id.appirater_later_button);
		// Later starts a reminder period from now, so the next launch shows nothing.
		assertFalse(launch());
		backdate("APPIRATER_REMINDER_REQUEST_DATE", TWO_DAYS);
		assertTrue(launch());

		// No thanks: never again for this version.
		click(R.id.appirater_cancel_button);
		backdate("APPIRATER_REMINDER_REQUEST_DATE", TWO_DAYS);
		assertFalse(launch());

		// A new version counts afresh: its first launch is not due, its 8th is.
		int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		// An older stored version code makes the next launch count as the first of a new version.
		prefs.edit().putInt("APPIRATER_CURRENT_VERSION", version - 1).commit();
		assertFalse(launch());
		backdate("APPIRATER_FIRST_USE_DATE", TWO_DAYS);
		for (int i = 2; i <= 7; i++) assertFalse("launch " + i, launch());
		assertTrue(launch());

		// Rate: the market page, and never again for this version.
		click(R.id.appirater_rate_button);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
		backdate("APPIRATER_REMINDER_REQUEST_DATE", TWO_DAYS);
		assertFalse(launch());
	}

	@Test
	public void notBeforeTwoDaysNorWithTheHostUnreachable() throws Exception {
		// No server runs yet, so the host check fails and launches 8 and 9 stay silent despite the
		// count and the days.
		firstLaunch();
		backdate("APPIRATER_FIRST_USE_DATE", TWO_DAYS);
		for (int i = 2; i <= 9; i++) assertFalse("launch " + i, launch());

		startServer();
		// One minute short of two days is too early even with the host reachable.
		backdate("APPIRATER_FIRST_USE_DATE", TWO_DAYS - 60000);
		assertFalse(launch());
		backdate("APPIRATER_FIRST_USE_DATE", TWO_DAYS);
		assertTrue(launch());
	}
}
