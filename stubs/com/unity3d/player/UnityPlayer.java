package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player: a plain view that keeps the state the hosting activity
 * sets and logs each call. It runs no engine. Keys are taken only while it is initialised, not
 * paused and not quit.
 */
public class UnityPlayer extends FrameLayout {

	private static final String TAG = UnityPlayer.class.getSimpleName();

	private final Bundle mSettings = new Bundle();
	private boolean mInitialised;
	private int mGlesMode;
	private boolean mPaused;
	private boolean mQuit;
	private boolean mFocus;
	private Configuration mConfiguration;

	public UnityPlayer(Activity activity) {
		super(activity);
	}

	public Bundle getSettings() { return mSettings; }
	public boolean isInitialised() { return mInitialised; }
	public int getGlesMode() { return mGlesMode; }
	public boolean isPaused() { return mPaused; }
	public boolean isQuit() { return mQuit; }
	public boolean isWindowFocused() { return mFocus; }
	public Configuration getConfiguration() { return mConfiguration; }

	public void init(int glesMode, boolean trueColor) {
		Log.i(TAG, "init, gles mode " + glesMode);
		mInitialised = true;
		mGlesMode = glesMode;
	}

	public void pause() {
		Log.i(TAG, "pause");
		mPaused = true;
	}

	public void resume() {
		Log.i(TAG, "resume");
		mPaused = false;
	}

	public void quit() {
		Log.i(TAG, "quit");
		mQuit = true;
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configuration changed: " + newConfig);
		mConfiguration = newConfig;
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "window focus: " + hasFocus);
		mFocus = hasFocus;
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		return takesKey("key down", keyCode);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		return takesKey("key up", keyCode);
	}

	/**
	 * Unity's key methods pass the event into the running game; this stub ignores the event and
	 * FrameLayout's own handling and only reports the flag check.
	 */
	private boolean takesKey(String what, int keyCode) {
		final boolean taken = mInitialised && !mPaused && !mQuit;
		Log.i(TAG, what + " " + keyCode + (taken ? " taken" : " not taken"));
		return taken;
	}
}
