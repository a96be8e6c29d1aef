/*
 * Checks AdColony.configure against the shared AdColony settings by reading back the last
 * "Configured app" line that the AdColony stub logs. Each test edits the shared Properties before
 * configuring, and tearDown restores them from a clone taken at construction.
 */
package com.cyvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.cyvavex.adcolony.AdColony;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Properties mAdColony = AdColony.getAdColonyProperties();
	private final Properties mSaved = (Properties) mAdColony.clone();
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@After public void tearDown() {
		mAdColony.clear();
		mAdColony.putAll(mSaved);
	}

	private static String configured() {
		String last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdColony")) {
			if (item.msg.startsWith("Configured app ")) last = item.msg;
		}
		return last;
	}

	@Test public void adColonyIsConfiguredFromItsSettingsAndTheManifestVersion() {
		AdColony.configure(mActivity);
		// With no app.version set, the logged version is 1.0; loading a properties path absent
		// from the classpath must throw IllegalStateException.
		assertEquals("Configured app adcolony-app-id version 1.0 with zones [adcolony-zone-id]", configured());
		try {
			Util.getClasspathProperties("/assets/missing.properties");
			fail("loaded a missing file");
		} catch (IllegalStateException expected) {
		}
	}

	/**
	 * zone.id.1 joins the zones, blank zone.id.2 is dropped and zone.idx does not match the
	 * numbered-key form, giving [adcolony-zone-id, second-zone] and version 2.5.
	 */
	@Test public void adColonyTakesEveryNonBlankSecondaryZoneAndAnExplicitVersion() {
		mAdColony.setProperty("zone.id.1", "second-zone");
		mAdColony.setProperty("zone.id.2", " ");
		mAdColony.setProperty("zone.idx", "not-a-zone");
		mAdColony.setProperty("app.version", "2.5");
		AdColony.configure(mActivity);
		assertEquals("Configured app adcolony-app-id version 2.5 with zones [adcolony-zone-id, second-zone]", configured());
	}

	@Test public void adColonyNeedsAnAppIdAndAZoneId() {
		// The putAll after each key puts it back, so only one required key is missing at a time.
		for (String key : new String[] { AdColony.APP_ID, AdColony.ZONE_ID }) {
			mAdColony.remove(key);
			try {
				AdColony.configure(mActivity);
				fail("configured without " + key);
			} catch (IllegalStateException expected) {
			}
			mAdColony.putAll(mSaved);
		}
	}
}
