package com.cyvavex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The start: does the host's part. Launches the launcher activity as Android does, lets the ad
 * networks answer, asks for an interstitial as the game does, and finishes the activity.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test public void launch() {
		// Sends logs to standard output, so the run shows what each step did.
		ShadowLog.stream = System.out;
		final ActivityController<AdvertUnityActivity> controller = Robolectric.buildActivity(AdvertUnityActivity.class).setup();
		// One second lets every stub fetch answer, each after 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Interstitials.show();
		// Lets the shown ad run to its end before the activity is finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		controller.pause().stop().destroy();
	}
}
