package com.applovin.mediation.ads;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's interstitial, which is not rebuilt here: there is no ad network, so
 * loadAd() only marks it ready and showAd() shows nothing and leaves it not ready until the next
 * load. Only the members that the app calls.
 */
public class MaxInterstitialAd {
	private boolean ready;

	public MaxInterstitialAd(Activity activity) {
	}

	public void loadAd() {
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd() {
		ready = false;
	}
}
