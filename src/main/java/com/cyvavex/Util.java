/*
 * Loads a Properties resource, resolved against AdvertUnityActivity's class, so a name without a
 * leading slash is relative to its package; a missing or unreadable resource throws
 * IllegalStateException.
 */
package com.cyvavex;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Util {

	public static Properties getClasspathProperties(String resource) {
		
		final InputStream is = AdvertUnityActivity.class.getResourceAsStream(resource);
		
		if (is == null) {
			throw new IllegalStateException("No file found: " + resource);
		}
		
		final Properties properties = new Properties();
		
		try {
			properties.load(is);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		} finally {
			try {
				// Closed in finally so the stream is released on success or error; a close failure
				// is only logged.
				is.close();
			} catch (IOException ex) {
				Log.w(AdvertUnityActivity.TAG, ex);
			}
		}
		
		return properties;
		
	}
	
}
