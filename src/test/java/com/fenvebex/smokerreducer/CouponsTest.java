/*
 * Robolectric tests of the e-cig coupons menu item on both Status and Statistics. A local HTTP
 * server serves a coupon feed, and its address is stored as storedECigFeedAddress. After the menu
 * pick and OK, each test reads the mail text handed to a chooser, or the toast shown when nothing
 * answers. The server lives for a single test and is stopped afterwards.
 */
package com.fenvebex.smokerreducer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The "E-Cig Coupons" item of the Status and Statistics menus. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	/** Each entry of stubs/ecigfeed.xml: title, description, link, expiry. */
	private static final String[][] COUPONS = {
			{ "Starter Kit 20% Off", "Twenty percent off any starter kit", "http://shop.example/starter-kit", "12/31/2011" },
			{ "Free Cartridges", "Five free cartridges with any order", "http://shop.example/cartridges", "11/30/2011" },
			{ "Free Shipping", "Free shipping on orders over 30 dollars", "http://shop.example/shipping", "10/15/2011" } };

	private HttpServer server;

	/**
	 * Marking version 1.0 as seen keeps the what's-new dialog from opening during setup.
	 */
	@Before
	public void versionSeen() {
		Host.prefs().edit().putFloat("storedCurrentVersionNumber", 1.0f).commit();
	}

	@After
	public void stopServer() {
		// A stop delay of 0 frees the port at once. Tests that never start a server leave the
		// field null.
		if (server != null)
			server.stop(0);
	}

	private void serveFeed() throws Exception {
		// The stub feed is read as UTF-8 from the stubs folder of the working directory.
		serveFeed(new String(Files.readAllBytes(Paths.get("stubs/ecigfeed.xml")), "UTF-8"));
	}

	private void serveFeed(String xml) throws Exception {
		final byte[] feed = xml.getBytes("UTF-8");
		// Port 0 lets the system pick a free port, which is read back after start to build the
		// stored address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ecigfeed.xml", exchange -> {
			// The declared length is the feed's exact byte count, so the body is sent in one piece
			// before the exchange closes.
			exchange.sendResponseHeaders(200, feed.length);
			exchange.getResponseBody().write(feed);
			exchange.close();
		});
		server.start();
		feedAt(server.getAddress().getPort());
	}

	private static void feedAt(int port) {
		Host.prefs().edit().putString("storedECigFeedAddress", "http://127.0.0.1:" + port + "/ecigfeed.xml").commit();
	}

	/**
	 * Picks "E-Cig Coupons" in the activity's menu, presses OK, and waits (at most 10 s) for the
	 * lookup to end with a started activity or a toast.
	 */
	private static void askForCoupons(Activity activity) throws InterruptedException {
		Host.choose(activity, R.string.ecigCoupons);
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// This allows 200 rounds of 50 ms. Each round idles the main looper so work posted to it
		// runs. The loop stops as soon as an activity is started or a toast appears.
		for (int i = 0; i < 200 && Shadows.shadowOf(activity).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void assertChooserListsTheCoupons(Activity activity) {
		Intent mail = Host.mailChosen(activity);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each coupon must appear as its title, then description, link and expiry on indented
		// lines, each ending with a newline.
		for (String[] c : COUPONS)
			assertTrue(text, text.contains(c[0] + "\n " + c[1] + "\n Coupon link : " + c[2] + "\n Expires on : " + c[3] + "\n"));
	}

	@Test
	public void eachMenuMailsTheFeedsCouponsThroughAChooser() throws Exception {
		serveFeed();

		StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
		askForCoupons(status);
		assertChooserListsTheCoupons(status);

		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		askForCoupons(statistics);
		assertChooserListsTheCoupons(statistics);
	}

	@Test
	public void entriesWithAnEmptyOrMissingTextAreStillMailed() throws Exception {
		// The only entry has no description element and an empty expiration. Both come out as
		// empty text in the mail.
		serveFeed("<feed><entry><title>Free Cartridges</title><expiration/><link href=\"http://shop.example/cartridges\"/></entry></feed>");

		for (Activity activity : new Activity[] { Robolectric.buildActivity(StatusActivity.class).setup().get(),
				Robolectric.buildActivity(StatisticsActivity.class).setup().get() }) {
			askForCoupons(activity);
			String text = Host.mailChosen(activity).getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.contains("Free Cartridges\n \n Coupon link : http://shop.example/cartridges\n Expires on : \n"));
		}
	}

	@Test
	public void withNothingListeningEachMenuShowsTheNoConnectionToast() throws Exception {
		// Binding a socket to a free port and then closing it leaves an address where nothing
		// listens, so the lookup fails to connect.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		feedAt(free.getLocalPort());
		free.close();

		Activity[] activities = { Robolectric.buildActivity(StatusActivity.class).setup().get(),
				Robolectric.buildActivity(StatisticsActivity.class).setup().get() };
		for (Activity activity : activities) {
			// Clearing toasts stops the wait loop from ending early on the previous activity's
			// toast.
			ShadowToast.reset();
			askForCoupons(activity);
			assertEquals("NO INTERNET CONNECTION DETECTED!", ShadowToast.getTextOfLatestToast());
			// A failed lookup starts no activity.
			assertNull(Shadows.shadowOf(activity).peekNextStartedActivity());
		}
	}
}
