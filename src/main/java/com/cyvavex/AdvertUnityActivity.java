/*
 * Hosts a Unity player above a MoPub banner and wires four interstitial networks into the shared
 * Interstitials chain. onCreate builds the banner first because its height sizes the Unity view,
 * then stacks both views, then creates and prefetches the interstitials. It registers one handler
 * per network in the order AdColony, Greystripe, Millennial, MoPub, appending them to the chain in
 * that order. Greystripe banners are shown inside the MoPub banner view through its custom-event
 * calls. Each handler moves to the UI thread and shows its ad if ready; otherwise it calls nextAd,
 * and most also refetch. onDestroy removes all four handlers before stopping Unity.
 */
package com.cyvavex;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.greystripe.sdk.GSSdkInfo;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;
import com.millennialmedia.android.BasicMMAdListener;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAdViewSDK;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.cyvavex.Interstitials.AdChain;
import com.cyvavex.adcolony.AdColony;
import com.cyvavex.greystripe.Greystripe;
import com.cyvavex.millennial.Millennial;
import com.cyvavex.mopub.Mopub;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Properties;

public class AdvertUnityActivity extends Activity {
	
	/**
	 * Package-private so Util can log under the same tag.
	 */
	static final String TAG = AdvertUnityActivity.class.getSimpleName();
	
	/**
	 * Keys read from the MoPub properties; width and height accept a plain pixel count or a number
	 * ending in dp or dip.
	 */
	private static final String AD_WIDTH = "ad.width";
	private static final String AD_HEIGHT = "ad.height";
	private static final String AD_TESTING = "ad.testing.enabled"; 
	
	/**
	 * The two suffixes can't both match, since "dip" ends in "ip", so the dp and dip branches
	 * never overlap.
	 */
	private static final String DP_SUFFIX = "dp";
	private static final String DIP_SUFFIX = "dip";
	
	private UnityPlayer mUnityPlayer;
	private MoPubView mMoPubBanner;
	/**
	 * Not added to the layout itself; once an ad is fetched it is placed inside mMoPubBanner
	 * through setAdContentView.
	 */
	private GSMobileBannerAdView mGreystripeBanner;
	
	/**
	 * Assigned in setupInterstitials before the handlers that read them are registered; their own
	 * listeners also use them to refetch.
	 */
	private MMAdView mMillennialInterstitial;
	private MoPubInterstitial mMoPubInterstitial;
	private GSFullscreenAd mGreystripeInterstitial;
		
	/**
	 * Parses a size property. "50dp" drops the two-character suffix and converts 50 dp to pixels
	 * (75 at density 1.5), "50dip" drops three characters the same way, and "50" is taken as raw
	 * pixels. A missing key throws IllegalArgumentException, and a non-numeric number part throws
	 * NumberFormatException from parseInt.
	 */
	private int getDimension(Properties properties, String property) {
		final String value = properties.getProperty(property);
		if (value == null) {
			throw new IllegalArgumentException("Mopub property " + property + " is not defined.");
		} else {
			final int len = value.length();
			final int ret;
			if (value.endsWith(DP_SUFFIX)) {
				Log.d(TAG, "Using dp for: " + value);
				ret = getPixelsFromDP(Integer.parseInt(value.substring(0, len - DP_SUFFIX.length())));			
			} else if (value.endsWith(DIP_SUFFIX)) {
				Log.d(TAG, "Using dip for: " + value);
				ret = getPixelsFromDP(Integer.parseInt(value.substring(0, len - DIP_SUFFIX.length())));
			} else {
				ret = Integer.parseInt(value);
			}
			return ret;
		}
	}
	
	/**
	 * Gives true only when the value equals "true" ignoring case; a missing key yields null, which
	 * Boolean.parseBoolean reads as false.
	 */
	private boolean getBoolean(Properties properties, String property, boolean fallback) {
		try {
			final String value = properties.getProperty(property);
			return Boolean.parseBoolean(value);
		} catch (IllegalArgumentException ex) {
			return fallback;
		}
	}
	
