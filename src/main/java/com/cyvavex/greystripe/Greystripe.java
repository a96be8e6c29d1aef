/*
 * Loads greystripe.properties from the classpath on the first call and caches it for reuse. The
 * application.id key name can be looked up in it.
 */
package com.cyvavex.greystripe;

import com.cyvavex.Util;

import java.util.Properties;

public class Greystripe {
	public static final String APPLICATION_ID = "application.id";
	
	private static Properties sGreystripeProperties = null;
	public static Properties getGreystripeProperties() {
		if (sGreystripeProperties != null) return sGreystripeProperties;
		
		sGreystripeProperties = Util.getClasspathProperties("/assets/greystripe.properties");
		
		return sGreystripeProperties;
	}
}
