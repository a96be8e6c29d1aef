package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the AdColony SDK, with no network. {@link #adsAvailable} says whether the server
 * has a video to give.
 */
public class AdColony {

	private static final String TAG = AdColony.class.getSimpleName();

	public static boolean adsAvailable = true;

	static Activity sActivity;
	static String sZoneId;

	/** The app id comes first, then the zone ids; the first zone is the primary one. */
	public static void configure(Activity activity, String appVersion, String... ids) {
		Log.i(TAG, "Configured app " + ids[0] + " version " + appVersion + " with zones "
				+ Arrays.asList(ids).subList(1, ids.length));
		sActivity = activity;
		sZoneId = ids.length > 1 ? ids[1] : null;
	}

	public static void resume(Activity activity) {
		Log.i(TAG, "Resumed in " + activity);
		sActivity = activity;
	}
}