	private int getPixelsFromDP(int dp) {
		final DisplayMetrics dms = getResources().getDisplayMetrics();		
		// applyDimension multiplies by the display density and the cast truncates: 33 dp at
		// density 1.5 is 49.5, returned as 49.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dms);
	}
	
	/**
	 * The Unity view gets the full screen height in pixels minus the banner height, e.g. 800 - 75
	 * = 725, at full width.
	 */
	private LayoutParams getRemainingScreenHeight(int height) {		
		final DisplayMetrics dms = getResources().getDisplayMetrics();
		return new LayoutParams(LayoutParams.MATCH_PARENT, dms.heightPixels -height);
	}
		
	@Override protected void onCreate(Bundle savedInstanceState) {
	  
		super.onCreate(savedInstanceState);
		
		// Set before any MMAdView is created in setupInterstitials.
		MMAdViewSDK.logLevel = 2; // Millennial log level
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		// requestWindowFeature must run before setContentView, which setupLayout calls later in
		// this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    // Order matters: the banner height sizes the Unity view, setupLayout needs both views
	    // built, and handlers are registered only after their ad objects exist.
	    final int height = setupBannerAds();
	    setupUnityPlayer(height);
	    setupLayout();
	    setupInterstitials();
	    
	    Log.d(TAG, String.format("Greystripe device ID: %s", GSSdkInfo.getHashedDeviceId(this)));

  }
	
	/**
	 * Only the MoPub height is returned; the Greystripe banner is shown inside the MoPub view, so
	 * it takes no extra space.
	 */
	private int setupBannerAds() {
		final int height = setupMoPubBannerAds();
		setupGreystripeBannerAds();
		return height;
	}
	
	private int setupMoPubBannerAds() {

	    final Properties props = Mopub.getMopubProperties();
		final String adUnitId = props.getProperty("ad.banner.unit.id");
	    final int width = getDimension(props, AD_WIDTH);
	    final int height = getDimension(props, AD_HEIGHT);
	    final boolean testing = getBoolean(props, AD_TESTING, false);
	   
	    Log.d(TAG, "Using Banner Ad Unit id: " + adUnitId);
	    Log.d(TAG, "Using Ad Dimensions: " + width + "x" + height);
	    Log.d(TAG, "Ad testing enabled: " + testing);
	    
	    mMoPubBanner = new MoPubView(this);
	    mMoPubBanner.setTesting(testing);
	    mMoPubBanner.setAdUnitId(adUnitId);
	    mMoPubBanner.setLayoutParams(new LayoutParams(width, height));
	    // Width and height are already in pixels from getDimension; loadAd starts the first banner
	    // request right away.
	    mMoPubBanner.loadAd();
	    
	    return height;
		
	}
	
	private void setupGreystripeBannerAds() {
		
		// Bridges Greystripe banner events into the MoPub banner's custom-event calls, so MoPub
		// can show the Greystripe ad or move on when it fails.
		final GSAdListener listener = new GSAdListener() {

			@Override public void onFetchedAd(GSAd ad) {
				Log.i(TAG, "Greystripe banner ad fetched.  Showing via MoPub.");
				// Success is reported to MoPub before the Greystripe view is swapped in as the
				// banner content.
				mMoPubBanner.customEventDidLoadAd();
				mMoPubBanner.setAdContentView(mGreystripeBanner);
			}

			@Override public void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode) {
				Log.i(TAG, "Greystripe banner ad failed to load: " + errorCode);
				// Reporting failure lets MoPub move on from Greystripe for this banner.
				mMoPubBanner.customEventDidFailToLoadAd();
			}

			@Override public void onAdExpansion(GSAd expansion) {
				Log.i(TAG, "Greystripe banner ad expansion.");
			}

			@Override public void onAdDismissal(GSAd ad) {
				Log.i(TAG, "Greystripe banner ad dismissed.");
			}

			@Override public void onAdCollapse(GSAd ad) {
				Log.i(TAG, "Greystripe banner ad collapsed.");
			}

			@Override public void onAdClickthrough(GSAd ad) {
				Log.i(TAG, "Greystripe banner ad clicked..");
				// Tells MoPub a click action is starting.
				mMoPubBanner.customEventActionWillBegin();
			}
			
		};
		
