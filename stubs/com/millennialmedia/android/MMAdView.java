package com.millennialmedia.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the Millennial Media SDK's ad: fetch caches an ad, display shows it and it is
 * returned a moment later.
 */
public class MMAdView {

	private static final String TAG = MMAdView.class.getSimpleName();
	private static final long ANSWER_DELAY_MS = 100;

	private final String mApid;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BasicMMAdListener mListener = new BasicMMAdListener();
	private boolean mCached;

	public MMAdView(Activity activity, String apid, String adType, boolean accelerate, HashMap<String, String> metaData) {
		mApid = apid;
	}

	public void setListener(BasicMMAdListener listener) {
		mListener = listener;
	}

	public void fetch() {
		mHandler.postDelayed(new Runnable() {
			@Override public void run() {
				if (MMAdViewSDK.adsAvailable) {
					mCached = true;
					mListener.MMAdCachingCompleted(MMAdView.this, true);
				} else {
					mListener.MMAdFailed(MMAdView.this);
				}
			}
		}, ANSWER_DELAY_MS);
	}

	public boolean check() {
		return mCached;
	}

	/**
	 * display here only logs and reports the ad as returned later, whereas the Millennial SDK's
	 * display puts the cached ad on screen.
	 */
	public boolean display() {
		if (!mCached) return false;
		mCached = false;
		Log.i(TAG, "Showing Millennial ad for " + mApid);
		mHandler.postDelayed(new Runnable() {
			@Override public void run() {
				mListener.MMAdReturned(MMAdView.this);
			}
		}, ANSWER_DELAY_MS);
		return true;
	}
}
