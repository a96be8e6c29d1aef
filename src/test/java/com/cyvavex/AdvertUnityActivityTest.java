/*
 * Tests AdvertUnityActivity under Robolectric against the stub ad SDKs. Tests choose which
 * networks have ads through the stubs' static adsAvailable flags and the shared Mopub settings,
 * both set before launch. Each test advances the main looper so the stubs' delayed answers arrive.
 * It then checks the view tree, the player's state, the banner's state string and log lines read
 * from ShadowLog. Flags, settings and the static Interstitials chain outlive a test, so tearDown
 * restores them.
 */
package com.cyvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cyvavex.mopub.Mopub;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.greystripe.sdk.GSSdkInfo;
import com.millennialmedia.android.MMAdViewSDK;
import com.mopub.mobileads.MoPubView;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class AdvertUnityActivityTest {

	/**
	 * Cloned at construction, before a test edits it, so tearDown can restore every key, including
	 * removed ones.
	 */
	private final Properties mMopub = Mopub.getMopubProperties();
	private final Properties mSavedMopub = (Properties) mMopub.clone();
	private ActivityController<AdvertUnityActivity> mController;

	/**
	 * Skips the destroy when no launch happened or the test already destroyed the activity; the
	 * flags go back to true, their starting value in the stubs.
	 */
	@After public void tearDown() {
		if (mController != null) mController.pause().stop().destroy();
		mMopub.clear();
		mMopub.putAll(mSavedMopub);
		com.jirbo.adcolony.AdColony.adsAvailable = true;
		GSSdkInfo.adsAvailable = true;
		MMAdViewSDK.adsAvailable = true;
		MoPubView.adsAvailable = true;
	}

	/**
	 * The idle lets the stubs answer the banner load and the fetches started during setup before
	 * the test looks.
	 */
	private AdvertUnityActivity launch() {
		mController = Robolectric.buildActivity(AdvertUnityActivity.class).setup();
		idle();
		return mController.get();
	}

	/**
	 * Runs main-looper tasks due within a second, which covers the stubs' 100 ms answers and
	 * whatever those answers post.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * In the root layout the UnityPlayer is at index 0 and the MoPubView at index 1; player() and
	 * banner() depend on that order.
	 */
	private ViewGroup layout() {
		return (ViewGroup) ((ViewGroup) mController.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	private UnityPlayer player() {
		return (UnityPlayer) layout().getChildAt(0);
	}

	private MoPubView banner() {
		return (MoPubView) layout().getChildAt(1);
	}

	private static List<String> logs(String tag) {
		final List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	/**
	 * Matches by prefix, so a message with text appended, such as an ad unit id, still counts.
	 */
	private static int count(String tag, String message) {
		int n = 0;
		for (String logged : logs(tag)) if (logged.startsWith(message)) n++;
		return n;
	}

	/**
	 * Each must equal the start of a logged message; CHAIN_FAILED holds two spaces.
	 */
	private static final String GREYSTRIPE_SHOWN = "Greystripe ad is ready. Showing.";
	private static final String MILLENNIAL_SHOWN = "Millennial ad successfully displayed.";
	private static final String ADCOLONY_SHOWN = "AdColony video ad started.";
	private static final String TRIED = "Showing next interstitial ad: ";
	private static final String CHAIN_FAILED = "Reached the end of the ad chain.  Interstitial failed.";

	@Test public void launchesGameScreenWithUnityAboveBanner() {
		final AdvertUnityActivity activity = launch();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(player().isInitialised());
		assertEquals(1, player().getGlesMode());
		assertEquals(480, banner().getLayoutParams().width);
		assertEquals(75, banner().getLayoutParams().height);
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels - 75, player().getLayoutParams().height);
		assertTrue(logs(AdvertUnityActivity.TAG).contains("Greystripe device ID: " + GSSdkInfo.getHashedDeviceId(activity)));
	}

	/**
	 * At hdpi the density is 1.5, so 320dip gives 480 pixels, while a bare 50 stays 50 pixels and
	 * the player gets the rest.
	 */
	@Test public void bannerSizeScalesDipAndTakesBareNumbersAsPixels() {
		mMopub.setProperty("ad.width", "320dip");
		mMopub.setProperty("ad.height", "50");
		final AdvertUnityActivity activity = launch();
		assertEquals(480, banner().getLayoutParams().width);
		assertEquals(50, banner().getLayoutParams().height);
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels - 50, player().getLayoutParams().height);
	}

	/**
	 * assertSame demands the exact class, which tells the two cases apart since
	 * NumberFormatException extends IllegalArgumentException; mController stays null, so tearDown
	 * destroys nothing.
	 */
	@Test public void bannerSizeMissingOrNotANumberStopsTheLaunch() {
		for (String height : Arrays.asList(null, "fiftydp")) {
			if (height == null) mMopub.remove("ad.height"); else mMopub.setProperty("ad.height", height);
			try {
				Robolectric.buildActivity(AdvertUnityActivity.class).setup();
				fail("launched with ad.height " + height);
			} catch (RuntimeException expected) {
				assertSame(height == null ? IllegalArgumentException.class : NumberFormatException.class, expected.getClass());
			}
		}
	}

	/**
	 * The stub banner answers its load by calling onGreystripeBanner on the activity. A click
	 * reports an action, and a second call with Greystripe out of ads fails once its answer runs.
	 */
	@Test public void greystripeBannerIsShownInsideMoPubBanner() {
		final AdvertUnityActivity activity = launch();
		assertEquals("custom event loaded", banner().getState());
		final GSMobileBannerAdView greystripe = (GSMobileBannerAdView) banner().getChildAt(0);

		greystripe.performClick();
		assertEquals("custom event action began", banner().getState());

		GSSdkInfo.adsAvailable = false;
		activity.onGreystripeBanner(banner());
		idle();
		assertEquals("custom event failed", banner().getState());
	}

	@Test public void interstitialChainTriesNetworksInRegisteredOrder() {
		com.jirbo.adcolony.AdColony.adsAvailable = false;
		GSSdkInfo.adsAvailable = false;
		MMAdViewSDK.adsAvailable = false;
		launch();
		Interstitials.show();
		final List<String> tried = new ArrayList<String>();
		for (String message : logs("Interstitials")) {
			// Splitting "Showing next interstitial ad: AdColony" on spaces puts the network name
			// at index 4.
			if (message.startsWith(TRIED)) tried.add(message.split(" ")[4]);
		}
		assertEquals(Arrays.asList("AdColony", "Greystripe", "Millennial", "MoPub"), tried);
		assertEquals(1, count("MoPubInterstitial", "Showing MoPub interstitial"));
		assertEquals(0, count("Interstitials", CHAIN_FAILED));
	}

	@Test public void firstReadyNetworkWins() {
		launch();
		Interstitials.show();
		assertEquals(1, count(AdvertUnityActivity.TAG, ADCOLONY_SHOWN));
		assertEquals(1, count("Interstitials", TRIED));
	}

	/**
	 * The stub reads its flag when the delayed answer runs, so turning Greystripe on before idling
	 * lets the refetch succeed.
	 */
	@Test public void unreadyNetworksFetchAgainAndNoneReadyEndsTheChain() {
		com.jirbo.adcolony.AdColony.adsAvailable = false;
		GSSdkInfo.adsAvailable = false;
		MMAdViewSDK.adsAvailable = false;
		MoPubView.adsAvailable = false;
		launch();
		Interstitials.show();
		assertEquals(4, count("Interstitials", TRIED));
		assertEquals(1, count("Interstitials", CHAIN_FAILED));

		GSSdkInfo.adsAvailable = true;
		idle();
		Interstitials.show();
		assertEquals(1, count(AdvertUnityActivity.TAG, GREYSTRIPE_SHOWN));
	}

	/**
	 * Each show uses up the ready ad, and idling lets the refetch answer. The MoPub steps show it
	 * once, leave it unready while its flag is off, and show it again only after the flag is back
	 * and the looper has run.
	 */
	@Test public void interstitialsAreFetchedAgainAfterUse() {
		com.jirbo.adcolony.AdColony.adsAvailable = false;
		launch();
		Interstitials.show();
		idle();
		Interstitials.show();
		assertEquals(2, count(AdvertUnityActivity.TAG, GREYSTRIPE_SHOWN));

		GSSdkInfo.adsAvailable = false;
		idle();
		Interstitials.show();
		idle();
		Interstitials.show();
		assertEquals(2, count(AdvertUnityActivity.TAG, MILLENNIAL_SHOWN));

		MMAdViewSDK.adsAvailable = false;
		idle();
		Interstitials.show();
		MoPubView.adsAvailable = false;
		Interstitials.show();
		idle();
		MoPubView.adsAvailable = true;
		idle();
		Interstitials.show();
		assertEquals(2, count("MoPubInterstitial", "Showing MoPub interstitial"));
	}

	@Test public void unityFollowsTheActivity() {
		final AdvertUnityActivity activity = launch();
		final UnityPlayer player = player();
		final KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, key));
		assertEquals(1, count("AdColony", "Resumed in "));

		mController.windowFocusChanged(true);
		assertTrue(player.isWindowFocused());
		final Configuration config = new Configuration();
		activity.onConfigurationChanged(config);
		assertSame(config, player.getConfiguration());

		mController.pause();
		assertTrue(player.isPaused());
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, key));
		mController.resume();
		assertFalse(player.isPaused());
		assertEquals(2, count("AdColony", "Resumed in "));

		mController.pause().stop().destroy();
		mController = null;
		assertTrue(player.isQuit());
		// register returns the new handler's position, so 0 shows the destroyed activity left no
		// handler in the chain; the probe is removed again afterwards.
		final Interstitials.Handler probe = chain -> { };
		assertEquals(0, Interstitials.register(probe));
		Interstitials.deregister(probe);
	}
}
