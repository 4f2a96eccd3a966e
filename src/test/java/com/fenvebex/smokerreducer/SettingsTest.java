/*
 * Tests SettingsActivity by clicking rows of its list under Robolectric, filling the dialogs those
 * clicks open, and then reading stored preferences, row texts, toasts, dialogs, started services
 * and scheduled alarms. Rows 0 and 1 are the first-cigarette and bed times, 2 to 4 the daily
 * count, pack price and pack size, 5 sounds, 6 ringtone, 7 begin and 8 master reset. Each test
 * seeds preferences through Host before building a fresh activity, because the activity reads them
 * when it is created. Several tests set the local time, and restoreClock runs Host.restoreClock
 * after each one.
 */
package com.fenvebex.smokerreducer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Habits, sounds and ringtone, begin, master reset and the Settings menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Actions matched by alarmMinute against the saved intents of scheduled alarms, to find the
	 * wake-up reminder and the daily reset.
	 */
	private static final String SET_WAKEUP = "com.fenvebex.smokerreducer.ACTION_SET_WAKEUP";
	private static final String RESET_DAILY = "com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA";

	@After
	public void restoreClock() {
		Host.restoreClock();
	}

	/**
	 * setup() takes the activity through create, start and resume, so the list is laid out and
	 * accepts item clicks. Each call gives a new activity that reads the current preferences.
	 */
	private static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static ListView list(SettingsActivity settings) {
		return (ListView) settings.findViewById(R.id.list);
	}

	/**
	 * The shadow calls the list's item click listener for this position, as a tap on that row
	 * would.
	 */
	private static void click(SettingsActivity settings, int row) {
		Shadows.shadowOf(list(settings)).performItemClick(row);
	}

	/** The detail text the row shows. */
	private static String row(SettingsActivity settings, int row) {
		// Asks the adapter for a new row view with no view to reuse, so the text reflects the
		// adapter's current data even if the list has not laid out again since the last change.
		ListView list = list(settings);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.settingsListDesc)).getText().toString();
	}

	/**
	 * Always the dialog opened last, so title, enter and the presses in the tests act on whatever
	 * the previous click or button opened.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title() {
		return Shadows.shadowOf(dialog()).getTitle().toString();
	}

	/** Types into the open number dialog and presses Ok. */
	private static void enter(String text) {
		// Assumes the last dialog is the number entry dialog that holds CigDialogEditText; any
		// other dialog has no such field.
		AlertDialog entry = dialog();
		((EditText) entry.findViewById(R.id.CigDialogEditText)).setText(text);
		Host.press(entry, DialogInterface.BUTTON_POSITIVE);
	}

	private static void pickTime(int hour, int minute) {
		// Casting assumes the last click opened a time picker. Any other dialog, such as the
		// running-day notice, throws ClassCastException here.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		Host.press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	/** The minute (as millis) of the scheduled alarm with this action, or -1. */
	private static long alarmMinute(String action) {
		// Returns the first alarm whose PendingIntent wraps an intent with this action. Later
		// alarms with the same action are ignored.
		for (ShadowAlarmManager.ScheduledAlarm alarm : Host.alarms().getScheduledAlarms())
			if (action.equals(Shadows.shadowOf(alarm.operation).getSavedIntent().getAction()))
				return alarm.triggerAtTime / 60000 * 60000;
		return -1;
	}

	/** Like Host.setLocalTime, then moves the local date to the nearest last day of a month. */
	private static void setLocalTimeOnLastDayOfAMonth(int hour, int minute) {
		Host.setLocalTime(hour, minute);
		// Reads the date through the default zone that Host.setLocalTime just set.
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_MONTH);
		int toEnd = now.getActualMaximum(Calendar.DAY_OF_MONTH) - day;
		// Picks whichever month end is nearer. On the 25th of a 30-day month toEnd is 5, which is
		// not more than 25, so the date moves forward 5 days. On the 10th toEnd is 20, so days is
		// -10, which lands on the last day of the month before.
		int days = toEnd <= day ? toEnd : -day;
		// Adding whole days to the raw offset moves the local date while the instant stays the
		// same. The new zone has no daylight rule.
		TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + days * 86400000, "Test"));
	}

	@Test
	public void habitsEnteredInRowsZeroToFourShowInTheirRows() {
		// One activity is kept through all five entries, so each row shows the value stored by its
		// own dialog.
		SettingsActivity settings = settings();

		click(settings, 0);
		pickTime(7, 0);
		click(settings, 1);
		pickTime(23, 0);
		click(settings, 2);
		enter("20");
		click(settings, 3);
		enter("8.50");
		click(settings, 4);
		enter("20");

		// Times are shown in 12-hour form with AM or PM.
		assertEquals("First Cig Time Set To : 07:00 AM", row(settings, 0));
		assertEquals("Bed Time Set To : 11:00 PM", row(settings, 1));
		assertEquals("Cigarettes Per Day Set To : 20", row(settings, 2));
		assertEquals("Price Per Pack Set To : $8.50", row(settings, 3));
		assertEquals("Cigarettes Per Pack Set To : 20", row(settings, 4));
		// Row 8 changes its text once any habit is stored, as the next test shows with nothing
		// stored.
		assertEquals("Click to Reset All Data and Start Over", row(settings, 8));
	}

	@Test
	public void emptyOrBadNumbersOpenTheirDialogsAndStoreNothing() {
		SettingsActivity settings = settings();

		click(settings, 2);
		// An empty count is refused with a "Use numbers" dialog. Ok on that dialog only closes it.
		enter("");
		assertEquals("Use numbers", title());
		Host.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// A price needs digits on both sides of the point, and a comma is not taken as a point.
		for (String price : new String[] { ".5", "5.", "5,50" }) {
			click(settings, 3);
			enter(price);
			assertEquals(price, "Use numbers", title());
			assertTrue(price, dialog().isShowing());
			Host.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		}
		click(settings, 4);
		// Twelve per pack opens a dialog titled "Cigarettes per pack" that stays open, unlike a
		// plain refusal.
		enter("12");
		assertEquals("Cigarettes per pack", title());
		assertTrue(dialog().isShowing());

		// A refused entry writes none of the three keys, so the row still reads NOT SET and master
		// reset has nothing to clear.
		assertFalse(Host.prefs().contains("storedCigsPerDayText"));
		assertFalse(Host.prefs().contains("storedPricePerPackText"));
		assertFalse(Host.prefs().contains("storedCigsPerPackText"));
		assertEquals("Price Per Pack Set To : NOT SET", row(settings, 3));
		assertEquals("No Data to Reset.", row(settings, 8));
	}

	@Test
	public void runningScheduleLocksCountsAndBeginAndARunningDayLocksTheTimes() {
		Host.storeHabits(7, 23, "20", "8.50", "20");
		// Started, but storedIsServiceStarted is not set, which stands for the time between two
		// days of a running schedule.
		Host.prefs().edit().putBoolean("storedSmokerReducerStarted", true).commit();
		SettingsActivity settings = settings();

		// Between days of a running schedule the times stay open.
		click(settings, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		ShadowDialog.getLatestDialog().dismiss();
		click(settings, 2);
		// Count and pack size can't change once started; each click only shows a toast and opens
		// no dialog.
		assertEquals("The amount of cigs you smoke per day is already set to 20.  This can't be changed unless you restart the schedule.", ShadowToast.getTextOfLatestToast());
		click(settings, 4);
		assertEquals("The number of cigs per pack is already set to  20.", ShadowToast.getTextOfLatestToast());
		// Begin answers with an "Already running" dialog instead of starting again.
		click(settings, 7);
		assertEquals("Already running", title());
		assertEquals("Smoker Reducer is Running! - Option now disabled!", row(settings, 7));
		Host.press(dialog(), DialogInterface.BUTTON_NEGATIVE);

		// Written while the same activity is open, so the time rows read this flag on each click,
		// not when the activity was created.
		Host.prefs().edit().putBoolean("storedIsServiceStarted", true).commit();
		// Both time rows now answer with the same "Today is running" dialog instead of a picker.
		for (int timeRow = 0; timeRow < 2; timeRow++) {
			click(settings, timeRow);
			assertEquals("Today is running", title());
			assertTrue(dialog().isShowing());
			Host.press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		}
	}

	@Test
	public void priceChangedAfterTheStartIsKeptAsTheNewCurrentPrice() {
		Host.storeHabits(7, 23, "20", "8.50", "20");
		// Day 3 means the first day has gone by.
		Host.prefs().edit().putBoolean("storedSmokerReducerStarted", true).putInt("storedDaysGoneBySinceStart", 3).commit();
		SettingsActivity settings = settings();

		click(settings, 3);
		enter("9.00");
		// A new price goes to its own key and raises storedPackPriceChanged. The price stored at
		// the start is kept, so figures based on it stay the same.
		assertEquals("9.00", Host.prefs().getString("storedNewCurrentPricePerPackText", ""));
		assertTrue(Host.prefs().getBoolean("storedPackPriceChanged", false));
		assertEquals("8.50", Host.prefs().getString("storedPricePerPackText", ""));

		// Still on the first day: the original price is replaced as well.
		Host.prefs().edit().putInt("storedDaysGoneBySinceStart", 0).commit();
		click(settings, 3);
		enter("9.50");
		assertEquals("9.50", Host.prefs().getString("storedNewCurrentPricePerPackText", ""));
		assertEquals("9.50", Host.prefs().getString("storedPricePerPackText", ""));

		// An empty price is refused here too; the smoke service could not work with it.
		click(settings, 3);
		enter("");
		assertEquals("Use numbers", title());
		// The refused empty entry leaves the last good price in place.
		assertEquals("9.50", Host.prefs().getString("storedNewCurrentPricePerPackText", ""));
	}

	@Test
	public void soundsRowSwitchesOffAndOn() {
		SettingsActivity settings = settings();
		// With no stored value, sounds count as on.
		assertEquals("Play Media Sounds Currently : ON", row(settings, 5));

		click(settings, 5);
		assertEquals("Sounds", title());
		// The negative button switches sounds off and the positive one back on, and the row text
		// follows the stored flag.
		Host.press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Host.prefs().getBoolean("storedSoundsOn", true));
		assertEquals("Play Media Sounds Currently : OFF", row(settings, 5));

		click(settings, 5);
		Host.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.prefs().getBoolean("storedSoundsOn", false));
		assertEquals("Play Media Sounds Currently : ON", row(settings, 5));
	}

	@Test
	public void ringtonePickedIsStoredAndNoUriGivesItsToast() {
		SettingsActivity settings = settings();
		ShadowActivity shadow = Shadows.shadowOf(settings);
		// Any content URI will do. The test only checks that its string is stored as given.
		Uri tone = Uri.parse("content://media/internal/audio/media/7");

		click(settings, 6);
		// Taking the started intent gives receiveResult the request code the activity used, so
		// onActivityResult sees its own request.
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// The result carries the picked URI under the ringtone manager's extra, as the system
		// picker returns it.
		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), Host.prefs().getString("storedRingtoneLocation", "NONE"));
		assertEquals("Current Notification Sound : CUSTOM", row(settings, 6));

		click(settings, 6);
		// A result with no picked-URI extra gives a toast and leaves the earlier location stored.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals("No Ringtone Path Found!", ShadowToast.getTextOfLatestToast());
		assertEquals(tone.toString(), Host.prefs().getString("storedRingtoneLocation", "NONE"));
	}

	@Test
	public void beginOnTimeStartsTheAlarmSchedulerAndWritesTheDayRecord() throws IOException {
		// Ten minutes before the 07:00 first cigarette counts as on time, so Ok starts at once.
		Host.setLocalTime(6, 50);
		Host.storeHabits(7, 23, "20", "8.50", "20");
		SettingsActivity settings = settings();

		click(settings, 7);
		assertEquals("Begin Smoker Reducer?", title());
		Host.press(dialog(), DialogInterface.BUTTON_POSITIVE);

		// Begin starts ServiceSetAlarms and marks the schedule started, and the day record written
		// to the original data begins with ::DAY1::.
		assertEquals(ServiceSetAlarms.class.getName(), Host.nextStartedService());
		assertTrue(Host.prefs().getBoolean("storedSmokerReducerStarted", false));
		String record = Host.originalData();
		assertTrue(record, record.startsWith("::DAY1::"));
		assertTrue(record, record.contains("wakeTimeText=07:00 AM;"));
		// The price of a cig is 8.50 / 20 = 0.425, recorded as 0.43.
		assertTrue(record, record.contains("cigsPerDayText=20;pricePerPackText=8.50;pricePerCigText=0.43;"));
		// Waking time is 23:00 − 07:00 = 16 h, money per day is 20 × 0.425 = 8.50, and the average
		// interval is 16 h / 20 = 48 min.
		assertTrue(record, record.endsWith("totalWakingTimeText=16:00:00;cigMoneyPerDayText=8.50;initialAverageTimeBetweenCigsText=00:48:00;::END::"));
		assertEquals("Smoker Reducer is Running! - Option now disabled!", row(settings, 7));
	}

	@Test
	public void beginWorksOutThePriceOfACigFromAPackThatDoesNotDivideEvenly() {
		Host.setLocalTime(6, 50);
		// Ten dollars for a pack of 14 does not give a whole number of cents for each cig.
		Host.storeHabits(7, 23, "20", "10.00", "14");

		click(settings(), 7);
		Host.press(dialog(), DialogInterface.BUTTON_POSITIVE);

		// 10.00 / 14 = 0.714… is stored as 0.71.
		assertEquals("0.71", Host.prefs().getString("storedPricePerCigText", ""));
		// Money per day uses the unrounded price: 20 × 10.00 / 14 = 14.2857… gives 14.29. Using
		// the rounded price would give 20 × 0.71 = 14.20.
		assertEquals("14.29", Host.prefs().getString("storedCigMoneyPerDayText", ""));
	}

	@Test
	public void beginRefusesMissingOrBadData() {
		Host.setLocalTime(6, 50);
		// Only the count is stored, so begin shows a toast and opens no dialog.
		Host.prefs().edit().putString("storedCigsPerDayText", "20").commit();
		click(settings(), 7);
		assertEquals("Please enter all data before starting!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// Each case gives the bed hour, count, price and pack size (first cigarette always at 7),
		// then the toast expected. Bed at 10 gives 3 h awake, which is under the 4 h minimum.
		// Counts below 3 or above 75, prices under 1.00 or over 100.00, and packs other than 10 or
		// 20 are refused.
		String[][] cases = {
				{ "10", "20", "8.50", "20", "You must be awake for at least 4 hours in the day.  Please check the time you smoke your first cigarette and your bed time." },
				{ "23", "2", "8.50", "20", "You must smoke at least 3 cigarettes per day in order to even use this schedule." },
				{ "23", "76", "8.50", "20", "Cigarettes per day cannot be more than 75." },
				{ "23", "20", "0.99", "20", "A place where a pack of cigarettes is less than $1.00 doesn't exist." },
				{ "23", "20", "100.50", "20", "There's no way you're paying more than $100.00 for a pack of cigarettes." },
				{ "23", "20", "8.50", "12", "The amount of cigarettes per pack should be either 10 or 20." } };
		for (String[] bad : cases) {
			Host.storeHabits(7, Integer.parseInt(bad[0]), bad[1], bad[2], bad[3]);
			// Clearing both shadows means the asserts below see only what this round's click
			// produced.
			ShadowDialog.reset();
			ShadowToast.reset();
			// A new activity per case, because the habits were just stored again.
			click(settings(), 7);
			assertTrue(bad[4], ShadowToast.showedToast(bad[4]));
			assertNull(bad[4], ShadowDialog.getLatestDialog());
			assertFalse(Host.prefs().getBoolean("storedSmokerReducerStarted", false));
		}
	}

	@Test
	public void beginLateThenStartNowConfirmsAndStarts() {
		// Ten o'clock is after the 07:00 first cigarette, so begin asks when to start.
		Host.setLocalTime(10, 0);
		Host.storeHabits(7, 23, "20", "8.50", "20");
		SettingsActivity settings = settings();

		click(settings, 7);
		assertEquals("When to start?", title());
		// The first Ok, start now, only opens a confirmation. Nothing starts until that is
		// accepted.
		Host.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(Host.nextStartedService());
		Host.press(dialog(), DialogInterface.BUTTON_POSITIVE);

		assertEquals(ServiceSetAlarms.class.getName(), Host.nextStartedService());
		assertTrue(Host.prefs().getBoolean("storedSmokerReducerStarted", false));
	}

	@Test
	public void beginLateThenStartTomorrowSetsReminderAndResetAndShowsTheWakeTime() {
		// On the last day of a month, so that "tomorrow" is in the next month.
		setLocalTimeOnLastDayOfAMonth(10, 0);
		Host.storeHabits(7, 23, "20", "8.50", "20");
		SettingsActivity settings = settings();

		click(settings, 7);
		// The neutral button chooses tomorrow. The schedule is marked started but no service
		// starts today.
		Host.press(dialog(), DialogInterface.BUTTON_NEUTRAL);

		assertNull(Host.nextStartedService());
		assertTrue(Host.prefs().getBoolean("storedSmokerReducerStarted", false));
		// Tomorrow's wake time is today at 07:00 plus one day in millis, which also crosses into
		// the next month on this date.
		assertEquals(Host.todayAt(7, 0) + 1 * 86400000L, Host.prefs().getLong("storedTomorrowWakeTimeLong", 0) / 60000 * 60000);
		// The wake-up alarm is set 20 minutes before the wake time, at 06:40, and the daily reset
		// at the 23:00 bed time, both tomorrow.
		assertEquals(Host.todayAt(6, 40) + 1 * 86400000L, alarmMinute(SET_WAKEUP));
		assertEquals(Host.todayAt(23, 0) + 1 * 86400000L, alarmMinute(RESET_DAILY));
		assertEquals("Starting tomorrow", title());
		// The "Starting tomorrow" message names the wake time without a leading zero.
		assertTrue(Shadows.shadowOf(dialog()).getMessage().toString().contains("7:00 AM."));
	}

	@Test
	public void beginEarlyStartsTomorrowMorningAtTheWakeTime() {
		// At 05:00 begin says it is too early. Ok sets the same alarms as the tomorrow choice, but
		// for today, and also starts ServiceSetAlarms.
		Host.setLocalTime(5, 0);
		Host.storeHabits(7, 23, "20", "8.50", "20");
		SettingsActivity settings = settings();

		click(settings, 7);
		assertEquals("Too early to start", title());
		Host.press(dialog(), DialogInterface.BUTTON_POSITIVE);

		assertTrue(Host.prefs().getBoolean("storedSmokerReducerStarted", false));
		// No day is added here, unlike the late start: the wake time is later the same day.
		assertEquals(Host.todayAt(7, 0), Host.prefs().getLong("storedTomorrowWakeTimeLong", 0) / 60000 * 60000);
		assertEquals(Host.todayAt(6, 40), alarmMinute(SET_WAKEUP));
		assertEquals(Host.todayAt(23, 0), alarmMinute(RESET_DAILY));
		assertEquals(ServiceSetAlarms.class.getName(), Host.nextStartedService());
	}

	@Test
	public void masterResetClearsDataAndAlarmsAndRewritesTheFile() throws IOException {
		Host.setLocalTime(6, 50);
		Host.storeHabits(7, 23, "20", "8.50", "20");
		SettingsActivity settings = settings();
		click(settings, 7);
		Host.press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Running the started ServiceSetAlarms sets storedIsServiceStarted and schedules more than
		// the two alarms, so the reset below has alarms to cancel.
		Host.runStartedServices();
		assertTrue(Host.prefs().getBoolean("storedIsServiceStarted", false));
		assertTrue(Host.alarms().getScheduledAlarms().size() > 2);

		// A new activity, because row 8's text and behaviour depend on the data that now exists.
		settings = settings();
		click(settings, 8);
		assertEquals("Master reset?", title());
		Host.press(dialog(), DialogInterface.BUTTON_POSITIVE);

		// Reset stops SmokerReducerService, cancels every scheduled alarm and clears the started,
		// running and data flags.
		assertEquals(SmokerReducerService.class.getName(), Shadows.shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(Host.alarms().getScheduledAlarms().isEmpty());
		assertEquals("All Data and Alarms Cleared", ShadowToast.getTextOfLatestToast());
		assertFalse(Host.prefs().getBoolean("storedIsServiceStarted", true));
		assertFalse(Host.prefs().getBoolean("storedSmokerReducerStarted", true));
		assertFalse(Host.prefs().getBoolean("storedIsTodayRunning", true));
		assertFalse(Host.prefs().getBoolean("storedDoesDataExist", true));
		// The first of today's stored alarm times is set back to 0.
		assertEquals(0, Host.prefs().getLong("todaysAlarm0", -1));
		// The original data file is rewritten, beginning with "schedule reset on: ", instead of
		// keeping the day record.
		assertTrue(Host.originalData().startsWith("schedule reset on: "));
		String[] notSet = { "First Cig Time", "Bed Time", "Cigarettes Per Day", "Price Per Pack", "Cigarettes Per Pack" };
		for (int i = 0; i < notSet.length; i++)
			assertEquals(notSet[i] + " Set To : NOT SET", row(settings, i));
		assertEquals("Tap to Begin Smoker Reducer", row(settings, 7));

		// Nothing is stored now, so another reset only says so.
		ShadowDialog.reset();
		click(settings(), 8);
		assertEquals("There is nothing to reset....ummkay?!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void menuMailsTheDeveloperAndExits() {
		SettingsActivity settings = settings();
		// A RoboMenu lets onCreateOptionsMenu fill a menu without a real window or action bar.
		RoboMenu menu = new RoboMenu(settings);
		settings.onCreateOptionsMenu(menu);

		assertEquals("E-mail Developer", menu.getItem(0).getTitle().toString());
		settings.onOptionsItemSelected(menu.getItem(0));
		// Host.mailChosen gets the mail intent, and the test checks that its recipient array holds
		// exactly one address.
		Intent mail = Host.mailChosen(settings);
		assertArrayEquals(new String[] { "developer@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		assertEquals("Exit", menu.getItem(1).getTitle().toString());
		settings.onOptionsItemSelected(menu.getItem(1));
		// Exit finishes the activity.
		assertTrue(settings.isFinishing());
	}
}
