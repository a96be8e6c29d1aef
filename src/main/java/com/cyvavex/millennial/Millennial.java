package com.cyvavex.millennial;

import com.cyvavex.Util;

import java.util.Properties;

public class Millennial {
	/**
	 * You must provide your Millennial interstitial APID.
	 */
	public static final String INTERSTITIAL_APID = "interstitial.apid";
	
	/**
	 * No caching: every call reads the file again and returns a new object.
	 */
	public static Properties getProperties() {
		return Util.getClasspathProperties("/assets/millennial.properties");
	}
}
