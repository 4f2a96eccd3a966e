/*
 * Stands in for Android and the wall clock in the Robolectric tests: a test fixes "now" with
 * setLocalTime, seeds the app's default SharedPreferences with storeHabits, then drives the UI
 * through press and choose and the background work through fire and runStartedServices. Firing an
 * alarm has to be followed by idling the main looper so receivers run, and then by draining the
 * started-service queue, because receivers and services only queue further services. The JVM
 * default time zone is global state that every later test shares, so each test that sets it must
 * call restoreClock afterwards.
 */
package com.fenvebex.smokerreducer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part for the tests (what Android itself would do), and the local clock: the app reads
 * the real clock, so a test puts "now" at a given local time by choosing the default time zone.
 */
public final class Host {

	/**
	 * Captured once at class load, before any test has replaced the default zone, so restoreClock
	 * always goes back to the JVM's own zone.
	 */
	private static final TimeZone REAL_ZONE = TimeZone.getDefault();

	private Host() {
	}

	/** Makes the local time now hour:minute; {@link #restoreClock()} undoes it. */
	public static void setLocalTime(int hour, int minute) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// This is the offset from UTC that makes the wanted wall time current. For 6:50 while UTC
		// reads 14:20 it is 410 - 860 = -450 minutes. Seconds are left as they are.
		int offsetMinutes = hour * 60 + minute - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
		// Folds any offset into 0..1439 minutes, because Java's % keeps the sign: -450 becomes
		// 990.
		offsetMinutes = ((offsetMinutes % 1440) + 1440) % 1440;
		// Brings offsets above twelve hours back to negative ones, giving -11:59 to +12:00; 990
		// returns to -450, a UTC-7:30 zone.
		if (offsetMinutes > 720)
			offsetMinutes -= 1440;
		// A SimpleTimeZone built from a raw offset alone has no daylight saving, so the local time
		// moves with the real clock and never jumps.
		TimeZone.setDefault(new SimpleTimeZone(offsetMinutes * 60000, "Test"));
	}

	public static void restoreClock() {
		TimeZone.setDefault(REAL_ZONE);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Stores the habits as the Settings rows do: wake and bed hour, cigs per day, pack price and size. */
	public static void storeHabits(int wakeHour, int sleepHour, String cigsPerDay, String pricePerPack, String cigsPerPack) {
		// Writes the keys the app reads, with minutes always 0. The 12-hour text comes from (hour
		// + 11) % 12 + 1, so 7 gives 07:00 AM, 23 gives 11:00 PM and 0 gives 12:00 AM. commit
		// writes synchronously, so the next activity built sees the values.
		prefs().edit()
				.putString("storedWakeHourText", Integer.toString(wakeHour)).putString("storedWakeMinuteText", "0")
				.putString("storedWakeTimeText", String.format("%02d:00 %s", (wakeHour + 11) % 12 + 1, wakeHour < 12 ? "AM" : "PM"))
				.putString("storedSleepHourText", Integer.toString(sleepHour)).putString("storedSleepMinuteText", "0")
				.putString("storedSleepTimeText", String.format("%02d:00 %s", (sleepHour + 11) % 12 + 1, sleepHour < 12 ? "AM" : "PM"))
				.putString("storedCigsPerDayText", cigsPerDay).putString("storedPricePerPackText", pricePerPack)
				.putString("storedCigsPerPackText", cigsPerPack).putBoolean("storedDoesDataExist", true)
				.commit();
	}

	/** Presses a dialog button, as the user would, and lets the dialog handle it. */
	public static void press(AlertDialog dialog, int whichButton) {
		dialog.getButton(whichButton).performClick();
		// The click only posts work to the main looper; idling runs it, including any further
		// dialog it shows.
		ShadowLooper.idleMainLooper();
	}

	/** Today at hour:minute:00.000 on the local clock. */
	public static long todayAt(int hour, int minute) {
		// Uses the default zone, so after setLocalTime the hour and minute are in the test's zone.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** The user opens the activity's options menu and picks the item with this title. */
	public static void choose(Activity activity, int titleRes) {
		// A fresh menu is built and filled by the activity on every call, so it reflects the
		// activity's state at that moment.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Items are matched by their shown title text; if no title matches, the test fails with
		// the title in the message.
		for (int i = 0; i < menu.size(); i++)
			if (activity.getString(titleRes).equals(menu.getItem(i).getTitle().toString())) {
				activity.onOptionsItemSelected(menu.getItem(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no menu item " + activity.getString(titleRes));
	}

	/** The mail that the activity handed to the chooser it started. */
	public static Intent mailChosen(Activity activity) {
		// Takes the activity off the shadow's queue, so a second call sees the next one. Both
		// actions are asserted so a different intent fails the test at once.
		Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}

	public static ShadowAlarmManager alarms() {
		return Shadows.shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarms set with this action, earliest first. */
	public static List<ScheduledAlarm> alarms(String action) {
		List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
		// Keeps only alarms whose PendingIntent wraps an intent with this action; the cig and
		// reset alarms are told apart this way.
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms())
			if (action.equals(Shadows.shadowOf(alarm.operation).getSavedIntent().getAction()))
				found.add(alarm);
		// Sorted by trigger time, so get(0) is the next alarm due and the last element is the
		// latest one.
		found.sort(Comparator.comparingLong(alarm -> alarm.triggerAtTime));
		return found;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The class name of the next service that the app started, or null. */
	public static String nextStartedService() {
		Intent started = Shadows.shadowOf(app()).getNextStartedService();
		// Consumes the entry, as runStartedServices does, so a test that checks a service before
		// running it uses peekNextStartedService instead.
		return started == null ? null : started.getComponent().getClassName();
	}

	/** The schedule file that the app writes in its private files. */
	public static String originalData() throws IOException {
		// Read whole as UTF-8; throws when the app has not written the file yet.
		return new String(Files.readAllBytes(app().getFileStreamPath("originalData.txt").toPath()), "UTF-8");
	}

	/**
	 * Runs every service the app has started, in order, as Android would, including those that the
	 * services start themselves. Returns how many ran.
	 */
	public static int runStartedServices() {
		int count = 0;
		Intent intent;
		// A service run may queue more services; they join the same queue and run in later rounds
		// until the queue is empty.
		while ((intent = Shadows.shadowOf(app()).getNextStartedService()) != null) {
			runService(intent);
			count++;
		}
		return count;
	}

	/** Runs one started service with its intent. */
	public static void runService(Intent intent) {
		try {
			// asSubclass throws ClassCastException if the component is not a Service, and an
			// unknown class name fails the test through AssertionError.
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// Each intent gets a new service instance: onCreate, then onStartCommand with flags 0
			// and start id 1.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Fires the scheduled alarm as the alarm manager would, then runs the services it started. */
	public static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		// Sends the alarm's PendingIntent; the receiver runs when the looper idles, and the
		// services it starts run last.
		alarms().fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		runStartedServices();
	}
}
