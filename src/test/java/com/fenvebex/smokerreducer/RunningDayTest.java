/*
 * Drives whole days of the app through Robolectric with Host. beginFromSettings sets the local
 * clock, stores fixed habits, confirms the Settings start row and runs the services that follow,
 * which leaves cig and reset alarms and their counters in the default SharedPreferences. The tests
 * then fire those alarms, open StatusActivity and the PopupWindow it starts, and press buttons and
 * menu items. They check preferences, alarms, notifications, toasts, broadcasts and the schedule
 * file. Every MediaPlayer the app creates is recorded in players so that sounds can be checked,
 * and the default time zone is put back after each test.
 */
package com.fenvebex.smokerreducer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Scheduling the day, smoke time, the running day view, the smoke popup, the Status menu and the
 * error report. Habits: wake 7:00, bed 23:00 (16 waking hours), 20 a day, 8.50 for
 * a pack of 20, so one cig every 48 minutes at 0.425 each.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningDayTest {

	/**
	 * Cig alarms carry the receiver's own action; Host.alarms tells them from the reset alarm by
	 * this string.
	 */
	private static final String CIG = SetAlarmsReceiver.ACTION_SET_ALARMS;
	private static final String RESET = "com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA";
	/**
	 * 16 waking hours over 20 cigs: 960 / 20 = 48 minutes, 2,880,000 ms.
	 */
	private static final long INTERVAL = 48 * 60000L;

	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh list. It fills in
	 * creation order, so players.get(0) is the first sound played.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void soundsPlayOnTheHost() {
		// Every data source gets a 500 ms length and no preparation delay, so the app's players
		// can be prepared and started without real media.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void restoreClock() {
		// Without this, the test's fixed-offset zone would stay the JVM default for later tests.
		Host.restoreClock();
	}

	/** Begins the schedule from Settings row 7 at the given local time, answering OK to each dialog. */
	private static void beginFromSettings(int hour, int minute) {
		// The clock is set before anything reads the time, so Settings and the services all see
		// the chosen moment.
		Host.setLocalTime(hour, minute);
		Host.storeHabits(7, 23, "20", "8.50", "20");
		Host.prefs().edit().putFloat("storedCurrentVersionNumber", 1.0f).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((ListView) settings.findViewById(R.id.list)).performItemClick(null, 7, 7);
		AlertDialog dialog;
		// Each positive press may show a further dialog; the loop stops when no dialog was shown
		// or the latest one has closed.
		while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog.isShowing())
			Host.press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Confirming only queues the scheduling services; they run here.
		Host.runStartedServices();
	}

	private static void fireNextCig() {
		// This is the earliest cig alarm, because Host.alarms sorts by trigger time.
		Host.fire(Host.alarms(CIG).get(0));
	}

	private static String clock(long millis) {
		// US 12-hour form with seconds, for example 06:50:12 AM, the form the Status rows use.
		return new SimpleDateFormat("hh:mm:ss a", Locale.US).format(new Date(millis));
	}

	private static boolean broadcast(String action) {
		// Any matching broadcast sent since the test began counts, not only the latest one.
		for (Intent intent : Shadows.shadowOf(Host.app()).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}

	private static ShadowNotificationManager notifications() {
		return Shadows.shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static int seconds(String hhmmss) {
		// Seconds in an hh:mm:ss text: 00:47:30 gives 2850.
		String[] parts = hhmmss.split(":");
		return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
	}

	/** Builds the popup that the activity started, as Android would. */
	private static PopupWindow openPopup(Activity activity) {
		// Consumes the started activity and builds the popup from that same intent, so it gets the
		// extras the Status tab put in.
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(PopupWindow.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PopupWindow.class, intent).setup().get();
	}

	private static void confirm() {
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * A day that runs: started on time, its first cig alarm fired, the Status tab open. The press
	 * that alarm asks for is pending, so the Status tab has started the popup at once.
	 */
	private static ActivityController<StatusActivity> runningStatus() {
		// 6:50 lies within the window that opens 20 minutes before 7:00, so the day starts at once
		// and the first cig alarm is due at the start time.
		beginFromSettings(6, 50);
		fireNextCig();
		return Robolectric.buildActivity(StatusActivity.class).setup();
	}

	/** The popup shows over the Status tab; the user presses one of its buttons and it goes. */
	private static void answerPopup(ActivityController<StatusActivity> status, int button) {
		PopupWindow popup = openPopup(status.get());
		// The Status tab is paused while the popup is in front and resumed once it is gone, as on
		// a device, so its texts show the answer.
		status.pause();
		popup.findViewById(button).performClick();
		status.resume();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startingOnTimeSchedulesEveryCigThenTheResetAtBedTime() throws Exception {
		beginFromSettings(6, 50);

		SharedPreferences prefs = Host.prefs();
		long start = prefs.getLong("storedTimeTodayScheduleStarted", 0);
		// The schedule starts when Settings is confirmed, about now (6:50), not at the 7:00 wake
		// time.
		assertEquals(System.currentTimeMillis(), start, 60000.0);
		List<ScheduledAlarm> cigs = Host.alarms(CIG);
		assertEquals(20, cigs.size());
		for (int i = 0; i < 20; i++) {
			// Cig i goes off at start + i × 48 min, so the last is at start + 15 h 12 min. Each
			// time is also stored under todaysAlarm plus the index.
			assertEquals(start + i * INTERVAL, cigs.get(i).triggerAtTime);
			assertEquals(start + i * INTERVAL, prefs.getLong("todaysAlarm" + i, 0));
		}
		List<ScheduledAlarm> reset = Host.alarms(RESET);
		assertEquals(1, reset.size());
		// The reset alarm is at 23:00 to within a second and is stored as todaysAlarm20, one past
		// the last cig.
		assertEquals(Host.todayAt(23, 0), reset.get(0).triggerAtTime, 999.0);
		assertEquals(reset.get(0).triggerAtTime, prefs.getLong("todaysAlarm20", 0));
		// 21 alarms left counts the 20 cigs plus the reset.
		assertEquals(21, prefs.getInt("storedNumberOfAlarmsLeftToday", 0));
		assertEquals(20, prefs.getInt("storedNumberOfCigsLeftToday", 0));
		assertEquals(INTERVAL, prefs.getLong("storedNewCigIntervalLong", 0));
		assertTrue(prefs.getBoolean("storedIsTodayRunning", false));
		// Tomorrow's wake time is today's 7:00 plus 86,400,000 ms.
		assertEquals(Host.todayAt(7, 0) + 86400000L, prefs.getLong("storedTomorrowWakeTimeLong", 0), 999.0);
		assertTrue(broadcast(ServiceSetAlarms.NEW_DAY_READY));

		// The day record: 8.50 / 20 = 0.425 a cig, shown as 0.43; 20 × 0.425 = 8.50 a day; 16
		// waking hours over 20 cigs gives 00:48:00.
		String record = "::DAY1::wakeHourText=7;wakeMinuteText=0;wakeTimeText=07:00 AM;sleepMinuteText=0;sleepHourText=23;"
				+ "sleepTimeText=11:00 PM;cigsPerDayText=20;pricePerPackText=8.50;pricePerCigText=0.43;scheduleStartTimeAndDate="
				+ android.text.format.DateFormat.format("MMM dd, yyyy h:mmaa", start)
				+ ";totalWakingTimeText=16:00:00;cigMoneyPerDayText=8.50;initialAverageTimeBetweenCigsText=00:48:00;::END::";
		String file = Host.originalData();
		// The day record must be the last text in the file; the next check needs an earlier
		// ::DAY1:: before it.
		assertTrue(file, file.endsWith(record));
		assertTrue("appended after the Settings record", file.indexOf("::DAY1::") < file.length() - record.length());
	}

	@Test
	public void cigAlarmPostsSmokeTimeWithTheChosenSoundAndCountsDown() {
		beginFromSettings(6, 50);
		// External storage is mounted and a ringtone chosen before the alarm fires, so the
		// notification carries that sound.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.prefs().edit().putString("storedRingtoneLocation", "content://media/internal/audio/media/12").commit();

		fireNextCig();

		Notification smoke = notifications().getNotification(SmokerReducerService.NOTIFICATION_SMOKETIME_ID);
		assertEquals("Smoke Time!", Shadows.shadowOf(smoke).getContentTitle().toString());
		assertEquals("Smoke Cig or Put in Bank?", Shadows.shadowOf(smoke).getContentText().toString());
		assertEquals(Uri.parse("content://media/internal/audio/media/12"), smoke.sound);
		SharedPreferences prefs = Host.prefs();
		// One alarm has gone by: alarms left drop from 21 to 20 and cigs left from 20 to 19, and a
		// press stays pending until the user answers.
		assertEquals(20, prefs.getInt("storedNumberOfAlarmsLeftToday", 0));
		assertEquals(19, prefs.getInt("storedNumberOfCigsLeftToday", 0));
		assertTrue(prefs.getBoolean("storedIsButtonPressPending", false));
		assertTrue(broadcast(SmokerReducerService.SMOKE_TIME));

		// The first alarm also posts an achievement. Its RemoteViews are applied to a real view
		// tree so the title can be read.
		Notification award = notifications().getNotification(SmokerReducerService.NOTIFICATION_ACHIEVEMENT_ID);
		View awardView = award.contentView.apply(Host.app(), new FrameLayout(Host.app()));
		assertEquals("Achievement : The Habit Buster", ((TextView) awardView.findViewById(R.id.notificationTitleText)).getText().toString());
		assertTrue(prefs.getBoolean("storedAchievementHabitBuster", false));
	}

	@Test
	public void runningStatusListsTheCigTimesAndCountsDownToThePopup() {
		ActivityController<StatusActivity> controller = runningStatus();
		// Answering Smoke spends one cig: 19 are left and 0.425 is spent, shown rounded to $0.43.
		answerPopup(controller, R.id.popupSmokeCigButton);
		StatusActivity status = controller.get();

		long start = Host.prefs().getLong("storedTimeTodayScheduleStarted", 0);
		assertEquals("Day 1 Started at " + clock(start), Host.text(status, R.id.statusTodayStartText));
		assertEquals("Allowed:20", Host.text(status, R.id.StatusCigsAllowedText));
		assertEquals("Left:19", Host.text(status, R.id.StatusCigsLeftText));
		assertEquals("Banked:0", Host.text(status, R.id.StatusCigsInBankText));
		assertEquals("Spent:$0.43", Host.text(status, R.id.StatusMoneySpentTodayText));
		assertEquals("Interval - 00:48:00", Host.text(status, R.id.statusCurrentIntervalText));
		ListAdapter rows = ((ListView) status.findViewById(R.id.statusTimesListView)).getAdapter();
		// After the first cig the list holds 19 cig rows and the closing row.
		assertEquals(20, rows.getCount());
		// Row i is cig i + 2, due at start + (i + 1) × 48 min.
		for (int i = 0; i < 19; i++)
			assertEquals("Cigarette " + (i + 2) + " should be smoked at " + clock(start + (i + 1) * INTERVAL), rows.getItem(i));
		assertEquals("Today will finish at 11:00:00 PM", rows.getItem(19));

		assertTrue(status.findViewById(R.id.StatusCountdown).isShown());
		// The countdown reads the seconds to the second cig: 48 minutes less the time since start,
		// within 3 s.
		int left = seconds(Host.text(status, R.id.StatusCountdown));
		assertEquals((start + INTERVAL - System.currentTimeMillis()) / 1000, left, 3);
		// Ten minutes of looper time lower it by 600 s, within 2 s, and start no popup.
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		assertEquals(left - 600, seconds(Host.text(status, R.id.StatusCountdown)), 2);
		assertNull(Shadows.shadowOf(status).getNextStartedActivity());
		// Forty more minutes make 50 in all, past the 48-minute mark, so the popup has been
		// started; openPopup asserts it.
		ShadowLooper.idleMainLooper(40, TimeUnit.MINUTES);
		openPopup(status);
	}

	@Test
	public void statusOpenedBeforeTheFirstCigAlarmListsEveryCig() {
		beginFromSettings(6, 50);

		StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();

		long start = Host.prefs().getLong("storedTimeTodayScheduleStarted", 0);
		ListAdapter rows = ((ListView) status.findViewById(R.id.statusTimesListView)).getAdapter();
		// Before any alarm fires, all 20 cigs are listed plus the closing row, and cig 1 is at the
		// start time.
		assertEquals(21, rows.getCount());
		assertEquals("Cigarette 1 should be smoked at " + clock(start), rows.getItem(0));
		assertEquals("Today will finish at 11:00:00 PM", rows.getItem(20));
	}

	@Test
	public void smokeAddsOneCigPriceToTodayAndTheRunningSpendWithItsSound() {
		// runningStatus has already started the popup for the pending press.
		PopupWindow popup = openPopup(runningStatus().get());
		assertEquals("Smoke Time!", Host.text(popup, R.id.popupTextTitle));

		popup.findViewById(R.id.popupSmokeCigButton).performClick();

		SharedPreferences prefs = Host.prefs();
		// The spend is stored unrounded as 0.425, for today and the running total alike, while the
		// Status tab shows 0.43.
		assertEquals("0.425", prefs.getString("storedCigMoneySpentToday", ""));
		assertEquals("0.425", prefs.getString("storedTotalMoneySpentOnCigsRunningText", ""));
		assertFalse(prefs.getBoolean("storedIsButtonPressPending", true));
		assertEquals(0, prefs.getInt("storedCigsInBankToday", 0));
		// The first player created is the smoke sound, and it has been started.
		assertEquals(R.raw.smoke_cig_02, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void bankAddsOneToTheBankWithItsToastAndSound() {
		PopupWindow popup = openPopup(runningStatus().get());

		popup.findViewById(R.id.putInCigBankButton).performClick();

		SharedPreferences prefs = Host.prefs();
		// Banking adds one to the bank, clears the pending press and spends nothing, so today's
		// spend stays 0.
		assertEquals(1, prefs.getInt("storedCigsInBankToday", 0));
		assertFalse(prefs.getBoolean("storedIsButtonPressPending", true));
		assertEquals("0", prefs.getString("storedCigMoneySpentToday", "0"));
		assertEquals("Press Menu to smoke a banked cigarette!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.raw.banked_01, players.get(0).getSourceResId());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void smokeABankedCigFromTheMenu() {
		ActivityController<StatusActivity> controller = runningStatus();
		// The first alarm's cig goes to the bank, so the menu has one to smoke.
		answerPopup(controller, R.id.putInCigBankButton);
		StatusActivity status = controller.get();
		assertEquals("Banked:1", Host.text(status, R.id.StatusCigsInBankText));

		Host.choose(status, R.string.smokeCigInBank);
		assertEquals(status.getString(R.string.confirmBankSmokeDialogTitle), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// After confirming, the banked cig moves to the spend: the bank goes from 1 to 0 and 0.425
		// is spent today and in total. The newest player is the smoke sound.
		confirm();

		SharedPreferences prefs = Host.prefs();
		assertEquals(0, prefs.getInt("storedCigsInBankToday", 0));
		assertEquals("0.425", prefs.getString("storedCigMoneySpentToday", ""));
		assertEquals("0.425", prefs.getString("storedTotalMoneySpentOnCigsRunningText", ""));
		assertTrue(ShadowToast.showedToast("Smoked Cigarette from Bank!"));
		assertEquals("Banked:0", Host.text(status, R.id.StatusCigsInBankText));
		assertEquals("Spent:$0.43", Host.text(status, R.id.StatusMoneySpentTodayText));
		assertEquals(R.raw.smoke_cig_02, players.get(players.size() - 1).getSourceResId());
	}

	@Test
	public void endTodayNowWithinThreeHoursOfBedEndsTheDayAndRefreshesTheScreen() {
		// 21:00 is within three hours of the 23:00 bed time, whose limit is 20:00, so ending the
		// day is allowed.
		beginFromSettings(21, 0);
		fireNextCig();
		StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
		assertTrue(status.findViewById(R.id.StatusRelativeViewRunning).isShown());

		Host.choose(status, R.string.endTodayNow);
		confirm();
		// Peeked, not consumed, so runStartedServices below still runs it; the extra marks the
		// early end.
		Intent reset = Shadows.shadowOf(Host.app()).peekNextStartedService();
		assertEquals(DailyResetService.class.getName(), reset.getComponent().getClassName());
		assertTrue(reset.getBooleanExtra("todayEndedEarly", false));
		Host.runStartedServices();
		ShadowLooper.idleMainLooper();

		SharedPreferences prefs = Host.prefs();
		assertFalse(prefs.getBoolean("storedIsTodayRunning", true));
		// Ending the day counts one day gone by and leaves no cig alarms. It also switches the
		// Status tab away from the running view to the next start time.
		assertEquals(1, prefs.getInt("storedDaysGoneBySinceStart", 0));
		assertTrue(Host.alarms(CIG).isEmpty());
		assertTrue(ShadowToast.showedToast("Smoker Reducer Scheduler Finished for Today."));
		assertFalse(status.findViewById(R.id.StatusRelativeViewRunning).isShown());
		assertTrue(Host.text(status, R.id.StatusShowStartAndEndTimeTextView).startsWith("Next Schedule\nBegins : "));
	}

	@Test
	public void alarmCountBelowZeroOpensTheReportDialogThatMailsTheReport() {
		beginFromSettings(6, 50);
		fireNextCig();
		// A negative alarm count makes the Status tab offer the error report as soon as it is set
		// up.
		Host.prefs().edit().putInt("storedNumberOfAlarmsLeftToday", -1).commit();

		StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(status.getString(R.string.sendErrorReportTitlePopup), Shadows.shadowOf(report).getTitle().toString());
		Host.press(report, DialogInterface.BUTTON_POSITIVE);

		Intent mail = Host.mailChosen(status);
		assertEquals("feedback@app-guide.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Smoker Reducer Error Reporting", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The attached report lies at the root of external storage.
		assertEquals(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/smr_bug_report.txt"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	// Rules of the schedule

	@Test
	public void laterDaysReduceByTheDampnerUnlessPaused() {
		// Each round, the latest reset alarm ends the day and the stored wake time is moved to
		// today's 7:00, ten minutes ahead. The ready screen's Start then begins the next day.
		beginFromSettings(6, 50);
		SharedPreferences prefs = Host.prefs();
		for (int day = 2; day <= 3; day++) {
			// The latest reset alarm, so on the second round it is the one set for the day just
			// started.
			Host.fire(Host.alarms(RESET).get(Host.alarms(RESET).size() - 1));
			assertEquals(day - 1, prefs.getInt("storedDaysGoneBySinceStart", 0));
			// The next morning, ten minutes before its wake time.
			prefs.edit().putLong("storedTomorrowWakeTimeLong", Host.todayAt(7, 0)).commit();
			StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
			if (day == 3) {
				// From day 3 on the ready screen offers the pause box.
				status.findViewById(R.id.StatusPauseReductionReadyCheckBox).performClick();
				confirm();
			}
			status.findViewById(R.id.StatusStartButtonReady).performClick();
			Host.runStartedServices();
			// Day 2: 20 x 0.925 = 18.5, rounded half up; day 3 paused keeps it.
			assertEquals(19, prefs.getInt("storedCurrentCigsPerDayInt", 0));
			// The alarm count stays at the original 20 while the cigs per day drop to 19.
			assertEquals(20, prefs.getInt("storedOriginalNumberOfAlarmsToday", 0));
			assertTrue(prefs.getBoolean("storedIsTodayRunning", false));
		}
		// The pause chosen on day 3 stays set.
		assertTrue(prefs.getBoolean("storedPauseReduction", false));
	}

	@Test
	public void lateStartDropsTheAlarmsAlreadyPassedAndChargesTheirCigs() {
		beginFromSettings(10, 0);

		SharedPreferences prefs = Host.prefs();
		long start = prefs.getLong("storedTimeTodayScheduleStarted", 0);
		// Three hours past 7:00 is three whole 48-minute intervals.
		List<ScheduledAlarm> cigs = Host.alarms(CIG);
		// 180 / 48 = 3.75, so 20 - 3 = 17 cigs remain, spaced 48 minutes from now.
		assertEquals(17, cigs.size());
		for (int i = 0; i < 17; i++)
			assertEquals(start + i * INTERVAL, cigs.get(i).triggerAtTime);
		assertEquals(Host.todayAt(23, 0), Host.alarms(RESET).get(0).triggerAtTime, 999.0);
		// 18 alarms left = 17 cigs + the reset.
		assertEquals(18, prefs.getInt("storedNumberOfAlarmsLeftToday", 0));
		assertEquals(17, prefs.getInt("storedNumberOfCigsLeftToday", 0));
		// The three dropped cigs are charged: 3 × 0.425 = 1.275, stored with four decimals as
		// 1.2750.
		assertEquals("1.2750", prefs.getString("storedCigMoneySpentToday", ""));
		assertEquals("1.2750", prefs.getString("storedTotalMoneySpentOnCigsRunningText", ""));

		// Yesterday's last alarm went unanswered; today's first alarm is still the first gone by.
		prefs.edit().putBoolean("storedIsButtonPressPending", true).commit();
		// Firing counts the first alarm gone by, and the pending press set above does not put a
		// cig in the bank.
		fireNextCig();
		assertEquals(1, prefs.getInt("storedNumberOfAlarmsGoneBy", 0));
		assertEquals(0, prefs.getInt("storedCigsInBankToday", 0));
	}

	@Test
	public void lateFirstCigStartSpreadsEveryCigFromNowToBedTime() throws Exception {
		// The state an earlier "start tomorrow" leaves: the next schedule begins at today's 7:00.
		Host.setLocalTime(10, 0);
		Host.storeHabits(7, 23, "20", "8.50", "20");
		// The flags and a next wake time of today's 7:00 make the Status tab open on its ready
		// screen with a Start button.
		Host.prefs().edit().putFloat("storedCurrentVersionNumber", 1.0f).putBoolean("storedSmokerReducerStarted", true)
				.putBoolean("storedDoesAllDataExist", true).putLong("storedTomorrowWakeTimeLong", Host.todayAt(7, 0)).commit();
		StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
		status.findViewById(R.id.StatusStartButtonReady).performClick();
		// The neutral answer picks the late start that spreads all 20 cigs over the time left.
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		Host.runStartedServices();

		SharedPreferences prefs = Host.prefs();
		long start = prefs.getLong("storedTimeTodayScheduleStarted", 0);
		long interval = prefs.getLong("storedNewCigIntervalLong", 0);
		// At 10:00 the 13 hours left give 46,800,000 / 20 = 2,340,000 ms, 39 minutes, within a
		// second.
		assertEquals((Host.todayAt(23, 0) - start) / 20, interval, 1000);
		List<ScheduledAlarm> cigs = Host.alarms(CIG);
		assertEquals(20, cigs.size());
		for (int i = 0; i < 20; i++)
			assertEquals(start + i * interval, cigs.get(i).triggerAtTime);
		assertEquals(Host.todayAt(23, 0), Host.alarms(RESET).get(0).triggerAtTime, 999.0);
		assertEquals(20, prefs.getInt("storedNumberOfCigsLeftToday", 0));
		// Nothing is charged for this start, unlike the late start from Settings that drops passed
		// alarms.
		assertEquals("0", prefs.getString("storedCigMoneySpentToday", "0"));
		assertTrue(broadcast(ServiceSetAlarms.NEW_DAY_READY));
		// Waking time is 13:00:00 less the start's seconds, so 12 or 13 hours. The interval is
		// printed as minutes and seconds: 39 minutes exactly gives 00:39:00, and a start at
		// 10:00:30 gives 00:38:58.
		String file = Host.originalData();
		// One record, the day's: waking time and interval measured from now, not from 7:00.
		assertTrue(file, file.matches("::DAY1::wakeHourText=7;.*;cigsPerDayText=20;pricePerPackText=8\\.50;pricePerCigText=0\\.43;"
				+ "scheduleStartTimeAndDate=" + Pattern.quote(android.text.format.DateFormat.format("MMM dd, yyyy h:mmaa", start).toString()) + ";totalWakingTimeText=1[23]:\\d\\d:\\d\\d;"
				+ String.format("cigMoneyPerDayText=8\\.50;initialAverageTimeBetweenCigsText=00:%02d:%02d;::END::", interval / 60000, interval / 1000 % 60)));
	}

	@Test
	public void outsideTheWakeWindowNothingIsScheduled() {
		// 4:00 is before the window that opens 20 minutes before 7:00; Settings starts the scheduler anyway.
		beginFromSettings(4, 0);

		// Nothing is scheduled or announced, the day is not running, and the alarms-left counter
		// stays 0.
		assertTrue(Host.alarms(CIG).isEmpty());
		assertFalse(broadcast(ServiceSetAlarms.NEW_DAY_READY));
		assertFalse(Host.prefs().getBoolean("storedIsTodayRunning", false));
		assertEquals(0, Host.prefs().getInt("storedNumberOfAlarmsLeftToday", 0));
	}

	@Test
	public void quittingSuppressesTheSmokeNotification() {
		beginFromSettings(6, 50);
		// The schedule's last day: one cig a day. Its reset quits and tells the smoke service.
		Host.prefs().edit().putInt("storedCurrentCigsPerDayInt", 1).commit();
		// The only reset alarm, at 23:00.
		Host.fire(Host.alarms(RESET).get(0));
		assertTrue(Host.prefs().getBoolean("storedQuitSmoking", false));
		assertTrue(broadcast(SmokerReducerService.SMOKE_TIME));

		// With quitting set, the next cig alarm posts no notification, leaves no alarms and asks
		// for no press.
		fireNextCig();

		assertNull(notifications().getNotification(SmokerReducerService.NOTIFICATION_SMOKETIME_ID));
		assertEquals(0, Host.prefs().getInt("storedNumberOfAlarmsLeftToday", -1));
		assertFalse(Host.prefs().getBoolean("storedIsButtonPressPending", false));
	}

	@Test
	public void aMissedPressGoesToTheBankAndNoAchievementComesTwice() {
		beginFromSettings(6, 50);
		fireNextCig();
		assertTrue(Host.prefs().getBoolean("storedAchievementHabitBuster", false));
		// The user clears the notifications.
		((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

		// The second alarm finds the first press still pending, so that cig goes to the bank;
		// alarms left go 21, 20, 19.
		fireNextCig();

		assertEquals(1, Host.prefs().getInt("storedCigsInBankToday", 0));
		assertEquals(19, Host.prefs().getInt("storedNumberOfAlarmsLeftToday", 0));
		assertEquals("Smoke Time!", Shadows.shadowOf(notifications().getNotification(SmokerReducerService.NOTIFICATION_SMOKETIME_ID)).getContentTitle().toString());
		// The achievement already earned is not posted again.
		assertNull(notifications().getNotification(SmokerReducerService.NOTIFICATION_ACHIEVEMENT_ID));
	}

	@Test
	public void popupAfterTheDayEndedOnlySaysSoWithOk() {
		StatusActivity status = runningStatus().get();
		// The intent is taken before the reset fires and the popup is built from it afterwards, as
		// when a user opens it late.
		Intent popupIntent = Shadows.shadowOf(status).getNextStartedActivity();
		// Bed time comes before the user opens the popup.
		Host.fire(Host.alarms(RESET).get(0));
		PopupWindow popup = Robolectric.buildActivity(PopupWindow.class, popupIntent).setup().get();

		// The popup shows the finished text, with OK in place of Smoke and no bank button. OK
		// charges nothing and plays no sound.
		assertEquals(popup.getString(R.string.popupTodayHasFinishedDesc) + "\n\n" + popup.getString(R.string.popupTodayHasFinishedDesc2), Host.text(popup, R.id.popupTextTitle));
		assertEquals("OK", Host.text(popup, R.id.popupSmokeCigButton));
		assertEquals(View.GONE, popup.findViewById(R.id.putInCigBankButton).getVisibility());
		popup.findViewById(R.id.popupSmokeCigButton).performClick();
		assertEquals("0", Host.prefs().getString("storedCigMoneySpentToday", ""));
		assertTrue(players.isEmpty());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void emptyBankOnlyToasts() {
		// The first alarm's press is still pending, so the bank is empty.
		StatusActivity status = runningStatus().get();

		Host.choose(status, R.string.smokeCigInBank);
		confirm();

		assertEquals("No banked cigarettes to smoke yet!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Host.prefs().getInt("storedCigsInBankToday", 0));
		assertEquals("0", Host.prefs().getString("storedCigMoneySpentToday", "0"));
	}

	@Test
	public void menuMailsTheDeveloperThroughAChooserAndExits() {
		Host.prefs().edit().putFloat("storedCurrentVersionNumber", 1.0f).commit();
		StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();

		Host.choose(status, R.string.emailDeveloper);
		// The mail goes through a chooser, checked by Host.mailChosen.
		Intent mail = Host.mailChosen(status);
		assertEquals("feedback@app-guide.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Exit finishes the Status activity.
		Host.choose(status, R.string.exitApplication);
		assertTrue(status.isFinishing());
	}

	@Test
	public void endTodayIsRefusedEarlierThanThreeHoursBeforeBedOrWhenNotRunning() {
		// At 10:00 bed time is 13 hours away, beyond the three-hour limit.
		beginFromSettings(10, 0);
		fireNextCig();
		StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();

		Host.choose(status, R.string.endTodayNow);
		confirm();
		assertEquals("Schedule cannot be stopped until 3 hours before 11:00 PM", ShadowToast.getTextOfLatestToast());
		// When refused, no reset service is started and the day keeps running.
		assertNull(Shadows.shadowOf(Host.app()).peekNextStartedService());
		assertTrue(Host.prefs().getBoolean("storedIsTodayRunning", false));

		// Once the reset has run, the day is no longer running, which gives a different refusal.
		Host.fire(Host.alarms(RESET).get(0));
		Host.choose(status, R.string.endTodayNow);
		confirm();
		assertEquals("Schedule is not running.", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(Host.app()).peekNextStartedService());
	}
}
