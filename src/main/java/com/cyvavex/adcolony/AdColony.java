/*
 * Reads AdColony settings from a classpath properties file and passes them to the AdColony SDK's
 * configure. The file is loaded once, cached in a static field, and shared by every lookup.
 * configure first resolves the app version, then builds the ID array: app ID first, primary zone
 * ID second, then any extra zone IDs found by key pattern. If the app ID or the primary zone ID is
 * missing, it throws IllegalStateException before the SDK is called.
 */
package com.cyvavex.adcolony;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cyvavex.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class AdColony {
	private static final String TAG = AdColony.class.getSimpleName();
	
	/**
	 * Provide your AdColony app ID.
	 */
    public static final String APP_ID = "app.id";
    
    /**
     * Provide a default zone id for AdColony.
     */
    public static final String ZONE_ID = "zone.id";
    
    /**
     * (Optional) provide the version number for the currently running app.  If left unspecified,
     * the version number will be extracted from Manifest.
     */
    public static final String APP_VERSION = "app.version";
    
    /**
     * Provide a regex matching any keys that are not the ZONE_ID but which are still valid zone_ids
     * and should be loaded.
     */
    public static final String SECONDARY_ZONE_ID_REGEX =
    		Pattern.quote(ZONE_ID + ".") + "\\d+";
    
    /**
     * The version is resolved before any ID checks, so a missing version fails first even if the
     * IDs are also absent.
     */
    public static void configure(Activity activity) {
    	String version = getVersion(activity);
    	Log.d(TAG, "Using app version: " + version);
    	
    	// The order is fixed: index 0 is the app ID and index 1 is the primary zone. The
    	// subList(2, …) log below relies on exactly two entries coming before the secondary IDs.
    	List<String> adcIds = new ArrayList<String>();
    	String appId = getAdColonyProperties().getProperty(APP_ID);
    	if (appId == null) throw new IllegalStateException(APP_ID + " must be specified.");
    	Log.d(TAG, "Using App ID: " + appId);
    	adcIds.add(appId);
    	
    	String zoneId = getAdColonyProperties().getProperty(ZONE_ID);
    	if (zoneId == null) throw new IllegalStateException(ZONE_ID + " must be specified.");
    	adcIds.add(zoneId);
    	Log.d(TAG, "Using primary Zone ID:" + zoneId);
    	
    	// Keys such as zone.id.1 or zone.id.12 match, but zone.id and zone.id.a do not. Secondary
    	// IDs are added in Properties iteration order, not in numeric key order.
    	getPropertiesMatching(SECONDARY_ZONE_ID_REGEX, adcIds);
    	Log.d(TAG, "Using Additional Zone IDs:" + adcIds.subList(2, adcIds.size()));
    	
    	com.jirbo.adcolony.AdColony.configure(activity, version, adcIds.toArray(new String[] {}));
    }
    
    /**
     * This cache is filled on the first call and reused by all later calls.
     */
    private static Properties sAdColonyProperties = null;
    public static Properties getAdColonyProperties() {
    	if (sAdColonyProperties != null) return sAdColonyProperties;
    	
    	sAdColonyProperties = Util.getClasspathProperties("/assets/adcolony.properties");
    	
    	return sAdColonyProperties;
    }
    
    /**
     * matches() requires the whole key to fit the pattern. Null values and whitespace-only values
     * are skipped, and kept values are added untrimmed.
     */
    private static void getPropertiesMatching(String regex, Collection<String> result) {
    	Properties properties = getAdColonyProperties();
    	Pattern pattern = Pattern.compile(regex);
    	for (Map.Entry<Object, Object> entry : properties.entrySet()) {
    		if (pattern.matcher(entry.getKey().toString()).matches()) {
    			Object value = entry.getValue();
    			if (value == null) continue;
    			String stringValue = value.toString();
    			if (!stringValue.trim().isEmpty())
    				result.add(stringValue);
    		}
    	}
    }
    
    /**
     * An app.version key that is present wins even when its value is empty. Otherwise the
     * installed package's versionName is used.
     */
    private static String getVersion(Activity activity) {
    	Properties adcProperties = getAdColonyProperties();
    	String version = adcProperties.getProperty(APP_VERSION);
    	if (version != null) return version;
    	
    	try {
    		PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
    		return pi.versionName;
    	} catch (PackageManager.NameNotFoundException nameNotFoundException) {
    		throw new IllegalStateException("No " + APP_VERSION + " specified and cannot infer from Manifest.",
    				nameNotFoundException);
    	}
    }
}
