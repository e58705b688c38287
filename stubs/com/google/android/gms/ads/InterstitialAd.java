// Plain stand-in for the ad service's InterstitialAd: no ad is fetched. A load completes on the
// main thread after the call returns, and show() only leaves a log line.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
	public static final String TAG = "InterstitialAd";

	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd " + adUnitId);
		// Always succeeds, never calling onAdFailedToLoad, unlike the real class, which calls it
		// when a load fails.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i(TAG, "show " + adUnitId);
	}
}
