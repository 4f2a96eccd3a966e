/*
 * Robolectric tests of the app between two scheduled days and at their edges. They cover the
 * waiting and ready Status screens with their remind-me, pause and start controls, the bed-time
 * reset that ends a day, the wake-up notification, and the alarms rebuilt after a boot. Each test
 * fixes the local clock and stores a between-days state through storeBetweenDays. It then drives
 * screens, dialogs, started services and fired alarms through the shared host helpers, and checks
 * preferences and scheduled alarms afterwards. The clock is restored after every test so a fixed
 * time cannot leak into the next one.
 */
package com.fenvebex.smokerreducer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Waiting and ready between days, the day end, the wake-up reminder and a reboot. */
@RunWith(RobolectricTestRunner.class)
public class BetweenDaysTest {

	/**
	 * One minute and one day in milliseconds. In every test here the wake-up reminder is expected
	 * 20 minutes before the stored wake time.
	 */
	private static final long MINUTE = 60000L;
	private static final long DAY = 86400000L;
	/**
	 * The actions of the three alarm kinds: the wake-up reminder, the bed-time reset, and the
	 * cigarette alarms of a running day.
	 */
	private static final String WAKEUP = "com.fenvebex.smokerreducer.ACTION_SET_WAKEUP";
	private static final String RESET = "com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA";
	private static final String CIG = "com.fenvebex.smokerreducer.ACTION_SET_ALARMS";

	@After
	public void restoreClock() {
		Host.restoreClock();
	}

	/** What a run leaves between days: schedule started, data complete, habits, day count, next wake and sleep times. */
	private static void storeBetweenDays(int wakeHour, int sleepHour, int daysGoneBy, long nextWake, long nextSleep) {
		Host.storeHabits(wakeHour, sleepHour, "20", "5.00", "20");
		// With the schedule started, all data present, the first run complete and version 1.0
		// seen, Status opens in its waiting or ready state with no what's-new dialog. Which of the
		// two it shows depends on nextWake compared with the clock.
		Host.prefs().edit().putBoolean("storedSmokerReducerStarted", true).putBoolean("storedDoesAllDataExist", true)
				.putBoolean("storedIsFirstRunComplete", true).putFloat("storedCurrentVersionNumber", 1.0f)
				.putInt("storedDaysGoneBySinceStart", daysGoneBy).putInt("storedCurrentCigsPerDayInt", 20)
				.putLong("storedTomorrowWakeTimeLong", nextWake).putLong("storedTomorrowSleepTimeLong", nextSleep).commit();
	}

	private static StatusActivity status() {
		return Robolectric.buildActivity(StatusActivity.class).setup().get();
	}

	private static boolean shown(StatusActivity status, int id) {
		return status.findViewById(id).isShown();
	}

	/** The trigger times of the alarms with this action, in order. */
	private static List<Long> times(String action) {
		List<Long> times = new ArrayList<Long>();
		for (ScheduledAlarm alarm : Host.alarms(action))
			times.add(alarm.triggerAtTime);
		return times;
	}

	/** A stored time to the second: the app zeroes seconds but keeps the milliseconds of "now". */
	private static void assertAbout(long expected, long actual) {
		// The failure message prints both values as dates, so a mismatch shows the wrong
		// wall-clock time.
		assertTrue("expected " + new Date(expected) + " but was " + new Date(actual), Math.abs(expected - actual) < 1000);
	}

