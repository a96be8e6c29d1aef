package com.greystripe.sdk;

/** Stand-in for the Greystripe SDK: an ad, handed to listeners. */
public interface GSAd {
}
