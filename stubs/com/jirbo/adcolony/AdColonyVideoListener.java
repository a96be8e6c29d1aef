package com.jirbo.adcolony;

/** Stand-in for the AdColony SDK: what a video tells its listener. */
public interface AdColonyVideoListener {

	void onAdColonyVideoStarted();

	void onAdColonyVideoFinished();
}
