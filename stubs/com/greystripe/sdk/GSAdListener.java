package com.greystripe.sdk;

/** Stand-in for the Greystripe SDK: what an ad tells its listeners. */
public interface GSAdListener {

	void onFetchedAd(GSAd ad);

	void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode);

	void onAdExpansion(GSAd ad);

	void onAdDismissal(GSAd ad);

	void onAdCollapse(GSAd ad);

	void onAdClickthrough(GSAd ad);
}
