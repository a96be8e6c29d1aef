/*
 * Drives the static Interstitials chain with three lambda handlers. show calls them in registered
 * order, going on past one that throws or calls nextAd and stopping at one that returns. register
 * returns each handler's position, and deregister gives true only while the handler is still in
 * the chain. The finally block takes the handlers out so the shared chain is left as found.
 */
package com.cyvavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialsTest {

	@Test public void registerOrdersTheChainAndDeregisterRemovesByIdentity() {
		final List<String> shown = new ArrayList<String>();
		final Interstitials.Handler throwing = chain -> {
			shown.add("throwing");
			throw new IllegalStateException("no ad");
		};
		final Interstitials.Handler unready = chain -> {
			shown.add("unready");
			chain.nextAd();
		};
		final Interstitials.Handler ready = chain -> shown.add("ready");
		try {
			final int first = Interstitials.register(throwing);
			assertEquals(first + 1, Interstitials.register(unready));
			assertEquals(first + 2, Interstitials.register(ready));
			Interstitials.show();
			assertEquals(Arrays.asList("throwing", "unready", "ready"), shown);

			assertTrue(Interstitials.deregister(unready));
			assertFalse(Interstitials.deregister(unready));
			shown.clear();
			Interstitials.show();
			assertEquals(Arrays.asList("throwing", "ready"), shown);
		} finally {
			Interstitials.deregister(throwing);
			Interstitials.deregister(ready);
		}
	}
}
