/*
 * Tests StatisticsActivity by seeding Host preferences for a schedule on a given day and running
 * SmokerReducerService once, as a smoke alarm would, before reading the tab's figures, badges,
 * lungs overlay and menu. The default locale is set to US before each test and put back after,
 * because money is formatted with the locale's currency symbol. Tests that keep one activity
 * through pause and restart check that figures, badges and the notification are handled again on
 * resume, not only on create.
 */
package com.fenvebex.smokerreducer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The Statistics tab, achievements and the Statistics options menu. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	/**
	 * Habit Buster and Money Saver come first. These are the two badges a day-3 start earns, and
	 * the tests check visibility by position in this order.
	 */
	private static final int[] BADGES = { R.id.statisticsHabitBustAchievementRelativeLayout, R.id.statisticsMoneySaveAchievementRelativeLayout,
			R.id.statisticsFaithfulAchievementRelativeLayout, R.id.statisticsHalfwayTroopAchievementRelativeLayout,
			R.id.statisticsDeterminedAchievementRelativeLayout, R.id.statisticsManifestAchievementRelativeLayout };

	/**
	 * Read when JUnit builds the test instance, before dollars runs, so it holds the locale from
	 * outside the test. JUnit builds a new instance for each test.
	 */
	private final Locale realLocale = Locale.getDefault();

	@Before
	public void dollars() {
		Locale.setDefault(Locale.US);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(realLocale);
	}

	/**
	 * Stored habits 16 h awake, 20 a day at 8.50 for 20, started, on the given day with the given
	 * cigs and the interval the scheduler stores for them; then a smoke time, as its alarm starts
	 * it: the service awards the achievements and posts their notification.
	 */
	private static void startedOnDay(int day, int cigsToday) {
		Host.storeHabits(7, 23, "20", "8.50", "20");
		// The initial interval 00:48:00 is 16 h / 20. The new interval is 16 h split over today's
		// count; for 16 cigs that is 3,600,000 ms, shown later as 01:00:00.
		Host.prefs().edit().putBoolean("storedSmokerReducerStarted", true).putString("storedInitialAverageTimeBetweenCigsText", "00:48:00")
				.putInt("storedDaysGoneBySinceStart", day).putInt("storedCurrentCigsPerDayInt", cigsToday)
				.putLong("storedNewCigIntervalLong", 16 * 3600000L / cigsToday).putString("storedTotalMoneySpentOnCigsRunningText", "24.65").commit();
		// One run of the service awards the badges earned so far and posts their notification.
		Host.runService(new Intent(Host.app(), SmokerReducerService.class));
	}

	private static String money(String day, String week, String month, String year) {
		return "Per Day: " + day + "\nPer Week: " + week + "\nPer Month: " + month + "\nPer Year: " + year;
	}

	/** Taps the badge and does the host's part: starts the activity the tap asked for. */
	private static AchievementActivity tapBadge(StatisticsActivity statistics, int badge) {
		statistics.findViewById(badge).performClick();
		// Takes the intent from the application's queue of started activities, so each tap is
		// checked against its own intent.
		Intent started = Shadows.shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(AchievementActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(AchievementActivity.class, started).setup().get();
	}

	private static int tableRowOf(TableLayout table, View view) {
		// Walks up until it reaches the direct child of the table. The view must be inside table,
		// or the walk runs past the root into a null parent.
		while (view.getParent() != table)
			view = (View) view.getParent();
		return table.indexOfChild(view);
	}

	private static float overlayAlpha(Activity activity) {
		// A drawable's alpha runs from 0, clear, to 255, opaque.
		return ((ImageView) activity.findViewById(R.id.statisticsImageViewLungsBlackness)).getDrawable().getAlpha();
	}

	@Test
	public void tabShowsNotApplicableBeforeTheStartThenTheFiguresAndTheLungs() {
		// The controller is kept so the same activity can be paused and resumed around the service
		// run.
		ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class).setup();
		StatisticsActivity statistics = controller.get();
		for (int id : new int[] { R.id.statisticsTableR3CLText, R.id.statisticsTableR3CRText, R.id.statisticsTableR5CLText, R.id.statisticsTableR5CRText,
				R.id.statisticsTableR7CLText, R.id.statisticsTableR7CRText, R.id.statisticsMoneyInfoBodyText })
			assertEquals("N/A", Host.text(statistics, id));
		assertEquals(money("N/A", "N/A", "N/A", "N/A"), Host.text(statistics, R.id.statisticsMoneySavedText));
		assertEquals(statistics.getString(R.string.achievementHintDefault), Host.text(statistics, R.id.achievementHintTextView));

		// Day 3 at 16 a day; the user comes back to the tab.
		controller.pause().stop();
		startedOnDay(3, 16);
		ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
		assertNotNull(notifications.getNotification(2));
		// Resuming the tab cancels the notification with id 2 and reloads every figure.
		controller.restart().resume();

		assertNull(notifications.getNotification(2));
		// On the left are the figures from the start, 20 a day every 48 min, and on the right
		// today's, 16 a day every hour.
		assertEquals("20", Host.text(statistics, R.id.statisticsTableR3CLText));
		assertEquals("16", Host.text(statistics, R.id.statisticsTableR3CRText));
		assertEquals("00:48:00", Host.text(statistics, R.id.statisticsTableR5CLText));
		assertEquals("01:00:00", Host.text(statistics, R.id.statisticsTableR5CRText));
		// A week is 7 days, a month 30.41 and a year 365. For example, 8.50 × 30.41 = 258.485 is
		// shown as $258.49.
		assertEquals(money("$8.50", "$59.50", "$258.49", "$3102.50"), Host.text(statistics, R.id.statisticsTableR7CLText));
		// Today's cost is 16 × 0.425 = 6.80 a day. The money saved is 8.50 − 6.80 = 1.70 a day, or
		// 1.70 × 365 = 620.50 a year.
		assertEquals(money("$6.80", "$47.60", "$206.79", "$2482.00"), Host.text(statistics, R.id.statisticsTableR7CRText));
		assertEquals(money("$1.70", "$11.90", "$51.70", "$620.50"), Host.text(statistics, R.id.statisticsMoneySavedText));
		// The price of a cig is shown to four places, 0.4250, unlike the two places the begin step
		// stores.
		assertEquals("Current Price Per Pack: $8.50\nCurrent Price Per Cig: $0.4250\nSpent on cigs since the start: $24.65",
				Host.text(statistics, R.id.statisticsMoneyInfoBodyText));
		// Each figure sits right under its label.
		TableLayout table = (TableLayout) statistics.findViewById(R.id.statisticsMiddleTableLayout);
		int[][] labelAndFigure = { { R.id.statisticsTableR2Text, R.id.statisticsTableR3CLText }, { R.id.statisticsTableR4Text, R.id.statisticsTableR5CLText },
				{ R.id.statisticsTableR6Text, R.id.statisticsTableR7CLText }, { R.id.statisticsMoneySavedHeader, R.id.statisticsMoneySavedText },
				{ R.id.statisticsMoneyInfoHeaderText, R.id.statisticsMoneyInfoBodyText } };
		String[] labels = { "Cigarettes per day", "Average time between cigarettes", "Money spent on cigarettes", "Money saved at the current rate",
				"Prices and money spent so far" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], Host.text(statistics, labelAndFigure[i][0]));
			assertTrue(statistics.findViewById(labelAndFigure[i][0]).isShown());
			// Each figure must sit in the table row right after its label's row.
			assertEquals(tableRowOf(table, statistics.findViewById(labelAndFigure[i][0])) + 1, tableRowOf(table, statistics.findViewById(labelAndFigure[i][1])));
		}

		View overlay = statistics.findViewById(R.id.statisticsImageViewLungsBlackness);
		assertEquals("Tap the lungs to see them clean.", Host.text(statistics, R.id.statisticsTextViewTapToSeeLungs));
		// Tapping the clean lungs image toggles the black overlay between invisible and visible,
		// and the hint text follows it.
		statistics.findViewById(R.id.statisticsImageViewLungsNoBlack).performClick();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertEquals("Tap the lungs to see them black.", Host.text(statistics, R.id.statisticsTextViewTapToSeeLungs));
		statistics.findViewById(R.id.statisticsImageViewLungsNoBlack).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("Tap the lungs to see them clean.", Host.text(statistics, R.id.statisticsTextViewTapToSeeLungs));
	}

	@Test
	public void aLocaleWithNoCountryStillShowsTheMoneyFigures() {
		// A locale with only a language has no country and so no currency, and currency formatting
		// then uses the generic sign ¤.
		Locale.setDefault(new Locale("en"));
		startedOnDay(3, 16);

		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();

		assertTrue(Host.text(statistics, R.id.statisticsTableR7CLText).startsWith("Per Day: \u00a48.50\n"));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.list);
		// The Settings price row is formatted the same way, so it is checked in this test as well.
		TextView price = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.settingsListDesc);
		assertEquals("Price Per Pack Set To : \u00a48.50", price.getText().toString());
	}

	@Test
	public void earnedBadgesShowAndOpenTheirAchievements() {
		startedOnDay(3, 16);
		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();

		assertEquals("Tap to see achievement", Host.text(statistics, R.id.achievementHintTextView));
		// On day 3 only the first two badges are visible. The rest are GONE, so they take no
		// space.
		for (int i = 0; i < BADGES.length; i++)
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, statistics.findViewById(BADGES[i]).getVisibility());
		assertEquals("The Habit Buster", Host.text(statistics, R.id.statisticsAchievementHabitBusterTitle));
		assertEquals("The Money Saver", Host.text(statistics, R.id.statisticsAchievementMoneySaverTitle));

		AchievementActivity habitBuster = tapBadge(statistics, R.id.achievementBadgeHabitBustImageButton);
		assertEquals("The Habit Buster", Host.text(habitBuster, R.id.achievementActivityBadgeTitleTextView));
		assertEquals("You began Smoker Reducer. The first step is the hardest!", Host.text(habitBuster, R.id.achievementActivityAchievementText));
		AchievementActivity moneySaver = tapBadge(statistics, R.id.achievementBadgeMoneySaveImageButton);
		assertEquals("The Money Saver", Host.text(moneySaver, R.id.achievementActivityBadgeTitleTextView));
		// The yearly figure in the text matches the money-saved figure on the tab, 1.70 × 365.
		assertEquals("You got through a day of reduction. At today's rate you save $620.50 a year.", Host.text(moneySaver, R.id.achievementActivityAchievementText));
	}

	@Test
	public void menuMailsTheDeveloperThroughAChooserAndExits() {
		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();

		// Host.choose selects the menu item whose title is this string.
		Host.choose(statistics, R.string.emailDeveloper);
		Intent mail = Host.mailChosen(statistics);
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Smoker Reducer Premium Comment", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		Host.choose(statistics, R.string.exitApplication);
		assertTrue(statistics.isFinishing());
	}

	@Test
	public void overlayIsOpaqueUntilTheFirstDayHasGoneByThenShadedByTheRatio() {
		// Started, the first day not yet scheduled: no current count stored.
		Host.storeHabits(7, 23, "20", "8.50", "20");
		// No current count has been stored yet, so the overlay can't be shaded by a ratio.
		Host.prefs().edit().putBoolean("storedSmokerReducerStarted", true).commit();
		ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class).setup();
		// Fully opaque, 255, before the first day has gone by.
		assertEquals(255, overlayAlpha(controller.get()), 0);

		controller.pause().stop();
		startedOnDay(3, 16);
		controller.restart().resume();
		// Shaded by today's count over the starting one: 255 × 16 / 20 = 204.
		assertEquals(204, overlayAlpha(controller.get()), 0);
	}

	@Test
	public void changedPackPriceIsUsedForTheCurrentFigures() {
		startedOnDay(3, 16);
		// As the Settings price row stores a new price after the first day.
		Host.prefs().edit().putString("storedNewCurrentPricePerPackText", "10.00").putBoolean("storedPackPriceChanged", true).commit();
		// A new activity, because the price keys were written after the service run.
		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();

		assertEquals(money("$8.50", "$59.50", "$258.49", "$3102.50"), Host.text(statistics, R.id.statisticsTableR7CLText));
		// The current figures use the new price, 16 × 10.00 / 20 = 8.00 a day, while the left
		// column keeps the starting 8.50.
		assertEquals(money("$8.00", "$56.00", "$243.28", "$2920.00"), Host.text(statistics, R.id.statisticsTableR7CRText));
		// 8.50 − 8.00 = 0.50 a day, so 0.50 × 30.41 = 15.205 is shown as $15.21 and 0.50 × 365 =
		// $182.50.
		assertEquals(money("$0.50", "$3.50", "$15.21", "$182.50"), Host.text(statistics, R.id.statisticsMoneySavedText));
		assertTrue(Host.text(statistics, R.id.statisticsMoneyInfoBodyText).startsWith("Current Price Per Pack: $10.00\nCurrent Price Per Cig: $0.5000\n"));
	}

	@Test
	public void onlyTheBadgesEarnedAgainShowAfterAMasterReset() {
		startedOnDay(3, 16);
		ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class).setup();
		StatisticsActivity statistics = controller.get();
		assertEquals(View.VISIBLE, statistics.findViewById(R.id.statisticsMoneySaveAchievementRelativeLayout).getVisibility());
		controller.pause().stop();

		// Master reset on the Settings tab, then a new start whose first smoke time earns Habit Buster again.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((ListView) settings.findViewById(R.id.list)).performItemClick(null, 8, 8);
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// A new start on day 0 with 20 a day earns only Habit Buster.
		startedOnDay(0, 20);
		controller.restart().resume();

		// The badges earned before the reset don't come back; only Habit Buster shows once the tab
		// resumes.
		for (int i = 0; i < BADGES.length; i++)
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, statistics.findViewById(BADGES[i]).getVisibility());
	}
}
