/*
 * Loads mopub.properties from the classpath on the first call and caches it in a static field. The
 * interstitial and banner unit ID key names can be looked up in it.
 */
package com.cyvavex.mopub;

import com.cyvavex.Util;

import java.util.Properties;

public class Mopub {
	public static final String AD_INTERSTITIAL_UNIT_ID = "ad.interstitial.unit.id";
	public static final String AD_BANNER_UNIT_ID = "ad.banner.unit.id";
	
	private static Properties sMopubProperties = null;
	public static Properties getMopubProperties() {
		if (sMopubProperties != null) return sMopubProperties;
		
		sMopubProperties = Util.getClasspathProperties("/assets/mopub.properties");
		
		return sMopubProperties;
	}
}
