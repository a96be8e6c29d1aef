package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Greystripe SDK's interstitial: a fetched ad is ready until it is displayed. */
public class GSFullscreenAd implements GSAd {

	private static final String TAG = GSFullscreenAd.class.getSimpleName();

	private final String mAppId;
	private final List<GSAdListener> mListeners = new CopyOnWriteArrayList<GSAdListener>();
	private boolean mReady;

	public GSFullscreenAd(Context context, String appId) {
		mAppId = appId;
	}

	public void addListener(GSAdListener listener) {
		mListeners.add(listener);
	}

	public void fetch() {
		GSSdkInfo.answerFetch(this, mListeners, new Runnable() {
			@Override public void run() {
				mReady = true;
			}
		});
	}

	public boolean isAdReady() {
		return mReady;
	}

	/** Shows a ready ad, which is dismissed a moment later. */
	public void display() {
		if (!mReady) return;
		mReady = false;
		Log.i(TAG, "Showing Greystripe interstitial for " + mAppId);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override public void run() {
				for (GSAdListener listener : mListeners) listener.onAdDismissal(GSFullscreenAd.this);
			}
		}, GSSdkInfo.ANSWER_DELAY_MS);
	}
}
