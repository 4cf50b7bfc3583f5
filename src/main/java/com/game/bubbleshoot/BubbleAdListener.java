/*
 * Ad callbacks that set AdManager's static flags: leaving the app through an ad raises a counter
 * and requests re-init, and once the counter exceeds five the activity finishes.
 */
package com.game.bubbleshoot;

import com.google.android.gms.ads.AdListener;

class BubbleAdListener extends AdListener {

	@Override
	public void onAdLeftApplication() {
		AdManager.startupDelay++;
		AdManager.needsAdInit = true;
		if (AdManager.startupDelay > 5) {
			GameLayout.activity.finish();
		}
	}
	
	@Override
	public void onAdLoaded() {
		AdManager.adShowing = true;
	}
	
	@Override
	public void onAdClosed() {}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {}
	
	@Override
	public void onAdOpened() {}
	
}
