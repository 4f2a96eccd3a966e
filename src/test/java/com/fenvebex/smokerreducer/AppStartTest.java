/*
 * Robolectric tests of the launcher activity and the first Status screen. They cover the custom
 * title and the three tabs, which tab opens for a given stored state, and the what's-new dialog
 * that keeps showing until its OK stores the version. They also cover the tutorial link's website
 * dialog. State is written to the host's shared preferences before an activity is built. Results
 * are read back from those preferences, from the tab host's shadow and from the latest dialog.
 */
package com.fenvebex.smokerreducer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starting the app and its first look. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * The current tab is identified by its tag: tab_1 to tab_3, in the order Status, Statistics,
	 * Settings.
	 */
	private static String currentTab(smokerReducer app) {
		return Shadows.shadowOf(app.getTabHost()).getCurrentTabSpec().getTag();
	}

	private static String startTab() {
		// Builds and fully sets up a new launcher, so it picks its tab from whatever is stored at
		// that moment.
		return currentTab(Robolectric.buildActivity(smokerReducer.class).setup().get());
	}

	@Test
	public void launcherShowsTitleBarAndThreeTabsOnStatusForAFreshInstall() {
		smokerReducer app = Robolectric.buildActivity(smokerReducer.class).setup().get();

		assertTrue(app.getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE));
		ArrayList<View> title = new ArrayList<View>();
		app.getWindow().getDecorView().findViewsWithText(title, "Smoker Reducer", View.FIND_VIEWS_WITH_TEXT);
		// The title is found by searching the decor view for its text, so this checks that it is
		// really visible and not just present.
		assertTrue(title.get(0).isShown());
		assertEquals("tab_1", currentTab(app));
		String[] labels = { "Daily Status", "Statistics", "Settings" };
		for (int i = 0; i < 3; i++) {
			TabHost.TabSpec spec = Shadows.shadowOf(app.getTabHost()).getSpecByTag("tab_" + (i + 1));
			assertEquals(labels[i], Shadows.shadowOf(spec).getIndicatorLabel());
			assertNotNull(Shadows.shadowOf(spec).getIndicatorIcon());
		}
		// The Status tab's content is an intent naming StatusActivity, not an inflated view.
		assertEquals(StatusActivity.class.getName(), Shadows.shadowOf(Shadows.shadowOf(app.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
	}

	@Test
	public void tabFollowsTheStoredState() {
		// First run complete and no day running: statistics.
		Host.prefs().edit().putBoolean("storedIsFirstRunComplete", true).commit();
		// Preferences persist between the steps of this test, so every later step also has the
		// first run marked complete.
		assertEquals("tab_2", startTab());

		// A running day: status.
		Host.prefs().edit().putBoolean("storedIsTodayRunning", true).commit();
		// A running day takes priority over the completed first run and opens Status.
		assertEquals("tab_1", startTab());

		// A smoke press pending brings status back when the app resumes.
		Host.prefs().edit().putBoolean("storedIsTodayRunning", false).commit();
		ActivityController<smokerReducer> controller = Robolectric.buildActivity(smokerReducer.class).setup();
		assertEquals("tab_2", currentTab(controller.get()));
		Host.prefs().edit().putBoolean("storedIsButtonPressPending", true).commit();
		// The tab is chosen again on resume, not only on create, so the pending press takes effect
		// without rebuilding the activity.
		controller.pause().resume();
		assertEquals("tab_1", currentTab(controller.get()));
	}

	@Test
	public void freshInstallShowsLogoIntroAndWhatsNewOncePerVersion() {
		StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();

		assertEquals(View.VISIBLE, status.findViewById(R.id.StatusMainLogoImageView).getVisibility());
		assertEquals(status.getString(R.string.statusMainLogoText), ((TextView) status.findViewById(R.id.StatusMainLogoTextView)).getText().toString());
		assertTrue(((TextView) status.findViewById(R.id.statusReadTutorialLink)).getText().toString().startsWith(status.getString(R.string.statusReadTutorialLinkText)));
		AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(whatsNew.isShowing());
		// The title joins the popup title string with the version number, here 1.0.
		assertEquals(status.getString(R.string.firstRunTitlePopup) + "1.0", Shadows.shadowOf(whatsNew).getTitle().toString());

		Host.press(whatsNew, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1.0f, Host.prefs().getFloat("storedCurrentVersionNumber", 0), 0);

		// Clearing the latest dialog means the null check below shows that the second start opened
		// no dialog at all.
		ShadowDialog.reset();
		Robolectric.buildActivity(StatusActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void whatsNewCancelClosesWithoutStoring() {
		StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// Cancel finishes the Status activity and leaves the stored version at 0, so the dialog
		// would appear again on the next start.
		assertTrue(status.isFinishing());
		assertEquals(0f, Host.prefs().getFloat("storedCurrentVersionNumber", 0), 0);
	}

	@Test
	public void tutorialLinkOpensTheWebsiteInTheBrowser() {
		// Marking version 1.0 as seen stops the what's-new dialog from opening, so the latest
		// dialog below is the website one.
		Host.prefs().edit().putFloat("storedCurrentVersionNumber", 1.0f).commit();
		StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();

		status.findViewById(R.id.statusReadTutorialLink).performClick();
		AlertDialog website = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(status.getString(R.string.statusGoToWebsiteTitlePopup), Shadows.shadowOf(website).getTitle().toString());
		Host.press(website, DialogInterface.BUTTON_POSITIVE);

		Intent browser = Shadows.shadowOf(status).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.app-guide.example/about.html#howItWorks", browser.getData().toString());
		assertFalse(website.isShowing());
	}
}
