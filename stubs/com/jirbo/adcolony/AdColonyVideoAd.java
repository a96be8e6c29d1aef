package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Stand-in for the AdColony SDK: a video ad in the primary zone. */
public class AdColonyVideoAd {

	private static final String TAG = AdColonyVideoAd.class.getSimpleName();

	public boolean isReady() {
		return AdColony.sZoneId != null && AdColony.adsAvailable;
	}

	/** Plays the video: it starts now and finishes a moment later. False when none is ready. */
	public boolean show(final AdColonyVideoListener listener) {
		if (!isReady()) return false;
		Log.i(TAG, "Playing AdColony video of zone " + AdColony.sZoneId + " in " + AdColony.sActivity);
		listener.onAdColonyVideoStarted();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override public void run() {
				listener.onAdColonyVideoFinished();
			}
		}, 100);
		return true;
	}
}
