package com.millennialmedia.android;

/** Stand-in for the Millennial Media SDK: callbacks that do nothing until overridden. */
public class BasicMMAdListener {

	public void MMAdCachingCompleted(MMAdView adview, boolean success) {
	}

	public void MMAdFailed(MMAdView adview) {
	}

	public void MMAdReturned(MMAdView adview) {
	}
}
