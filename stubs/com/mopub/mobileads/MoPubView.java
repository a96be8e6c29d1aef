package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the MoPub SDK's banner, with no network. {@link #adsAvailable} says whether
 * MoPub's server has an ad to give, for banners and interstitials alike. The server answers a
 * banner load with the app's custom event: the public method onGreystripeBanner(MoPubView) of the
 * activity that holds the view.
 */
public class MoPubView extends FrameLayout {

	private static final String TAG = MoPubView.class.getSimpleName();
	static final long ANSWER_DELAY_MS = 100;

	public static boolean adsAvailable = true;

	private String mAdUnitId;
	private boolean mTesting;
	private String mState = "new";

	public MoPubView(Context context) {
		super(context);
	}

	public String getState() { return mState; }

	public void setTesting(boolean testing) {
		mTesting = testing;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd() {
		Log.i(TAG, "Loading banner " + mAdUnitId + (mTesting ? " (testing)" : ""));
		mState = "loading";
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override public void run() {
				if (!adsAvailable) {
					Log.i(TAG, "No banner for " + mAdUnitId);
					mState = "no ad";
					return;
				}
				try {
					getContext().getClass().getMethod("onGreystripeBanner", MoPubView.class).invoke(getContext(), MoPubView.this);
				} catch (ReflectiveOperationException ex) {
					throw new IllegalStateException("Custom event failed", ex);
				}
			}
		}, ANSWER_DELAY_MS);
	}

	public void customEventDidLoadAd() {
		setState("custom event loaded");
	}

	public void customEventDidFailToLoadAd() {
		setState("custom event failed");
	}

	public void customEventActionWillBegin() {
		setState("custom event action began");
	}

	private void setState(String state) {
		Log.i(TAG, state);
		mState = state;
	}

	public void setAdContentView(View view) {
		removeAllViews();
		if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
		addView(view);
	}
}
