package com.millennialmedia.android;

/**
 * Stand-in for the Millennial Media SDK, with no network. {@link #adsAvailable} says whether the
 * server has an ad to give.
 */
public class MMAdViewSDK {

	public static int logLevel;

	public static boolean adsAvailable = true;
}
