package com.game.bubbleshoot;

import android.os.Message;

import java.util.TimerTask;

class PollTask extends TimerTask {
	final AdManager game;
	PollTask(AdManager game) {
		this.game = game;
	}

	/**
	 * Runs on the timer thread. Clearing bannerLoaded stops repeat fetches until it is set again.
	 * Message 800 is posted on every run.
	 */
	public void run() {
		if (game.bannerLoaded) {
			if (BubbleHelper.isNetworkConnected()) {
				game.fetchConfig();
				game.bannerLoaded= false;
			}
		}
		
		Message msg = Message.obtain();
		msg.what = 800;
		GameLayout.activity.handler.sendMessage(msg);
	}
}
