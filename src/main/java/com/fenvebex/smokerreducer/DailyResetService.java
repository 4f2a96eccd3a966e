package com.fenvebex.smokerreducer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

/**
 * Closes out a day of the schedule. It clears today's alarm slots, rolls the daily counters and
 * arms tomorrow's reset alarm, plus the optional wakeup alarm. All work runs inside
 * onStartCommand, and then the service stops itself.
 */
public class DailyResetService extends Service {
	/**
	 * Broadcast action sent after a day is ended by hand, once tomorrow's alarms are armed.
	 */
	public static final String DAY_ENDED_EARLY = "Day_Ended_Early";

	@Override
	public void onCreate() {
	}
	/** Called when the service is started. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// True means the user ended the day by hand. False means this is the scheduled reset, or a
		// restart of this sticky service, which brings no intent.
		boolean todayEndedEarly = intent != null && intent.getBooleanExtra("todayEndedEarly", false);

		if (todayEndedEarly == true) {
			// Falls back to 10 slots when no count was stored, so request codes 0 to 9 are
			// cancelled.
			int numberOfOriginalAlarmsInt = mySharedPreferences.getInt("storedOriginalNumberOfAlarmsToday", 10);
			AlarmManager cancelPendingAlarms = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			PendingIntent[] pi = new PendingIntent[numberOfOriginalAlarmsInt];
			Intent killCigAlarmsIntent = new Intent("com.fenvebex.smokerreducer.ACTION_SET_ALARMS");
			Intent killDailyResetAlarmIntent = new Intent("com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA");
			// Request codes 0..n-1 mirror the stored slots. The last code is matched with the
			// reset action and the others with the cigarette action. A cancel only hits an alarm
			// whose PendingIntent has an equal action and request code.
			for (int count = 0; count < numberOfOriginalAlarmsInt; count++) {
				if (count == (numberOfOriginalAlarmsInt - 1)) {
					pi[count] = PendingIntent.getBroadcast(getApplicationContext(), count, killDailyResetAlarmIntent, PendingIntent.FLAG_ONE_SHOT);
					cancelPendingAlarms.cancel(pi[count]);
					// Each slot's stored time is zeroed along with its alarm, so no old time
					// carries into tomorrow.
					String toStoreAlarmsWithCountInName = ("todaysAlarm" + count);

					SharedPreferences.Editor clearTodaysPrivatePreferences = mySharedPreferences.edit();
					clearTodaysPrivatePreferences.putLong(toStoreAlarmsWithCountInName, 0);
					// Commit all the changes into preferences
					clearTodaysPrivatePreferences.commit(); 
				} else {
					pi[count] = PendingIntent.getBroadcast(getApplicationContext(), count, killCigAlarmsIntent, PendingIntent.FLAG_ONE_SHOT);
					cancelPendingAlarms.cancel(pi[count]);
					String toStoreAlarmsWithCountInName = ("todaysAlarm" + count);
					SharedPreferences.Editor clearTodaysPrivatePreferences = mySharedPreferences.edit();
					clearTodaysPrivatePreferences.putLong(toStoreAlarmsWithCountInName, 0);
					// Commit all the changes into preferences
					clearTodaysPrivatePreferences.commit(); 
				}
			}

			resetDailyData();
			// Must run before both alarm setters, which read storedTomorrowWakeTimeLong.
			setTomorrowWakeTimeLong();
			boolean userRequestedWakeupCall = mySharedPreferences.getBoolean("storedRemindMeTomorrow", false);
			if(userRequestedWakeupCall) {
				setTomorrowsWakeupAlarm();
			}
			setTomorrowResetAlarm();
			Intent dayEndedEarlyIntent = new Intent(DAY_ENDED_EARLY);
			sendBroadcast(dayEndedEarlyIntent);
		} else {
			// Test to make sure in running user (not quit smoking user)
			boolean quitSmokingCheckBoolean = mySharedPreferences.getBoolean("storedQuitSmoking", false);
			// Users who have quit get no reset and no new alarms, so the chain of daily resets
			// stops here.
			if (quitSmokingCheckBoolean != true) {
				// Test to make sure tomorrow has not already passed, (if day not completed)
				long tomorrowsWakeTimeLong = mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0);
				long currentTimeInMillis = System.currentTimeMillis();
				// A stored wake time already in the past is recomputed before the alarms below use
				// it.
				if(tomorrowsWakeTimeLong < currentTimeInMillis) {
					setTomorrowWakeTimeLong();
				}
				boolean isTodayRunning = mySharedPreferences.getBoolean("storedIsTodayRunning", false);

				// A running day is closed out first. Otherwise only the alarms are re-armed.
				if(isTodayRunning == true) {
					resetDailyData();
					boolean userRequestedWakeupCall = mySharedPreferences.getBoolean("storedRemindMeTomorrow", false);
					if(userRequestedWakeupCall) {
						setTomorrowsWakeupAlarm();
					}
					setTomorrowResetAlarm();
				} else {
					setTomorrowResetAlarm();
					boolean userRequestedWakeupCall = mySharedPreferences.getBoolean("storedRemindMeTomorrow", false);
					if(userRequestedWakeupCall) {
						setTomorrowsWakeupAlarm();
					}

				}

			}
		}
		// We don't want this service to continue running, so we tell the system to stop it.
		stopSelf(startId);
		// stopSelf(startId) only stops the service if no later start request has arrived since.
		return START_STICKY;
	}

	/**
	 * Computes the next wake time from the stored hour and minute strings and stores it as
	 * storedTomorrowWakeTimeLong. Each string must parse as an int, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	private void setTomorrowWakeTimeLong() {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		Calendar rightNowCalendar = Calendar.getInstance();
		rightNowCalendar.set(rightNowCalendar.get(Calendar.YEAR), 
				rightNowCalendar.get(Calendar.MONTH), 
				rightNowCalendar.get(Calendar.DAY_OF_MONTH),
				rightNowCalendar.get(Calendar.HOUR_OF_DAY),  
				rightNowCalendar.get(Calendar.MINUTE));

		// Only the current hour drives the day-shift rules below.
		int rightNowHour = rightNowCalendar.get(Calendar.HOUR_OF_DAY);

		// Example 8:00AM = 8
		int wakeHour = Integer.parseInt(mySharedPreferences.getString("storedWakeHourText", "0"));
		// Example 8:25AM = 25
		int wakeMinute = Integer.parseInt(mySharedPreferences.getString("storedWakeMinuteText", "0"));
		// Example 10PM = 22
		int sleepHour = Integer.parseInt(mySharedPreferences.getString("storedSleepHourText", "0"));

		Calendar wakeTimeCalendar = Calendar.getInstance();
		wakeTimeCalendar.set(wakeTimeCalendar.get(Calendar.YEAR), 
				wakeTimeCalendar.get(Calendar.MONTH), 
				wakeTimeCalendar.get(Calendar.DAY_OF_MONTH),
				wakeHour,  
				wakeMinute);
		// Seconds are zeroed, but milliseconds keep the value from Calendar.getInstance().
		wakeTimeCalendar.set(Calendar.SECOND, 0);

		// Example: wake 7:00, sleep 22, now 16:00. All three tests pass, so one day is added,
		// giving tomorrow 7:00.
		long wakeTimeLong = wakeTimeCalendar.getTimeInMillis();
		// Example 1AM
		if (wakeHour < 12 &&
				// Example 10PM
				sleepHour >= 12 &&
				// Example 4PM
				rightNowHour >= 12){
			// Example 1AM + 1 day = tomorrows 1AM
			// 86400000 = 1 day in milli's
			wakeTimeLong = wakeTimeLong + 86400000;
		}

		// Example 2PM
		if (wakeHour >= 12 &&
				// 10PM
				sleepHour >= 12 && 
				// 5PM 17 >= 12 = true
				rightNowHour >= 12) {
			// Example: wake 14:00, sleep 23, now 17:00 gives tomorrow 14:00. With sleep 13 instead,
			// the day is taken back off, and the past-time check below then moves it forward
			// again.
			wakeTimeLong = wakeTimeLong + 86400000;
			if(sleepHour < wakeHour) {
				wakeTimeLong = wakeTimeLong - 86400000;
			}
		}
		// Day Checker
		// If the wake time has already passed, move it to the next day
		if (wakeTimeLong <= System.currentTimeMillis()) {
			wakeTimeLong = wakeTimeLong + 86400000;
		}


		// Compares the short weekday name of the previously stored wake time with today's. On a
		// mismatch the new time is pulled back one day, unless that would put it in the past.
		corruptScheduleCorrector: {
			// If tomorrows day or calendar day is not the same as TODAY, then... 
			String tomorrowsDay = DateFormat.format("E", mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0)).toString();
			String todaysDay = DateFormat.format("E", System.currentTimeMillis()).toString();
			if(tomorrowsDay.matches(todaysDay)) {
				break corruptScheduleCorrector;
			} else {
				wakeTimeLong = wakeTimeLong - 86400000;


				if(wakeTimeLong < System.currentTimeMillis()) {
					wakeTimeLong = wakeTimeLong + 86400000;
				}
			}
		}
		
		SharedPreferences.Editor setTomorrowWakeTimePreferece = mySharedPreferences.edit();
		setTomorrowWakeTimePreferece.putLong("storedTomorrowWakeTimeLong", wakeTimeLong);
		setTomorrowWakeTimePreferece.commit(); 
	}

	/**
	 * Ends the day. It shows a toast, increments the day counter, zeroes the alarm slots and
	 * checks for the end of the schedule. It then resets every per-day key in one commit.
	 */
	private void resetDailyData() {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Context myDailyResetAlert = getApplicationContext();
		CharSequence text = "Smoker Reducer Scheduler Finished for Today.";
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(myDailyResetAlert, text, duration);
		toast.show();
		// Calculate days since start
		int daysGoneBySinceStartInt = mySharedPreferences.getInt("storedDaysGoneBySinceStart", 0);
		// Increment the days gone counter by one.
		daysGoneBySinceStartInt++;

		double cigMoneySpentTodayDouble = Double.parseDouble(mySharedPreferences.getString("storedCigMoneySpentToday", "0"));

		// Today's spend is rounded to cents HALF_UP, e.g. 4.256 becomes 4.26. It is added to
		// storedCigMoneySpentRunningTotalFloat before today's string is set back to "0".
		BigDecimal cigMoneySpentTodayBigDecimal = BigDecimal.valueOf(cigMoneySpentTodayDouble);
		float cigMoneySpentRunningTotalFloat = mySharedPreferences.getFloat("storedCigMoneySpentRunningTotalFloat", 0) + cigMoneySpentTodayBigDecimal.setScale(2, RoundingMode.HALF_UP).floatValue();

		// START Get the original number of alarms today
		int numberOfOriginalAlarmsInt = mySharedPreferences.getInt("storedOriginalNumberOfAlarmsToday", 0);

		for (int count = 0; count < numberOfOriginalAlarmsInt; count++) {
			// START Clearing todays alarms from storage
			if (count == (numberOfOriginalAlarmsInt - 1)) {
				String toStoreAlarmsWithCountInName = ("todaysAlarm" + count);
				SharedPreferences.Editor clearTodaysPrivatePreferences = mySharedPreferences.edit();
				clearTodaysPrivatePreferences.putLong(toStoreAlarmsWithCountInName, 0);
				// Commit all the changes into preferences
				clearTodaysPrivatePreferences.commit(); 
			} else {
				// Clear the sharedprefs associated with the old alarms
				String toStoreAlarmsWithCountInName = ("todaysAlarm" + count);
				SharedPreferences.Editor clearTodaysPrivatePreferences = mySharedPreferences.edit();
				clearTodaysPrivatePreferences.putLong(toStoreAlarmsWithCountInName, 0);
				// Commit all the changes into preferences
				clearTodaysPrivatePreferences.commit();
			}
		}

		SharedPreferences.Editor quitSmokingEditor = mySharedPreferences.edit();
		int currentCigsPerDay = mySharedPreferences.getInt("storedCurrentCigsPerDayInt", 0);

		quitSmokingChecker: {
			// The dampner is only tested at one cigarette a day. With the default, 1 × 0.925 < 1,
			// so the schedule ends. A dampner of 1 or more keeps the count at 1.
			if(currentCigsPerDay == 1) {
				float dampner = mySharedPreferences.getFloat("storedDampnerFloat", 0.925F);
				float dampnerCalculation = currentCigsPerDay * dampner;
				if(dampnerCalculation < 1) {
					// User has reached end of smoke reduction schedule.
					currentCigsPerDay = 0;
					quitSmokingEditor.putInt("storedCurrentCigsPerDayInt", currentCigsPerDay);
					quitSmokingEditor.putBoolean("storedQuitSmoking", true);
					quitSmokingEditor.commit(); 
					// The service may not be running when this is called,
					// so start it and let it know we are quitting.
					Intent i = new Intent(this, SmokerReducerService.class);
					// Started after the quit flag is committed, so the service reads
					// storedQuitSmoking as true.
					startService(i);
				}
			}
		}

		// Reset whether alarms have been reduced or not
		boolean alarmsReducedBoolean = false;

		// Reset number of cigs left today
		int numberOfCigsLeftTodayInt = 0;

		// Reset number of cigs in bank
		int cigsInBankTodayInt = 0;

		// Clear the times they were scheduled to wake up! :)
		// and the time this schedule was started (so user cannot mess with clock to smoke more)
		long todaysWakeUpTimeLong = 0;
		long whatTimeTodayScheduleStartedLong = 0;

		boolean wasScheduleStartedEarly = false;
		boolean startedLateButItsFirstCigToday = false;

		// Rest whether the dailyAlarmService has been started or not. (we don't want the user to start
		// cigs again until the first alarms kick in. And only when the Service is Started!)
		boolean isServiceStartedBoolean = false;
		SharedPreferences.Editor pEditor = mySharedPreferences.edit();

		int numberOfAlarmsLeftTodayInt = 0;

		
		pEditor.putInt("storedNumberOfAlarmsLeftToday", numberOfAlarmsLeftTodayInt);
		pEditor.putInt("storedDaysGoneBySinceStart", daysGoneBySinceStartInt);
		pEditor.putString("storedCigMoneySpentToday", "0");
		pEditor.putLong("storedTimeTodayScheduleStarted", whatTimeTodayScheduleStartedLong);
		pEditor.putLong("storedTodayWakeTimeInMillis", todaysWakeUpTimeLong);
		pEditor.putInt("storedOriginalNumberOfAlarmsToday", numberOfOriginalAlarmsInt);
		// Alarms gone by is set to the full original count, matching zero alarms left.
		pEditor.putInt("storedNumberOfAlarmsGoneBy", numberOfOriginalAlarmsInt);
		pEditor.putBoolean("storedIsServiceStarted", isServiceStartedBoolean);
		pEditor.putBoolean("storedAlarmsReduced", alarmsReducedBoolean);
		pEditor.putFloat("storedCigMoneySpentRunningTotalFloat", cigMoneySpentRunningTotalFloat);
		pEditor.putInt("storedNumberOfCigsLeftToday", numberOfCigsLeftTodayInt);
		pEditor.putInt("storedCigsInBankToday", cigsInBankTodayInt);
		// With this false, the next scheduled run takes the alarms-only branch in onStartCommand.
		pEditor.putBoolean("storedIsTodayRunning", false);
		pEditor.putBoolean("storedWasScheduleStartedEarly", wasScheduleStartedEarly);
		pEditor.putBoolean("storedStartedLateButItsFirstCigToday", startedLateButItsFirstCigToday);

		pEditor.commit(); 
	}



