/*
 * Timer task that refetches config and clears the flag when AdManager reports a loaded banner and
 * Wi-Fi is connected, then always posts a message with what = 800 to the activity handler.
 */
package com.game.bubbleshoot;

import android.os.Message;

import java.util.TimerTask;

class PollTask extends TimerTask {
	final AdManager adManager;
	PollTask(AdManager adManager) {
		this.adManager = adManager;
	}

	public void run() {
		if (adManager.bannerLoaded) {
			if (BubbleHelper.isNetworkConnected()) {
				adManager.fetchConfig();
				adManager.bannerLoaded= false;
			}
		}
		
		Message msg = Message.obtain();
		msg.what = 800;
		GameLayout.activity.handler.sendMessage(msg);
	}
}
