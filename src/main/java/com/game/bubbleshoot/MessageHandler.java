/*
 * Dispatches integer codes sent to the activity's handler: 800 ticks the ad manager, 801 and 802
 * hide the banner (801 also shows an interstitial), 999 and 600 open dialogs, and 860 re-enables
 * the tracker. Other codes are ignored.
 */
package com.game.bubbleshoot;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
	final MainActivity owner;

	MessageHandler(final MainActivity activity) {
		this.owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what)
		{
		case 800:
			owner.adManager.tick();
			break;
		case 801:
			AdManager.setBannerVisible(false);
			AdManager.showInterstitial();
			break;
		case 802:
			AdManager.setBannerVisible(false);
			break;
		case 999:
			owner.showNameDialog();
			break;
		case 600:
			owner.showUnlockDialog();
			break;
		case 860:
			MainActivity.tracker.setEnabled(true);
			break;
		}
		super.handleMessage(msg);
	}
}
