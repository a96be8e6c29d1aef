package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Stand-in for the Greystripe SDK, with no network. {@link #adsAvailable} says whether the
 * server has an ad to give; fetches are answered later on the main thread.
 */
public class GSSdkInfo {

	public static boolean adsAvailable = true;

	static final long ANSWER_DELAY_MS = 100;

	/** A SHA-1 hash of the device's ANDROID_ID, in hex. */
	public static String getHashedDeviceId(Context context) {
		final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			final StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(String.valueOf(id).getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Answers a fetch of the ad: runs onFetched and tells the listeners, or tells them it failed. */
	static void answerFetch(final GSAd ad, final List<GSAdListener> listeners, final Runnable onFetched) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override public void run() {
				final boolean fetched = adsAvailable;
				if (fetched) onFetched.run();
				for (GSAdListener listener : listeners) {
					if (fetched) {
						listener.onFetchedAd(ad);
					} else {
						listener.onFailedToFetchAd(ad, GSAdErrorCode.NO_FILL);
					}
				}
			}
		}, ANSWER_DELAY_MS);
	}
}
