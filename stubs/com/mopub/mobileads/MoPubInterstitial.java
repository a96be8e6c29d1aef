package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Stand-in for the MoPub SDK's interstitial: a loaded ad is ready until it is shown. */
public class MoPubInterstitial {

	private static final String TAG = MoPubInterstitial.class.getSimpleName();

	public interface MoPubInterstitialListener {

		void OnInterstitialLoaded();

		void OnInterstitialFailed();
	}

	private final String mAdUnitId;
	private boolean mTesting;
	private MoPubInterstitialListener mListener;
	private boolean mReady;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setTesting(boolean testing) {
		mTesting = testing;
	}

	public void setListener(MoPubInterstitialListener listener) {
		mListener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override public void run() {
				mReady = MoPubView.adsAvailable;
				if (mReady) {
					mListener.OnInterstitialLoaded();
				} else {
					mListener.OnInterstitialFailed();
				}
			}
		}, MoPubView.ANSWER_DELAY_MS);
	}

	public boolean isReady() {
		return mReady;
	}

	/**
	 * show here only logs and clears the flag, whereas MoPub's show opens the ad in a full-screen
	 * activity.
	 */
	public void show() {
		if (!mReady) return;
		mReady = false;
		Log.i(TAG, "Showing MoPub interstitial " + mAdUnitId + (mTesting ? " (testing)" : ""));
	}
}
