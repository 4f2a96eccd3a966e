package com.fenvebex.smokerreducer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Rebuilds alarms from times kept in the default shared preferences after a restart, since
 * AlarmManager drops every registered alarm on reboot.
 */
public class ServiceSetAlarmsOnReboot extends Service {
	SharedPreferences mySharedPreferences;

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	} /* onBind */

	/**
	 * Enter onStartCommand() method of service. Used to call other methods in
	 * service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if(mySharedPreferences.getBoolean("storedSmokerReducerStarted", false)) {
			// A running day gets its remaining alarms back; otherwise only the wake-up alarm is
			// set, and only if the user asked for a reminder and has not quit.
			if(mySharedPreferences.getBoolean("storedIsTodayRunning", false)) {
				resetTodaysAlarms();
			} else {
				if(mySharedPreferences.getBoolean("storedRemindMeTomorrow", false)) {
					if (!mySharedPreferences.getBoolean("storedQuitSmoking", false)) {
						resetWakeupAlarm();
					}				
				}
			}
			// Must run after resetTodaysAlarms. With one alarm left, that method sets the reset
			// broadcast under request code 0, the same PendingIntent used here, so when both run
			// this call's time is the one kept.
			if(mySharedPreferences.getBoolean("storedSmokerReducerStarted", false)) {
				if (!mySharedPreferences.getBoolean("storedQuitSmoking", false)) {
					setResetAlarm();
				}			
			}
		}
		stopSelf(startId);		
		return START_STICKY;
	} /* onStartCommand */


	/**
	 * Method that resets the alarm schedule for today when phone reboots in the case
	 * where smoker reduction is not paused and the current day is still running.
	 */
	public void resetTodaysAlarms() {
		mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		getPendingIntents();
	} /* resetTodaysAlarms */

	/**
	 * Method that sets the precise start time time for the current run day as an alarm to wake 
	 * the app back up and set the new schedule for the day if the app is in a state of reduction
	 * but the daily cig schedule is not running.
	 */
	private void resetWakeupAlarm() {
		//Wake up 20 minutes before the stored wake time
		long tomorrowReadyTimeLong = mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0) - (1000*60*20);
		//Check if user is just starting smoking cessation program and has no reduction days gone by
		if(mySharedPreferences.getBoolean("storedIsFirstRunComplete", false)) {
			//Check if difference between current time and settings resetAlarmTime is greater than 35 hours
			//A time difference of this amount signals the day before has started and the resetTodayAlarm has 
			//not been set yet. Need to set it back 24 hours for it to have the initial stored value so its a nextDay
			//alarm as opposed to an alarm for the next back at the previous day. (alarm before it was set for)
			if(tomorrowReadyTimeLong > System.currentTimeMillis()+(1000*60*60*35)) {
	    		//Reduce resetAlarmTime by 24 hours and store it in SharedPreferences
	    		tomorrowReadyTimeLong = tomorrowReadyTimeLong - (1000*60*60*24);
	    		// The 24-hour shift is saved so later reads of storedTomorrowWakeTimeLong give the
	    		// same day.
	    		SharedPreferences.Editor editor = mySharedPreferences.edit();
	    		editor.putLong("storedTomorrowWakeTimeLong", tomorrowReadyTimeLong + (1000*60*20));
	    		editor.commit();
			}
		}

		// Example: a stored 07:00:00 gives an alarm at 06:40:00. Clearing seconds leaves
		// milliseconds, so 06:40:37.250 becomes 06:40:00.250. A missing time reads as 0, lies in
		// the past, and fires at once.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(tomorrowReadyTimeLong);
		calendar.set(Calendar.SECOND, 0);
		tomorrowReadyTimeLong = calendar.getTimeInMillis();	
		
		Intent setWakeupReceiverIntent = new Intent("com.fenvebex.smokerreducer.ACTION_SET_WAKEUP");
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// The same action and request code 0 give the same PendingIntent, so this replaces any
		// earlier wake-up alarm instead of adding one.
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, setWakeupReceiverIntent, PendingIntent.FLAG_ONE_SHOT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowReadyTimeLong, pi);		
	} /* resetWakeupAlarm */

	/**
	 * Method that sets the precise start time as an alarm to wake the app back up, get ready 
	 * for the next day and acquire all necessary data for the stats, for the new day as soon as 
	 * sleeptime for the day hits.
	 */
	private void setResetAlarm() {
		// A missing sleep time reads as 0, which is already past, so the alarm fires as soon as it
		// is set.
		long sleepTimeLong = mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(sleepTimeLong);
		calendar.set(Calendar.SECOND, 0);
		sleepTimeLong = calendar.getTimeInMillis();	
		
		Intent alarmReceiverIntent = new Intent("com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA");
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, alarmReceiverIntent, PendingIntent.FLAG_ONE_SHOT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, sleepTimeLong, pi);	
	} /* setResetAlarm */

	/**
	 * Method that iterates through stored alarm times, sets them up to fire
	 * all alarms off the day. Removes all alarms gone by from list so 
	 * they are not fired immediately upon setting them.
	 */
	private void getPendingIntents() {
		int originalNumberOfAlarmsTodayInt = mySharedPreferences.getInt("storedOriginalNumberOfAlarmsToday", 0);
		int numberOfAlarmsGoneByInt = mySharedPreferences.getInt("storedNumberOfAlarmsGoneBy", 0);
		int numberOfAlarmsLeftToday = mySharedPreferences.getInt("storedNumberOfAlarmsLeftToday", 0);
		Intent alarmReceiverIntent = new Intent(SetAlarmsReceiver.ACTION_SET_ALARMS);
		Intent resetAlarmReceiverIntent = new Intent("com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA");
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		PendingIntent[] pi = new PendingIntent[originalNumberOfAlarmsTodayInt];
		Long [] todaysAlarmsToReset = new Long[originalNumberOfAlarmsTodayInt];
		int mySharedPreferencesTodaysAlarmTitleIntMarker = 0;
		//Set up cig alarms for all todaysAlarms but the last one, which gets the daily reset
		mySharedPreferencesTodaysAlarmTitleIntMarker += (originalNumberOfAlarmsTodayInt-numberOfAlarmsLeftToday);
		// Slots before (original - left) have gone by. Example: 10 original and 4 left, so x 0 to
		// 2 set cig alarms from todaysAlarm6 to todaysAlarm8, and x 3 sets the reset from
		// todaysAlarm9. Later x set nothing, and with 0 left no alarm is set.
		for(int x=0; x<originalNumberOfAlarmsTodayInt; x++) {	
			if(x==(numberOfAlarmsLeftToday)-1) {
				String toRestoreAlarmWithCountInName = "todaysAlarm"+(mySharedPreferencesTodaysAlarmTitleIntMarker);
				todaysAlarmsToReset[x] = mySharedPreferences.getLong(toRestoreAlarmWithCountInName, 0);
				// Distinct request codes x keep each alarm's PendingIntent separate, so one set
				// call does not replace another.
				pi[x] = PendingIntent.getBroadcast(getApplicationContext(), x, resetAlarmReceiverIntent, PendingIntent.FLAG_ONE_SHOT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, todaysAlarmsToReset[x], pi[x]);
			}
			if(x<(numberOfAlarmsLeftToday)-1) {
				String toRestoreAlarmWithCountInName = "todaysAlarm"+(mySharedPreferencesTodaysAlarmTitleIntMarker);
				todaysAlarmsToReset[x] = mySharedPreferences.getLong(toRestoreAlarmWithCountInName, 0);				
				pi[x] = PendingIntent.getBroadcast(getApplicationContext(), x, alarmReceiverIntent, PendingIntent.FLAG_ONE_SHOT);
				alarmManager.set(AlarmManager.RTC_WAKEUP, todaysAlarmsToReset[x], pi[x]);
			}
			mySharedPreferencesTodaysAlarmTitleIntMarker++;
		} /* for */
	} /* getPendingIntents */
	
} /* class ServiceSetAlarmsOnReboot */
