/*
 * Keeps a static, thread-safe registry of interstitial handlers under ascending integer keys and
 * runs them as a fallback chain. show walks the handlers in key order: each receives the chain and
 * calls nextAd if it couldn't display, which hands control to the next handler, while a handler
 * that succeeds simply doesn't call it. An exception thrown from a handler's show also moves on to
 * the next one.
 */
package com.cyvavex;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class Interstitials {

	private static final String TAG = Interstitials.class.getSimpleName();
	/**
	 * A skip-list map keeps keys sorted, so iteration follows registration order.
	 */
	private static final ConcurrentNavigableMap<Integer, Handler> callbacks = new ConcurrentSkipListMap<Integer, Interstitials.Handler>();
	
	public interface Handler {
		
		/** Called when this handler should show an interstitial ad.  If it fails to complete, the chain
		 * may be used to trigger the next interstitial to display.  This is done by invoking nextAd
		 * on the chain.
		 * 
		 */
		public void show(AdChain chain);
		
	}

	public interface AdChain {
		
		public void nextAd();
		
	}
	
	public static void show() {
		
		// This iterator is weakly consistent: handlers added or removed while a chain runs may or
		// may not be reached.
		final Iterator<Handler> itr = callbacks.values().iterator();
		
		Log.i(TAG, "Showing new interstitial ad chain.");
		
		new AdChain() {
			
			@Override public void nextAd() {
				
				if (itr.hasNext()) {
					try {
						final Handler next = itr.next();
						Log.i(TAG, "Showing next interstitial ad: " + next);
						next.show(this);
					} catch (Exception ex) {
						Log.d(TAG, "Caught exception showing ad.  Rolling over to next ad automatically.", ex);
						nextAd();
					}
				} else {
					Log.i(TAG, "Reached the end of the ad chain.  Interstitial failed.");
				}
			}
			
		}.nextAd();
		
	}
	
	public static int register(Handler callback) {
		
		for (;;) {
			
			final Map.Entry<Integer, Handler> last = callbacks.lastEntry();
			// The next key is the last key plus one, or 0 when empty; if another thread takes it
			// first, putIfAbsent returns that handler and the loop retries with a fresh last
			// entry.
			final Integer idx = last == null ? 0 : last.getKey() + 1;
			final Handler existing = callbacks.putIfAbsent(idx, callback);
			
			if (existing == null || existing == callback) {
				Log.i(TAG, "Added interstitial: " + callback + " with index " + idx);
				return idx;
			}
			
		}
		
	}
	
	public static boolean deregister(Handler callback) {
		
		boolean ret = false;
		
		for (final Iterator<Map.Entry<Integer, Handler>> itr = callbacks.entrySet().iterator(); itr.hasNext();) {
			final Map.Entry<Integer, Handler> entry = itr.next();
			// Compared by identity, and every matching entry is removed, so a handler registered
			// twice is removed entirely.
			if (entry.getValue() == callback) {
				itr.remove();
				ret = true;
				Log.i(TAG, "Deregistered interstitial handeer: " + callback);
			}
		}
		
		return ret;
		
	}
	
}
