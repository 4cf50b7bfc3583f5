package com.google.android.gms.ads;

/**
 * STAND-IN for the ad library's AdListener, which no registry here serves: the five callbacks
 * BubbleAdListener overrides, empty. No ad service calls them.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