	private static void assertDialog(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, Shadows.shadowOf(dialog).getTitle().toString());
	}

	/** Presses the ready start button when late and OKs the dialog, then lets the started day run its service. */
	private static void startTheDayLate() {
		// Both callers set the clock more than 20 minutes past the stored wake time, so the press
		// opens the late-start dialog. Its OK stores the start as storedStartedLateNotFirstCig.
		status().findViewById(R.id.StatusStartButtonReady).performClick();
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The started service has to run before the day counts as running. This assertion guards
		// the tests that fire the bed-time alarm next.
		Host.runStartedServices();
		assertTrue(Host.prefs().getBoolean("storedIsTodayRunning", false));
	}

	// Waiting state and the remind-me box.

	@Test
	public void waitingShowsTheNextScheduleAndTheRemindMeBoxSetsAndCancelsTheWakeupAlarm() {
		Host.setLocalTime(10, 0);
		// At 10:00 the next wake is 08:00 tomorrow, so the screen waits and shows a start time 20
		// minutes earlier, 07:40, with tomorrow's date.
		long wake = Host.todayAt(8, 0) + DAY;
		storeBetweenDays(8, 22, 1, wake, Host.todayAt(22, 0) + DAY);
		StatusActivity status = status();

		assertTrue(shown(status, R.id.StatusStartButtonOff));
		assertEquals(" 07:40 AM on " + new SimpleDateFormat("MM-dd-yy").format(new Date(wake - 20 * MINUTE)), Host.text(status, R.id.StatusWaitingForStartTimeTimeText));
		String tomorrow = DateFormat.format("E", wake).toString();
		// Both lines use the weekday of the wake time, because wake and sleep fall on the same day
		// here.
		assertEquals("Next Schedule\nBegins : " + tomorrow + " 07:40 AM\nEnds    : " + tomorrow + " 10:00 PM ", Host.text(status, R.id.StatusShowStartAndEndTimeTextView));
		for (int id : new int[] { R.id.StatusStartButtonReady, R.id.StatusReadyToStartText, R.id.PressToBeginText, R.id.StatusStartButtonOn, R.id.StatusReadyToGoText, R.id.startEarlyButton })
			assertFalse(status.getResources().getResourceEntryName(id), shown(status, id));

		CheckBox remindMe = (CheckBox) status.findViewById(R.id.statusRemindMeCheckBox);
		assertTrue(remindMe.isShown());
		assertFalse(remindMe.isChecked());
		// Ticking the box stores the choice, arms one wake-up alarm at 07:40 tomorrow, and shows
		// the confirmation toast.
		remindMe.performClick();
		assertTrue(Host.prefs().getBoolean("storedRemindMeTomorrow", false));
		assertEquals(List.of(wake - 20 * MINUTE), times(WAKEUP));
		assertEquals(status.getString(R.string.statusWakeupReminderSelected), ShadowToast.getTextOfLatestToast());

		// Unticking asks first. The alarm stays armed until the dialog's OK, which cancels it and
		// clears the stored choice.
		remindMe.performClick();
		assertDialog(status.getString(R.string.statusWakeupReminderUnselectedTitle));
		assertEquals(1, Host.alarms(WAKEUP).size());
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.alarms(WAKEUP).isEmpty());
		assertFalse(Host.prefs().getBoolean("storedRemindMeTomorrow", true));
		assertEquals(status.getString(R.string.statusWakeupReminderUnselected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startEarlyWithinThreeHoursOpensThePopupWhoseOkStartsEarlyAndCancelsTheWakeupAlarm() {
		Host.setLocalTime(10, 0);
		// With wake at 12:00 and the clock at 10:00, the start is two hours away, inside the
		// three-hour window that shows the start-early button. Both times are today, so the texts
		// say "today" instead of a date.
		storeBetweenDays(12, 23, 1, Host.todayAt(12, 0), Host.todayAt(23, 0));
		ActivityController<StatusActivity> controller = Robolectric.buildActivity(StatusActivity.class).setup();
		StatusActivity status = controller.get();
		assertEquals("Next Schedule\nBegins : Today at 11:40 AM\nEnds    : Today at 11:00 PM", Host.text(status, R.id.StatusShowStartAndEndTimeTextView));
		assertEquals(" 11:40 AM today", Host.text(status, R.id.StatusWaitingForStartTimeTimeText));
		// An armed wake-up alarm lets the test show that starting early cancels it.
		status.findViewById(R.id.statusRemindMeCheckBox).performClick();
		assertEquals(1, Host.alarms(WAKEUP).size());

		// Cancel closes the popup and changes nothing.
		assertTrue(shown(status, R.id.startEarlyButton));
		status.findViewById(R.id.startEarlyButton).performClick();
		Intent popup = Shadows.shadowOf(status).getNextStartedActivity();
		assertEquals(PopupWindowStartEarly.class.getName(), popup.getComponent().getClassName());
		// The popup is built from the exact intent that Status started, as the system would do.
		PopupWindowStartEarly early = Robolectric.buildActivity(PopupWindowStartEarly.class, popup).setup().get();
		early.findViewById(R.id.popupStartEarlyCancelButton).performClick();
		assertTrue(early.isFinishing());
		assertFalse(Host.prefs().getBoolean("storedWasScheduleStartedEarly", false));
		assertEquals(1, Host.alarms(WAKEUP).size());

		status.findViewById(R.id.startEarlyButton).performClick();
		early = Robolectric.buildActivity(PopupWindowStartEarly.class, Shadows.shadowOf(status).getNextStartedActivity()).setup().get();
		// The OK stores the current time as the new wake time, so that time must fall between
		// these two clock readings.
		long before = System.currentTimeMillis();
		early.findViewById(R.id.popupStartEarlyOkButton).performClick();
		assertTrue(early.isFinishing());
		assertTrue(Host.prefs().getBoolean("storedWasScheduleStartedEarly", false));
		long wake = Host.prefs().getLong("storedTomorrowWakeTimeLong", 0);
		assertTrue(wake >= before && wake <= System.currentTimeMillis());
		assertTrue(Host.alarms(WAKEUP).isEmpty());

		// Back on the Status tab the schedule is ready to start now.
		controller.pause().resume();
		// Pausing and resuming made Status read the stored state again. The wake time is now in
		// the past, so the ready button shows.
		assertTrue(shown(status, R.id.StatusStartButtonReady));
		assertFalse(shown(status, R.id.StatusStartButtonOff));
	}

	// Ready state and the start button.

	@Test
	public void readyWithinTwentyMinutesOfWakeTheStartButtonStartsTheDayAndNewDayReadyShowsTheOnButton() {
		// At 09:50 with wake at 10:00, the 09:40 ready time has passed and the start is not late,
		// so the button starts the day with no dialog.
		Host.setLocalTime(9, 50);
		storeBetweenDays(10, 22, 1, Host.todayAt(10, 0), Host.todayAt(22, 0));
		StatusActivity status = status();
		assertTrue(shown(status, R.id.StatusStartButtonReady));
		assertTrue(shown(status, R.id.StatusReadyToStartText));
		assertEquals("Verify Sleep Hour Before Starting: \nSleep Hour: 10:00 PM", Host.text(status, R.id.StatusReadyVerifyTimesTextView));
		for (int id : new int[] { R.id.StatusStartButtonOff, R.id.statusRemindMeCheckBox, R.id.StatusStartButtonOn, R.id.StatusPauseReductionReadyCheckBox })
			assertFalse(status.getResources().getResourceEntryName(id), shown(status, id));

		status.findViewById(R.id.StatusStartButtonReady).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Robolectric does not run started services by itself, so the press only queues
		// ServiceSetAlarms at this point.
		assertEquals(ServiceSetAlarms.class.getName(), Shadows.shadowOf(Host.app()).peekNextStartedService().getComponent().getClassName());
		assertFalse(shown(status, R.id.StatusReadyToStartText));

		// The host runs the started service; its New_Day_Ready broadcast shows the "on" button.
		Host.runStartedServices();
		ShadowLooper.idleMainLooper();
		assertTrue(Host.prefs().getBoolean("storedIsTodayRunning", false));
		assertTrue(shown(status, R.id.StatusStartButtonOn));
		assertTrue(shown(status, R.id.StatusReadyToGoText));
		// Its press rebuilds the running screen, which keeps listening once.
		status.findViewById(R.id.StatusStartButtonOn).performClick();
		assertTrue(shown(status, R.id.StatusRelativeViewRunning));
		assertEquals(1, Shadows.shadowOf(Host.app()).getReceiversForIntent(new Intent(ServiceSetAlarms.NEW_DAY_READY)).size());
	}

	@Test
	public void readyButLaterThanTwentyMinutesAfterWakeTheStartButtonAsksFirst() {
		// At 11:00 the start is 60 minutes past the 10:00 wake, beyond the 20-minute grace period,
		// so pressing start opens the late-start dialog.
		Host.setLocalTime(11, 0);
		storeBetweenDays(10, 22, 1, Host.todayAt(10, 0), Host.todayAt(22, 0));
		StatusActivity status = status();
		String title = status.getString(R.string.scheduleNeedCigsSmokedTodayTitlePopup);

		status.findViewById(R.id.StatusStartButtonReady).performClick();
		assertDialog(title);
		// Cancel starts nothing and leaves the ready button in place.
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(Host.nextStartedService());
		assertTrue(shown(status, R.id.StatusStartButtonReady));

		status.findViewById(R.id.StatusStartButtonReady).performClick();
		assertDialog(title);
		// OK sets storedStartedLateNotFirstCig and the neutral button sets
		// storedStartedLateButItsFirstCigToday. Both start ServiceSetAlarms.
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.prefs().getBoolean("storedStartedLateNotFirstCig", false));
		assertFalse(Host.prefs().getBoolean("storedStartedLateButItsFirstCigToday", false));
		assertEquals(ServiceSetAlarms.class.getName(), Host.nextStartedService());

		// A fresh Status screen is needed because the first one left the ready state when the day
		// was started. The service never ran, so the new screen is ready again.
		status = status();
		status.findViewById(R.id.StatusStartButtonReady).performClick();
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(Host.prefs().getBoolean("storedStartedLateButItsFirstCigToday", false));
		assertEquals(ServiceSetAlarms.class.getName(), Host.nextStartedService());
	}

	@Test
	public void pauseBoxesShowOnlyAfterTheSecondDayWithTheirDialogs() {
		Host.setLocalTime(9, 50);
		// Wake times a day ahead keep Status in the waiting state, whose pause box stays hidden
		// while only one day has gone by.
		storeBetweenDays(10, 22, 1, Host.todayAt(10, 0) + DAY, Host.todayAt(22, 0) + DAY);
		assertFalse(shown(status(), R.id.statusPauseReductionCheckBox));

		Host.prefs().edit().putInt("storedDaysGoneBySinceStart", 2).commit();
		StatusActivity status = status();
		CheckBox pause = (CheckBox) status.findViewById(R.id.statusPauseReductionCheckBox);
		assertTrue(pause.isShown());
		assertFalse(pause.isChecked());
		// Each click flips and stores the choice, then opens the matching on or off dialog.
		pause.performClick();
		assertTrue(Host.prefs().getBoolean("storedPauseReduction", false));
		assertDialog(status.getString(R.string.statusPauseReductionOnTitlePopup));
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		pause.performClick();
		assertFalse(Host.prefs().getBoolean("storedPauseReduction", true));
		assertDialog(status.getString(R.string.statusPauseReductionOffTitlePopup));

		// The ready state's box follows the same day count and shows the stored choice.
		Host.prefs().edit().putLong("storedTomorrowWakeTimeLong", Host.todayAt(10, 0)).putBoolean("storedPauseReduction", true).commit();
		// A wake at 10:00 today with the clock at 09:50 puts Status in the ready state.
		CheckBox ready = (CheckBox) status().findViewById(R.id.StatusPauseReductionReadyCheckBox);
		assertTrue(ready.isShown());
		assertTrue(ready.isChecked());
		Host.prefs().edit().putInt("storedDaysGoneBySinceStart", 1).commit();
		assertFalse(shown(status(), R.id.StatusPauseReductionReadyCheckBox));
	}

	@Test
	public void quitShowsTheQuitMessageInsteadOfTheReadyState() {
		Host.setLocalTime(9, 50);
		// Fourteen days in, with a stored quit and zero cigarettes a day, the quit message
		// replaces the ready screen even though the ready time has passed.
		storeBetweenDays(10, 22, 14, Host.todayAt(10, 0), Host.todayAt(22, 0));
		Host.prefs().edit().putBoolean("storedQuitSmoking", true).putInt("storedCurrentCigsPerDayInt", 0).commit();
		StatusActivity status = status();

		assertTrue(shown(status, R.id.StatusMainLogoTextView));
		assertEquals(status.getString(R.string.statusYouQuitSmokingText), Host.text(status, R.id.StatusMainLogoTextView));
		for (int id : new int[] { R.id.StatusStartButtonReady, R.id.StatusStartButtonOff, R.id.StatusReadyToStartText, R.id.statusRemindMeCheckBox, R.id.statusReadTutorialLink })
			assertFalse(status.getResources().getResourceEntryName(id), shown(status, id));
	}

	@Test
	public void changeTimesPopupOpensWithItsLayoutAndCancelCloses() {
		// The intent is first resolved through the package manager, which checks that the popup
		// activity is declared.
		Intent intent = new Intent(Host.app(), PopupWindowChangeTimes.class);
		assertNotNull(Host.app().getPackageManager().resolveActivity(intent, 0));
		PopupWindowChangeTimes popup = Robolectric.buildActivity(PopupWindowChangeTimes.class, intent).setup().get();
		ArrayList<View> title = new ArrayList<View>();
		popup.getWindow().getDecorView().findViewsWithText(title, popup.getString(R.string.popupChangeTimesTitleText), View.FIND_VIEWS_WITH_TEXT);
		assertTrue(title.get(0).isShown());
		assertTrue(popup.findViewById(R.id.popupChangeTimesOkButton).isShown());
		popup.findViewById(R.id.popupChangeTimesCancelButton).performClick();
		assertTrue(popup.isFinishing());
	}

	// Day end.

	@Test
	public void bedTimeAlarmEndsTheDayAndArmsTomorrow() {
		Host.setLocalTime(21, 0);
		// At 21:00 the 08:00 wake is long past, so the day starts late. Remind-me is stored so
		// that day end will arm a wake-up alarm.
		storeBetweenDays(8, 22, 1, Host.todayAt(8, 0), Host.todayAt(22, 0));
		Host.prefs().edit().putBoolean("storedRemindMeTomorrow", true).commit();
		startTheDayLate();
		int alarmsToday = Host.prefs().getInt("storedOriginalNumberOfAlarmsToday", 0);
		String spentToday = Host.prefs().getString("storedCigMoneySpentToday", "0");
		assertTrue(new BigDecimal(spentToday).signum() > 0);
		List<ScheduledAlarm> bedTime = Host.alarms(RESET);
		assertEquals(1, bedTime.size());
		// The days before spent 3.40 in all.
		Host.prefs().edit().putFloat("storedCigMoneySpentRunningTotalFloat", 3.40f).commit();

		// Firing the single bed-time alarm delivers the reset action that ends the day.
		Host.fire(bedTime.get(0));

		assertEquals("Smoker Reducer Scheduler Finished for Today.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Host.prefs().getInt("storedDaysGoneBySinceStart", 0));
		assertFalse(Host.prefs().getBoolean("storedIsTodayRunning", true));
		assertEquals("0", Host.prefs().getString("storedCigMoneySpentToday", null));
		// The reset adds today's spending, rounded half-up to cents, to the running total. For
		// example, 1.255 rounds to 1.26, and 3.40 + 1.26 = 4.66. Floats are compared within 0.001.
		assertEquals(3.40f + new BigDecimal(spentToday).setScale(2, RoundingMode.HALF_UP).floatValue(), Host.prefs().getFloat("storedCigMoneySpentRunningTotalFloat", 0), 0.001);
		assertEquals(0, Host.prefs().getInt("storedNumberOfAlarmsLeftToday", -1));
		assertEquals(0, Host.prefs().getInt("storedCigsInBankToday", -1));
		assertFalse(Host.prefs().getBoolean("storedIsServiceStarted", true));
		// Every alarm time of the finished day is cleared to 0, up to the count stored when the
		// day began.
		for (int i = 0; i < alarmsToday; i++)
			assertEquals(0, Host.prefs().getLong("todaysAlarm" + i, -1));
		// The next day's times are today's hours shifted by DAY: wake at 08:00 tomorrow, reminder
		// at 07:40, and reset and sleep at 22:00 tomorrow.
		long tomorrowWake = Host.todayAt(8, 0) + DAY;
		assertAbout(tomorrowWake, Host.prefs().getLong("storedTomorrowWakeTimeLong", 0));
		assertEquals(1, times(WAKEUP).size());
		assertAbout(tomorrowWake - 20 * MINUTE, times(WAKEUP).get(0));
		assertEquals(1, times(RESET).size());
		assertAbout(Host.todayAt(22, 0) + DAY, times(RESET).get(0));
		assertAbout(Host.todayAt(22, 0) + DAY, Host.prefs().getLong("storedTomorrowSleepTimeLong", 0));
	}

	@Test
	public void dayEndAtOneADayQuitsAndTheNextResetArmsNothing() {
		Host.setLocalTime(21, 0);
		storeBetweenDays(8, 22, 5, Host.todayAt(8, 0), Host.todayAt(22, 0));
		// Two a day is stored here. Starting the day leaves one, so the following day end reaches
		// the quit.
		Host.prefs().edit().putInt("storedCurrentCigsPerDayInt", 2).commit();
		startTheDayLate();
		assertEquals(1, Host.prefs().getInt("storedCurrentCigsPerDayInt", 0));

		Host.fire(Host.alarms(RESET).get(0));
		assertTrue(Host.prefs().getBoolean("storedQuitSmoking", false));
		assertEquals(0, Host.prefs().getInt("storedCurrentCigsPerDayInt", -1));
		assertEquals(6, Host.prefs().getInt("storedDaysGoneBySinceStart", 0));

		// Tomorrow's reset finds the user quit: no day counted, no alarm armed.
		List<ScheduledAlarm> next = Host.alarms(RESET);
		// Ending the day at the quit still arms one more reset.
		assertEquals(1, next.size());
		Host.fire(next.get(0));
		assertEquals(6, Host.prefs().getInt("storedDaysGoneBySinceStart", 0));
		assertTrue(Host.alarms(RESET).isEmpty());
		assertTrue(Host.alarms(WAKEUP).isEmpty());
	}

	// Wake-up reminder.

	@Test
	public void wakeupAlarmPostsTheArmedNotificationWithItsVibration() {
		Host.setLocalTime(10, 0);
		storeBetweenDays(8, 22, 1, Host.todayAt(8, 0) + DAY, Host.todayAt(22, 0) + DAY);
		// Ticking remind-me arms the 07:40 alarm, which the test fires at once without waiting for
		// its time.
		status().findViewById(R.id.statusRemindMeCheckBox).performClick();

		Host.fire(Host.alarms(WAKEUP).get(0));

		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = Shadows.shadowOf(manager).getNotification(WakeupReminderService.NOTIFICATION_WAKEUP_ID);
		assertEquals("Smoker Reducer Armed!", Shadows.shadowOf(notification).getContentTitle().toString());
		assertEquals("Tap to ready the schedule for today.", Shadows.shadowOf(notification).getContentText().toString());
		// The vibration pattern has five one-second steps, and the content intent opens the
		// launcher activity.
		assertArrayEquals(new long[] { 1000, 1000, 1000, 1000, 1000 }, notification.vibrate);
		assertEquals(smokerReducer.class.getName(), Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	// Reboot.

	@Test
	public void rebootDuringARunningDayRestoresItsRemainingAlarms() {
		Host.setLocalTime(13, 0);
		storeBetweenDays(8, 22, 3, Host.todayAt(8, 0), Host.todayAt(22, 0));
		// These are the five stored alarms of the day, with the clock at 13:00. Two have gone by
		// and three are left; the last is at the 22:00 sleep time.
		long[] today = { Host.todayAt(8, 0), Host.todayAt(11, 30), Host.todayAt(15, 0), Host.todayAt(18, 30), Host.todayAt(22, 0) };
		SharedPreferences.Editor editor = Host.prefs().edit();
		for (int i = 0; i < today.length; i++)
			editor.putLong("todaysAlarm" + i, today[i]);
		editor.putBoolean("storedIsTodayRunning", true).putBoolean("storedRemindMeTomorrow", true).putInt("storedOriginalNumberOfAlarmsToday", 5)
				.putInt("storedNumberOfAlarmsLeftToday", 3).putInt("storedNumberOfAlarmsGoneBy", 2).commit();

		// Idling the main looper delivers the boot broadcast, and the services started in response
		// are then run.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Host.runStartedServices();

		// Of the remaining entries, only 15:00 and 18:30 come back as cigarette alarms. The 22:00
		// entry comes back as the reset. A running day arms no wake-up alarm even with remind-me
		// on.
		assertEquals(List.of(today[2], today[3]), times(CIG));
		assertFalse(Host.alarms(RESET).isEmpty());
		// Every reset alarm, however many there are, must sit at the stored 22:00 sleep time.
		for (long time : times(RESET))
			assertEquals(today[4], time);
		assertTrue(Host.alarms(WAKEUP).isEmpty());
	}

	@Test
	public void rebootBetweenDaysArmsTheResetAndTheWakeupAlarmOnlyIfAskedAndNotQuit() {
		// At 20:30, with sleep at 20:00, today's day is over, so the stored times point to
		// tomorrow: wake at 08:00 and sleep at 20:00.
		Host.setLocalTime(20, 30);
		long wake = Host.todayAt(8, 0) + DAY;
		storeBetweenDays(8, 20, 3, wake, Host.todayAt(20, 0) + DAY);
		Host.prefs().edit().putBoolean("storedRemindMeTomorrow", true).putBoolean("storedQuitSmoking", true).commit();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

		Host.app().sendBroadcast(boot);
		ShadowLooper.idleMainLooper();
		// With the user quit, the boot starts exactly one service, and nothing at all is
		// scheduled, even with remind-me on.
		assertEquals(1, Host.runStartedServices());
		assertTrue(Host.alarms().getScheduledAlarms().isEmpty());

		Host.prefs().edit().putBoolean("storedQuitSmoking", false).putBoolean("storedRemindMeTomorrow", false).commit();
		Host.app().sendBroadcast(boot);
		ShadowLooper.idleMainLooper();
		Host.runStartedServices();
		// When the user has not quit and there is no reminder, only the reset at tomorrow's 20:00
		// is armed.
		assertEquals(List.of(Host.todayAt(20, 0) + DAY), times(RESET));
		assertTrue(Host.alarms(WAKEUP).isEmpty());

		Host.prefs().edit().putBoolean("storedRemindMeTomorrow", true).commit();
		Host.app().sendBroadcast(boot);
		ShadowLooper.idleMainLooper();
		Host.runStartedServices();
		// With the reminder on, the wake-up alarm joins the reset, and the repeated boot does not
		// duplicate the reset.
		assertEquals(List.of(wake - 20 * MINUTE), times(WAKEUP));
		assertEquals(List.of(Host.todayAt(20, 0) + DAY), times(RESET));

		// A wake time stored a day too late is moved back to tomorrow's.
		Host.prefs().edit().putLong("storedTomorrowWakeTimeLong", wake + DAY).commit();
		Host.app().sendBroadcast(boot);
		ShadowLooper.idleMainLooper();
		Host.runStartedServices();
		// Here wake + DAY is two days out. It returns to tomorrow's 08:00, and the reminder
		// follows it to 07:40.
		assertEquals(wake, Host.prefs().getLong("storedTomorrowWakeTimeLong", 0));
		assertEquals(List.of(wake - 20 * MINUTE), times(WAKEUP));
	}
}