	/**
	 * Arms a one-shot wakeup broadcast 20 minutes before the stored next wake time. Setting an
	 * alarm with an equal PendingIntent replaces the earlier one, so only one wakeup is pending.
	 */
	private void setTomorrowsWakeupAlarm() {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		long tomorrowReadyTimeLong = mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0);
		// (20 Minutes until wake up)* (60 Seconds per minute) * (1000 milli's in a second)
		tomorrowReadyTimeLong = tomorrowReadyTimeLong - (1200000);

		Intent startWakeupReminderClass = new Intent("com.fenvebex.smokerreducer.ACTION_SET_WAKEUP");
		AlarmManager wakeupAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, startWakeupReminderClass, PendingIntent.FLAG_ONE_SHOT);
		wakeupAlarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowReadyTimeLong, pi);		
	}

	/**
	 * Arms the next daily reset at the sleep time that follows the stored wake time, and saves
	 * that time as storedTomorrowSleepTimeLong.
	 */
	private void setTomorrowResetAlarm() {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Get today's wakeup time in millis from the user's preferences
		Calendar todayWakeTimeCalendar = Calendar.getInstance();
		int todayWakeHour = Integer.parseInt(mySharedPreferences.getString("storedWakeHourText", "0"));
		int todayWakeMinute = Integer.parseInt(mySharedPreferences.getString("storedWakeMinuteText", "0"));
		todayWakeTimeCalendar.set(todayWakeTimeCalendar.get(Calendar.YEAR), 
				todayWakeTimeCalendar.get(Calendar.MONTH), 
				todayWakeTimeCalendar.get(Calendar.DAY_OF_MONTH),
				todayWakeHour,  
				todayWakeMinute);
		todayWakeTimeCalendar.set(Calendar.SECOND, 0);
		long todayWakeTimeLong = todayWakeTimeCalendar.getTimeInMillis();

		// Get tomorrows schedule wake time preference in millis
		long tomorrowWakeTimeLong = mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0);
		Calendar tomorrowWakeTimeCalendar = Calendar.getInstance();
		tomorrowWakeTimeCalendar.setTimeInMillis(tomorrowWakeTimeLong);
		tomorrowWakeTimeCalendar.set(Calendar.SECOND, 0);
		
		// If the new wake time is not later than today's, adopt the stored wake time as is.
		if(tomorrowWakeTimeLong <= todayWakeTimeLong) {
			tomorrowWakeTimeCalendar.setTimeInMillis(tomorrowWakeTimeLong);
		}

		// To get tomorrows DayOfMonth just figure it out with tomorrowsWakeTime
		int tomorrowsCalendarDayOfMonth = tomorrowWakeTimeCalendar.get(Calendar.DAY_OF_MONTH);

		// Get the sleep time in millis
		int sleepHour = Integer.parseInt(mySharedPreferences.getString("storedSleepHourText", "0"));
		int sleepMinute = Integer.parseInt(mySharedPreferences.getString("storedSleepMinuteText", "0"));

		Calendar tomorrowSleepTimeCalendar = Calendar.getInstance(); 
		// Sleep time is placed on the calendar day of the stored wake time.
		tomorrowSleepTimeCalendar.set(tomorrowWakeTimeCalendar.get(Calendar.YEAR), 
				tomorrowWakeTimeCalendar.get(Calendar.MONTH), 
				tomorrowWakeTimeCalendar.get(Calendar.DAY_OF_MONTH),
				sleepHour,  
				sleepMinute);
		tomorrowSleepTimeCalendar.set(Calendar.SECOND, 0);
		
		long tomorrowSleepTimeLong = tomorrowSleepTimeCalendar.getTimeInMillis();
		// Test to see if sleepTime is before wakeTime (if yes then tomorrow)
		// if sleepTime is before or the same then neededTime is greater than originalWakeTimeTime then the calendar
		// day needs to be incremented to get to tomorrow morning.
		
		// Get todays sleep time in relation to today
		Calendar todaySleepTimeCalendar = Calendar.getInstance();
		todaySleepTimeCalendar.set(todaySleepTimeCalendar.get(Calendar.YEAR), 
				todaySleepTimeCalendar.get(Calendar.MONTH), 
				todaySleepTimeCalendar.get(Calendar.DAY_OF_MONTH),
				sleepHour,  
				sleepMinute);
		todaySleepTimeCalendar.set(Calendar.SECOND, 0);
		long todaySleepTimeLong = todaySleepTimeCalendar.getTimeInMillis();
		
		// Extra test in case the wake time is before midnight and the sleep time is after,
		// so tomorrow's wake time is compared as well.
		if(tomorrowSleepTimeLong <= todaySleepTimeLong || tomorrowSleepTimeLong < mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0)) {
			tomorrowSleepTimeLong = tomorrowSleepTimeLong + (86400000);
			tomorrowSleepTimeCalendar.setTimeInMillis(tomorrowSleepTimeLong);
		}
		
		

		long tomorrowWakeTime = mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0);
		// 35 hours after tomorrow's wake time
		long wakeTimePlus35 = tomorrowWakeTime + 126000000L;
		// Caps the gap: a sleep time more than 35 hours (126,000,000 ms) after the wake time is
		// pulled back one day.
		if(tomorrowSleepTimeCalendar.getTimeInMillis() > wakeTimePlus35) {
			tomorrowSleepTimeLong = tomorrowSleepTimeLong - (86400000);
		}
		
		Intent startDailyResetService = new Intent("com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA");
		AlarmManager nextDayResetAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Request code 0 with the reset action. Each call replaces the previously armed reset
		// alarm.
		PendingIntent dailyResetPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, startDailyResetService, PendingIntent.FLAG_ONE_SHOT);

		nextDayResetAlarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowSleepTimeLong, dailyResetPendingIntent);
		
		
		SharedPreferences.Editor sleepTimeEditor = mySharedPreferences.edit();
		sleepTimeEditor.putLong("storedTomorrowSleepTimeLong", tomorrowSleepTimeLong);
		sleepTimeEditor.commit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
	}
}