		final String id = Greystripe.getGreystripeProperties().getProperty("application.id"); 
		Log.i(TAG, "Using Greystripe Application ID for banners: " + id);
				
		// A banner fetch is started by refresh in onGreystripeBanner.
		mGreystripeBanner = new GSMobileBannerAdView(this, id);
		mGreystripeBanner.addListener(listener);
		
	}
  
	/**
	 * Creates the Unity player from its own settings, with defaults of a hidden status bar and
	 * gles_mode 1, and sizes it to the height left below the screen after the banner.
	 */
	private void setupUnityPlayer(int height) {
		
		mUnityPlayer = new UnityPlayer(this);

		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		final LayoutParams params = getRemainingScreenHeight(height);
		
		Log.d(TAG, "Using layout params: " + params.width + "x" + params.height);
		
		mUnityPlayer.init(glesMode, false);
		mUnityPlayer.setLayoutParams(params);
		
	}
	
	/**
	 * Creation order differs from registration order; only the registration order sets which
	 * network the chain tries first.
	 */
	private void setupInterstitials() {
		
		setupAdColonyInterstitial();
		setupMillennialInterstitial();
		setupGreystripeInterstitial();
		setupMopubInterstitial();
		
		int idx;
		// register returns the key it used, one above the current highest, so on an empty registry
		// these are 0 to 3.
		idx = Interstitials.register(mAdColonyHandler);
		Log.i(TAG, "Registered AdColony interstitial with index: " + idx);
		
		idx = Interstitials.register(mGreystripeHandler);
		Log.i(TAG, "Registered Greystripe interstitial with index: " + idx);
		
		idx = Interstitials.register(mMillennialHandler);
		Log.i(TAG, "Registered Millennial interstitial with index: " + idx);
		
		idx = Interstitials.register(mMoPubHandler);
		Log.i(TAG, "Registered MoPub interstitial with index: " + idx);
		
	}
	
	private void setupAdColonyInterstitial() {
		AdColony.configure(this);
	}
	
	private void setupGreystripeInterstitial() {
		
		// Refetches after each dismissal so a fresh ad is ready for the next chain run; a failed
		// fetch is only logged, and the handler refetches when it finds no ad ready.
		final GSAdListener listener = new GSAdListener() {
			
			@Override public void onAdDismissal(GSAd ad) {
				Log.i(TAG, "Greystripe dismissal for ad: " + ad + ".  Prefetching next.");
				mGreystripeInterstitial.fetch();
			}

			@Override public void onAdClickthrough(GSAd ad) {
				Log.i(TAG, "Greystripe ad click-through for ad: " + ad);
			}

			@Override public void onAdCollapse(GSAd ad) {
				Log.i(TAG, "Greystripe ad collapse for ad: " + ad);
			}

			@Override public void onAdExpansion(GSAd ad) {
				Log.i(TAG, "Greystripe ad expansion for ad: " + ad);				
			}

			@Override public void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode) {
				Log.i(TAG, "Greystripe failed to load with code: " + errorCode);
			}

			@Override public void onFetchedAd(GSAd ad) {
				Log.i(TAG, "Greystripe ad fetched.");
			}
			
		};
		
		final String id = Greystripe.getGreystripeProperties().getProperty("application.id"); 
		Log.i(TAG, "Using Greystripe Application ID for interstitials: " + id);
		
		mGreystripeInterstitial = new GSFullscreenAd(this, id);
						
		mGreystripeInterstitial.addListener(listener);
		// Prefetch so the first chain run can find an ad ready.
		mGreystripeInterstitial.fetch();
		
	}
	
	private void setupMillennialInterstitial() {
		
		final String apid = Millennial.getProperties().getProperty("interstitial.apid");
		
		// Only MMAdReturned starts the next prefetch; the caching and failure callbacks just log.
		final BasicMMAdListener listener = new BasicMMAdListener() {

			@Override public void MMAdCachingCompleted(MMAdView adview, boolean success) {
				Log.i(TAG, "Millennial ad loaded successfully.");
			}

			@Override public void MMAdFailed(MMAdView adview) {
				Log.i(TAG, "Millennial ad failed.");
			}

			@Override public void MMAdReturned(MMAdView adview) {
				Log.i(TAG, "Millennial ad returned.  Pre-fetching next ad.");
				mMillennialInterstitial.fetch();
			}
			
		};
		
		// No targeting metadata is supplied.
		final HashMap<String, String> adMetaData = null;
		
		Log.d(TAG, "Using millennial APID: " + apid);
		
		// The handler later checks and displays this view; it is fetched again after MMAdReturned
		// or whenever the handler can't display.
		mMillennialInterstitial = new MMAdView(this, apid, "MMFullScreenAdTransition", true, adMetaData);
		mMillennialInterstitial.setListener(listener);
		
		Log.i(TAG, "Prefetching Millennial interstitial.");
		mMillennialInterstitial.fetch();
		
	}
	
	private void setupMopubInterstitial() {
		
	    final Properties props = Mopub.getMopubProperties();
		final String id = props.getProperty("ad.interstitial.unit.id");
		final boolean testing = getBoolean(props, AD_TESTING, false);
		
		// Both callbacks start another load when no ad is ready, so loading keeps going without
		// waiting for the chain.
		final MoPubInterstitial.MoPubInterstitialListener listener = new MoPubInterstitial.MoPubInterstitialListener() {

			@Override
			public void OnInterstitialLoaded() {
				if (mMoPubInterstitial.isReady()) {
					Log.i(TAG, "Mopub interstitial loaded successfully.");					
				} else {
					Log.i(TAG, "Mopub interstitial is not ready.  Pre-fetching next ad.");
					mMoPubInterstitial.load();
				}
			}

			@Override
			public void OnInterstitialFailed() {
				Log.d(TAG, "Mopub interstitial failed.  Prefetching next ad.");
				mMoPubInterstitial.load();
			}
			
		};
		
		mMoPubInterstitial = new MoPubInterstitial(this, id);
		mMoPubInterstitial.setTesting(testing);
		mMoPubInterstitial.setListener(listener);
		mMoPubInterstitial.load();
		
	}
	
	/**
	 * The vertical layout stacks the Unity player above the banner, matching the height taken from
	 * the screen in getRemainingScreenHeight.
	 */
	private void setupLayout() {
		
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.addView(mUnityPlayer);
		layout.addView(mMoPubBanner);
		
		// Must follow requestWindowFeature in onCreate.
		setContentView(layout);
        
	}
	
  /**
   * The registry is static, so the handlers are removed here; a later chain would otherwise still
   * reach this activity's ad objects.
   */
  @Override protected void onDestroy() {
		super.onDestroy();
		
		Interstitials.deregister(mAdColonyHandler);
		Interstitials.deregister(mMillennialHandler);
		Interstitials.deregister(mGreystripeHandler);
		Interstitials.deregister(mMoPubHandler);
		
		mUnityPlayer.quit();
		
	}

  @Override protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}
	
  @Override protected void onResume() {
	  
		super.onResume();
		
		mUnityPlayer.resume();
		// AdColony is resumed along with the activity.
		com.jirbo.adcolony.AdColony.resume(this);
		
  }
  
  @Override public void onConfigurationChanged(Configuration newConfig) {
	  
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

  /**
   * The superclass result is discarded; Unity's return value decides whether the key was consumed.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		return mUnityPlayer.onKeyDown(keyCode, event);
	}
	
  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		return mUnityPlayer.onKeyUp(keyCode, event);
	}
	
	/**
	 * Refreshes the Greystripe banner; its listener then reports load or failure to mMoPubBanner.
	 */
	public void onGreystripeBanner(final MoPubView moPubAdView) {
		Log.i(TAG, "Got call to load custom Greystripe Banner.");
		mGreystripeBanner.refresh();
	}
	
	private Interstitials.Handler mAdColonyHandler = new Interstitials.Handler() {
				
		// show posts the work to the UI thread and returns at once, so Interstitials.show returns
		// before any ad is shown and any nextAd call runs later on the UI thread.
		@Override public void show(final AdChain chain) {
			AdvertUnityActivity.this.runOnUiThread(new Runnable() {
				@Override public void run() {
					doShow(chain);
				}
			});
		}
		
		public void doShow(final AdChain chain) {
			
			boolean showNext = true;
			
			// A new AdColonyVideoAd is made on each call, and readiness is asked of that fresh
			// object.
			final AdColonyVideoAd ad = new AdColonyVideoAd();
			
			if (ad.isReady()) {
				
				Log.i(TAG, "AdColony ad is ready.  Attempting to show.");
					   
				final AdColonyVideoListener listener = new AdColonyVideoListener() {

					@Override public void onAdColonyVideoStarted() {
						Log.i(TAG, "AdColony video ad started.");
					} 
					
					@Override public void onAdColonyVideoFinished() {
						Log.i(TAG, "AdColony video ad finished.");
					}
					
				};

				// show returning false means nothing was displayed, so the chain moves on; true
				// ends the chain here.
				showNext = !ad.show(listener);
				
			} else {
				Log.i(TAG, "AdColony is not ready.  Calling next ad in chain.");
			}
			// Reached both when AdColony isn't ready and when show returns false.
			if (showNext) {
				Log.d(TAG, "AdColony failed to show.  Showing next ad in chain.");
				chain.nextAd();
			}
		}
		
		@Override public String toString() {
			return "AdColony Handler " + super.toString();
		}
		
	};
	
	private Interstitials.Handler mMillennialHandler = new Interstitials.Handler() {

		@Override public void show(final AdChain chain) {
			AdvertUnityActivity.this.runOnUiThread(new Runnable() {
				@Override public void run() {
					doShow(chain);
				}
			});
		}
		
		public void doShow(final AdChain chain) {
			
			boolean success = false;
			
			// display only runs if check passes; if either fails, a refetch starts and the next
			// network is tried, while after a successful display the MMAdReturned listener does
			// the refetch.
			if (mMillennialInterstitial.check() && mMillennialInterstitial.display()) {
				success = true;
				Log.i(TAG, "Millennial ad successfully displayed.");
			} else {
				Log.i(TAG, "Millennial ad is not ready or could not be displayed.  Fetching again.");
			}
			
			if (!success) {
				mMillennialInterstitial.fetch();
				chain.nextAd();
			}
		}
		
		@Override public String toString() {
			return "Millennial Handler " + super.toString();
		}
		
	};
	
	private Interstitials.Handler mGreystripeHandler = new Interstitials.Handler() {
		
		@Override public void show(final AdChain chain) {
			AdvertUnityActivity.this.runOnUiThread(new Runnable() {
				@Override public void run() {
					
					boolean success = false;
					
					// Readiness alone decides success, so the chain stops here whenever a
					// Greystripe ad is ready.
					if (mGreystripeInterstitial.isAdReady()) {
						success = true;
						Log.i(TAG, "Greystripe ad is ready. Showing.");
						mGreystripeInterstitial.display();
					} else {
						Log.i(TAG, "Greystripe ad is not ready. Skipping, and re-loading for next time.");
						mGreystripeInterstitial.fetch();
					}
					
					if (!success) {
						chain.nextAd();
					}					
					
				}
			});
		}
		
		@Override public String toString() {
			return "Greystripe Handler " + super.toString();
		}
		
	};
	
	private Interstitials.Handler mMoPubHandler = new Interstitials.Handler() {
		
		@Override public void show(final AdChain chain) {
				AdvertUnityActivity.this.runOnUiThread(new Runnable() {
					@Override public void run() {
						doShow(chain);
					}
				});
			}
		
		private void doShow(final AdChain chain) {
			Log.d(TAG, "Attempting to load MoPub interstitial.");
			// When not ready it passes to the next handler first, then starts a load for a later
			// chain run.
			if (mMoPubInterstitial.isReady()) {
				mMoPubInterstitial.show();
			} else {
				chain.nextAd();
				mMoPubInterstitial.load();
			}
		}
		
		@Override public String toString() {
			return "MoPub Handler " + super.toString();
		}
	};

}
