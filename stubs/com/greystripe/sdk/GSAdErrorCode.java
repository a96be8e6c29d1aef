package com.greystripe.sdk;

/** Stand-in for the Greystripe SDK: why a fetch failed. */
public enum GSAdErrorCode {
	NO_FILL
}
