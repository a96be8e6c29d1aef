package com.greystripe.sdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Greystripe SDK's banner: a view that shows a fetched banner; a tap clicks it. */
public class GSMobileBannerAdView extends TextView implements GSAd {

	private final String mAppId;
	private final List<GSAdListener> mListeners = new CopyOnWriteArrayList<GSAdListener>();

	public GSMobileBannerAdView(Context context, String appId) {
		super(context);
		mAppId = appId;
		setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				for (GSAdListener listener : mListeners) listener.onAdClickthrough(GSMobileBannerAdView.this);
			}
		});
	}

	public void addListener(GSAdListener listener) {
		mListeners.add(listener);
	}

	/**
	 * refresh only sets placeholder text after a delay; Greystripe's refresh loads a banner from
	 * its server.
	 */
	public void refresh() {
		GSSdkInfo.answerFetch(this, mListeners, new Runnable() {
			@Override public void run() {
				setText("Greystripe banner for " + mAppId);
			}
		});
	}
}
