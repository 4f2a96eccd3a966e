package com.fenvebex.smokerreducer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Started service that, once per day inside the window from 20 minutes before wake time until
 * sleep time, schedules the day's cigarette alarms and an end-of-day reset alarm, then stops
 * itself. All state lives in the default SharedPreferences.
 */
public class ServiceSetAlarms extends Service {
	// Used to send Intent broadcast
	public static final String NEW_DAY_READY = "New_Day_Ready";

	/**
	 * Fields shared across methods: alarmReducer sets numberOfAlarmsReduced before
	 * getPendingIntents stores it, and writeDataToFile reads the interval and waking-time text set
	 * in getPendingIntents.
	 */
	SharedPreferences mySharedPreferences;
	/* These variables need to be at class scope so they are set and used by writeDataToFile method. */
	String newCurrentIntervalToStoreInFile;
	String totalWakingTimeText;
	boolean alarmsReduced = false;
	boolean wasScheduleStartedEarly = false;
	int numberOfAlarmsReduced = 0;

	/** Called when the service is instantiated */
	@Override
	public void onCreate() {}

	/** Called after onCreate and for each subsequent call to startService() */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean isServiceStarted = mySharedPreferences.getBoolean("storedIsServiceStarted", false);
		wasScheduleStartedEarly = mySharedPreferences.getBoolean("storedWasScheduleStartedEarly", false);

		// Get today's WakeTime and SleepTime and save them in a Calendar object representing that time for today
		int wakeHourFromPrefs = Integer.parseInt(mySharedPreferences.getString("storedWakeHourText", "13"));
		int wakeMinuteFromPrefs = Integer.parseInt(mySharedPreferences.getString("storedWakeMinuteText", "0"));
		// These values are stored as text, and Integer.parseInt throws NumberFormatException on
		// anything non-numeric, like the wake values above.
		int sleepHourFromPrefs = Integer.parseInt(mySharedPreferences.getString("storedSleepHourText", "13"));
		int sleepMinuteFromPrefs = Integer.parseInt(mySharedPreferences.getString("storedSleepMinuteText", "13"));

		// Get wake time
		Calendar wakeTimeTodayCalendar = Calendar.getInstance();
		// set(year, month, day, hour, minute) leaves seconds and milliseconds at their current
		// values.
		wakeTimeTodayCalendar.set(wakeTimeTodayCalendar.get(Calendar.YEAR), wakeTimeTodayCalendar.get(Calendar.MONTH),
				wakeTimeTodayCalendar.get(Calendar.DAY_OF_MONTH), wakeHourFromPrefs, wakeMinuteFromPrefs);
		int wakeHour = wakeTimeTodayCalendar.get(Calendar.HOUR_OF_DAY);

		// Get sleep time
		Calendar sleepTimeTodayCalendar = Calendar.getInstance();
		sleepTimeTodayCalendar.set(sleepTimeTodayCalendar.get(Calendar.YEAR), sleepTimeTodayCalendar.get(Calendar.MONTH),
				sleepTimeTodayCalendar.get(Calendar.DAY_OF_MONTH), sleepHourFromPrefs, sleepMinuteFromPrefs);
		int sleepHour = sleepTimeTodayCalendar.get(Calendar.HOUR_OF_DAY);

		// Get the current hour
		Calendar currentTimeCalendar = Calendar.getInstance();
		currentTimeCalendar.set(currentTimeCalendar.get(Calendar.YEAR), currentTimeCalendar.get(Calendar.MONTH),
				currentTimeCalendar.get(Calendar.DAY_OF_MONTH), currentTimeCalendar.get(Calendar.HOUR_OF_DAY), currentTimeCalendar.get(Calendar.MINUTE));
		int currentHour = currentTimeCalendar.get(Calendar.HOUR_OF_DAY);

		//declare variables to store today's wake time and sleep time
		long todaySleepTimeLong;
		long todayWakeTimeLong;

		// Instantiate today's wake time, then shift wake/sleep by a day where they roll over midnight
		todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
		todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();

		// These checks are independent ifs, not else-ifs, so a later match overrides an earlier
		// one and their order matters. Together they decide whether wake and sleep fall on
		// yesterday, today or tomorrow. Example: wake 22, sleep 6, current hour 23 matches the
		// next block, giving wake today at 22:00 and sleep tomorrow at 06:00. At current hour 3
		// the third block below and its inner check give sleep today at 06:00 and wake yesterday at
		// 22:00.
		if (currentHour >= 12 && wakeHour <= 12 && sleepHour <= 12 && wakeHour > sleepHour) {
			todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L; // Adding 24 hours
			todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
		}
		if (currentHour >= 12 && wakeHour >= 12 && sleepHour < 12 && wakeHour > sleepHour) {
			todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L; // Adding 24 hours
			todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
		}
		if (currentHour < 12 && wakeHour >= 12 && sleepHour < 12 && wakeHour > sleepHour) {
			todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L; // Adding 24 hours
			todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
			if (currentHour < 12 && currentHour < sleepHour) {
				todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
				todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() - 86400000L; // Subtracting 24 hours
			}
		}
		if (currentHour < 12 && wakeHour <= 12 && sleepHour <= 12 && wakeHour > sleepHour && currentHour < sleepHour) {
			todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
			todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() - 86400000L; // Subtracting 24 hours
		}
		if (currentHour < 12 && wakeHour < 12 && sleepHour < 12 && wakeHour > sleepHour && currentHour >= sleepHour) {
			todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
			todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
			if (wakeHour < 12 && sleepHour < 12) {
				todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
			}
		}
		if (currentHour >= 12 && wakeHour < 12 && sleepHour >= 12 && wakeHour < sleepHour) {
			todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
			todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
			if (currentHour >= sleepHour) {
				todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
				todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() + 86400000L;
			}
		}
		if (currentHour < 12 && wakeHour < 12 && sleepHour >= 12 && wakeHour < sleepHour && currentHour < wakeHour) {
			todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
			todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
		}
		if (currentHour < 12 && wakeHour < 12 && sleepHour >= 12 && wakeHour < sleepHour && currentHour >= wakeHour) {
			todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
			todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
		}
		if (currentHour < 12 && wakeHour >= 12 && sleepHour >= 12 && wakeHour > sleepHour) {
			todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
			todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() - 86400000L;
		}
		if (currentHour >= 12 && wakeHour >= 12 && sleepHour >= 12 && wakeHour > sleepHour && currentHour < wakeHour) {
			todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L; // Adding 24 hours
			todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
			if (currentHour >= wakeHour) { //currentHour > 12
				todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L; // Adding 24 hours
				todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
			} 
			if (currentHour < sleepHour) { //currentHour < 12
				todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
				todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() - 86400000L; // Subtracting 24 hours
			}
		}
		if (currentHour >= 12 && wakeHour >= 12 && sleepHour >= 12 && wakeHour > sleepHour && currentHour >= wakeHour) {
			todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L; // Adding 24 hours
			todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
		}


		// Update todayWakeTimeLong to the current time IF wasScheduleStartedEarly was set to TRUE (user started Smoker Reducer early!)
		if(wasScheduleStartedEarly == true) {
			// An early start moves the wake time to now, which also puts now inside the window
			// checked below.
			todayWakeTimeLong = System.currentTimeMillis();
		}

		long currentTimeLong = System.currentTimeMillis();

		// BEGIN:
		/* This section checks the current time and determines whether or not we need to start today's scheduling of alarms. We don't want
		 * to start alarms if it is outside of the Wake/Sleep times set by user. If isServiceStarted is "true", we know that today's
		 * scheduling has begun already and don't need to do anything here. If isServiceStarted is "false", this is either the FIRST TIME
		 * the Service has been run, or we are waiting for the next "Wake Time Minus 20 minutes" so that we can schedule today's alarms.
		 */
		// Find out if we should activate the Service or save Battery Life and not start today's scheduling
		if((currentTimeLong >= (todayWakeTimeLong - 1200000)) && (currentTimeLong < todaySleepTimeLong) == true) {
			if (isServiceStarted == true) {
				// This Service is already running, so we can safely stop this Service
				this.stopSelf(startId);
			} else if (isServiceStarted == false) {
				// Today's scheduling has not begun yet, and we can run or rerun this Service to SCHEDULE TODAY'S ALARMS!
				int currentCigsPerDay = mySharedPreferences.getInt("storedCurrentCigsPerDayInt", 0);
				int numberOfDaysGoneBy = mySharedPreferences.getInt("storedDaysGoneBySinceStart", 0);
				// Zero cigs after the first day means the reduction has finished, so the service
				// stops without scheduling or broadcasting NEW_DAY_READY.
				if (currentCigsPerDay == 0 && numberOfDaysGoneBy != 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"You quit smoking already!!!!!!",
							Toast.LENGTH_LONG);
					toast.show();
					toast.show();
					toast.show();
					toast.show();
					toast.show();
					toast.show();
					toast.show();
					toast.show();
					toast.show();
					toast.show();
					this.stopSelf(startId);
				} else {
					if(isServiceStarted == false && (currentTimeLong >= (todayWakeTimeLong - 1200000)) && (currentTimeLong < todaySleepTimeLong) == true) {
						// Notify and Vibrate for a "short" amount of time! The Schedule beginning!
						Toast.makeText(getApplicationContext(),
								"Smoker Reducer Scheduling has begun!",
								Toast.LENGTH_SHORT).show();
						Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(100);

						// Prepare to create tomorrow's WakeTime, and store it in SharedPreferences for today's running use.
						//Create a Calendar object to contain tomorrows WakeTime and have initial value equal to todays version
						Calendar tomorrowWakeTimeCalendar = Calendar.getInstance();
						tomorrowWakeTimeCalendar.set(tomorrowWakeTimeCalendar.get(Calendar.YEAR), tomorrowWakeTimeCalendar.get(Calendar.MONTH),
								tomorrowWakeTimeCalendar.get(Calendar.DAY_OF_MONTH), wakeHour, wakeMinuteFromPrefs);

						// Make today's WakeTime into tomorrow's WakeTime
						Long tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis();
						tomorrowWakeTimeLong += 86400000L; // Adding 24 hours
						tomorrowWakeTimeCalendar.setTimeInMillis(tomorrowWakeTimeLong);
						//check to see if wake/sleep times roll over midnight
						if(wakeHour > 12 && currentHour < 12) {
							tomorrowWakeTimeCalendar.setTimeInMillis(tomorrowWakeTimeLong - 86400000L); // Subtracting 24 hours if wake/sleep rolls over midnight
						}
						//set seconds to zero so the time will be "centered" in the minute
						tomorrowWakeTimeCalendar.set(Calendar.SECOND, 0);
						//Recalculate the millis from the Calendar
						tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis();

						// Set isServiceStarted to TRUE so that we don't use Battery any longer than we have to!!
						isServiceStarted = true;
						// With storedIsServiceStarted true, any later start inside today's window
						// stops at once instead of rescheduling.
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						editor.putBoolean("storedIsServiceStarted", isServiceStarted);
						editor.putInt("storedNumberOfAlarmsGoneBy", 0); // Reset this for today
						editor.putBoolean("storedIsFirstRunComplete", true);
						editor.putBoolean("storedIsTodayRunning", true);
						editor.putLong("storedTomorrowWakeTimeLong", tomorrowWakeTimeLong);
						// Commit before setTodaysAlarms so getPendingIntents reads the reset
						// alarms-gone-by count.
						editor.commit();

						// Create the alarms for today before we stop the Service
						setTodaysAlarms();
					}
					//This sends a broadcast Intent back to the main, letting it know we are done!
					Intent dayReadyIntent = new Intent(NEW_DAY_READY);
					// Sent whenever this branch runs, even if the check above did not schedule
					// anything.
					this.sendBroadcast(dayReadyIntent);

					//We are all done here. Stop the Service...
					this.stopSelf(startId);
				}
			}
		} else {
			// Current Time is not "At Or Before Wake Time" so we will NOT start today's scheduling
			this.stopSelf(startId);
		}
		// END for Service scheduling and running
		// We want this service to continue running until it is explicitly stopped, so return sticky.
		return START_STICKY;
	}

	/**
	 * Reloads preferences so values committed just before this call are seen.
	 */
	public void setTodaysAlarms() {
		// First: Get pending Shared Preferences
		mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Second: Calculate alarms and schedule them using AlarmManager
		getPendingIntents();
	}

	/* This method retrieves the required data for Pending Intents from Shared Preferences and sets the alarms */
	private void getPendingIntents() {
		int daysGoneBySinceStart = mySharedPreferences.getInt("storedDaysGoneBySinceStart", 0);
		long timeTodayScheduleStarted;
		long todayCigIntervalLong = 0;
		long timeIndexLong = 0;
		long runningTimeInMillis = 0;
		timeTodayScheduleStarted = System.currentTimeMillis();
		// Pull the Dampner value from SharedPreferences, defaulting to 0.925
		float dampner = mySharedPreferences.getFloat("storedDampnerFloat", .925F);

		// First: Calculate today's NUMBER of Pending Intents from the Dampner value
		// Local variables for calculating the number of Pending Intents
		int numberOfPendingIntentsToday = 0;
		int originalCigsPerDay = Integer.parseInt(mySharedPreferences.getString("storedCigsPerDayText", "0"));
		int todayCigsPerDay;
		// Pull out the stored currentCigsPerDay from SharedPreferences, used as the base for today's value
		int currentCigsPerDay = mySharedPreferences.getInt("storedCurrentCigsPerDayInt", 0);
		// On the first day the count comes from the user's original text setting. Later days use
		// the stored int, either kept as is while paused or reduced by the dampner.
		if(daysGoneBySinceStart < 1) {
			todayCigsPerDay = originalCigsPerDay;
		} else {
			// Pull value from SharedPreferences for whether or not the user has paused the reduction process
			boolean pauseReduction = mySharedPreferences.getBoolean("storedPauseReduction", false);
			if(pauseReduction == true) {
				todayCigsPerDay = currentCigsPerDay;
			} else {
				// Calculate todayCigsPerDay
				todayCigsPerDay = checkIfNewDay(dampner, daysGoneBySinceStart, currentCigsPerDay, originalCigsPerDay);
			}
		}
		// Second: Calculate today's Pending Intent schedule interval, in milliseconds
		if(daysGoneBySinceStart < 1) {
			long initialAverageTimeBetweenCigsLong = 0;
			// Pull out initialAverageTimeBetweenCigsText from SharedPreferences
			String initialAverageTimeBetweenCigsText = mySharedPreferences.getString("storedInitialAverageTimeBetweenCigsText", "00:00:00");
			// Create a SimpleDateFormat object to convert from String to Time in seconds
			SimpleDateFormat initialremainingTimeDateFormat = new SimpleDateFormat("hh:mm:ss");
			Date initialremainingTimeDate = null;
			try {
				initialremainingTimeDate = initialremainingTimeDateFormat.parse(initialAverageTimeBetweenCigsText);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			initialAverageTimeBetweenCigsLong = initialremainingTimeDate.getTime() - 18000000L;
			todayCigIntervalLong = initialAverageTimeBetweenCigsLong;
		}

		// Calculate today's waking time and the average interval between cigs
		if(daysGoneBySinceStart >= 0) {
			String todayWakeHourText = mySharedPreferences.getString("storedWakeHourText", "0");
			String todayWakeMinuteText = mySharedPreferences.getString("storedWakeMinuteText", "0");
			Calendar todayWakeTimeCalendar = Calendar.getInstance();
			todayWakeTimeCalendar.set(todayWakeTimeCalendar.get(Calendar.YEAR), todayWakeTimeCalendar.get(Calendar.MONTH),
					todayWakeTimeCalendar.get(Calendar.DAY_OF_MONTH), Integer.parseInt(todayWakeHourText), Integer.parseInt(todayWakeMinuteText));
			todayWakeTimeCalendar.set(Calendar.SECOND, 0);
			todayWakeTimeCalendar.set(Calendar.MILLISECOND, 0);
			long todayWakeTimeLong = todayWakeTimeCalendar.getTimeInMillis();
			Date todayWakeTimeDate = new Date(todayWakeTimeLong);
			if(System.currentTimeMillis() < todayWakeTimeDate.getTime()) {
				todayWakeTimeDate = new Date(todayWakeTimeCalendar.getTimeInMillis());
			}
			
			//Update todayWakeTimeDate to the current time if the user started the Smoker Reducer early!
			boolean wasScheduleStartedEarly = mySharedPreferences.getBoolean("storedWasScheduleStartedEarly", false);
			// Either flag below replaces the wake time with now, so the waking span and interval
			// are measured from the current moment.
			if (wasScheduleStartedEarly == true) {
				todayWakeTimeDate.setTime(System.currentTimeMillis());
			}
			
			//Update todayWakeTimeDate to the current time if the user started the Smoker Reducer late and it is their first cig today
			boolean startedLateButItsFirstCigToday = mySharedPreferences.getBoolean("storedStartedLateButItsFirstCigToday", false);
			if (startedLateButItsFirstCigToday == true) {
				todayWakeTimeDate.setTime(System.currentTimeMillis());
			}

			// Get sleep alarm time, the same way as wake time
			String todaySleepHourText = mySharedPreferences.getString("storedSleepHourText", "0");
			String todaySleepMinuteText = mySharedPreferences.getString("storedSleepMinuteText", "0");
			Calendar todaySleepTimeCalendar = Calendar.getInstance();
			todaySleepTimeCalendar.set(todaySleepTimeCalendar.get(Calendar.YEAR), todaySleepTimeCalendar.get(Calendar.MONTH),
					todaySleepTimeCalendar.get(Calendar.DAY_OF_MONTH), Integer.parseInt(todaySleepHourText), Integer.parseInt(todaySleepMinuteText));
			todaySleepTimeCalendar.set(Calendar.SECOND, 0);
			todaySleepTimeCalendar.set(Calendar.MILLISECOND, 0);
			long todaySleepTimeLong = todaySleepTimeCalendar.getTimeInMillis();
			long tomorrowSleepTimeLong = mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0);
			// A stored upcoming sleep time later than today's computed one wins, so a day running
			// past midnight keeps its own end.
			if(todaySleepTimeLong < tomorrowSleepTimeLong) {
				Calendar todaySleepTimeCalendarFromPrefs = Calendar.getInstance();
				todaySleepTimeCalendarFromPrefs.setTimeInMillis(mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0));
				todaySleepTimeCalendarFromPrefs.set(Calendar.SECOND, 0);
				todaySleepTimeLong = todaySleepTimeCalendarFromPrefs.getTimeInMillis();
			}
			// Use SleepTimeDate to calculate todayCigIntervalLong
			Date todaySleepTimeDate;

			// A sleep time earlier than the wake time belongs to the next day. Example: wake
			// 08:00, sleep 01:00 gives sleep at 01:00 tomorrow and 17 h of waking time.
			if (todaySleepTimeLong < todayWakeTimeLong) {
				todaySleepTimeDate = new Date(86400000L + todaySleepTimeLong);

			} else {
				todaySleepTimeDate = new Date(todaySleepTimeLong);
			}

			long remainingTimeInMillis = 0;
			if (todaySleepTimeDate.getTime() < todayWakeTimeDate.getTime()) {
				remainingTimeInMillis = (todaySleepTimeDate.getTime() + 86400000L) - todayWakeTimeDate.getTime();

			} else {
				remainingTimeInMillis = todaySleepTimeDate.getTime() - todayWakeTimeDate.getTime();
			}

			// Keep the waking time within a single day
			if (remainingTimeInMillis > 86400000L) {
				remainingTimeInMillis -= 86400000L;
			}
			// These variables are used to calculate InitialRemainingTime
			int remainingHours = (int) (remainingTimeInMillis / (1000 * 60 * 60));
			int remainingMinutes = (int) (remainingTimeInMillis - (3600000 * remainingHours)) / (1000 * 60);
			int remainingSeconds = (int) (remainingTimeInMillis - (3600000 * remainingHours) - (60000 * remainingMinutes)) / 1000;
			// InitialRemainingTime setting display code
			String totalWakingTimeText = (remainingHours < 10 ? "0" + remainingHours : remainingHours) + ":"
					+ (remainingMinutes < 10 ? "0" + remainingMinutes : remainingMinutes) + ":"
					+ (remainingSeconds < 10 ? "0" + remainingSeconds : remainingSeconds);
			this.totalWakingTimeText = totalWakingTimeText;
			// Calculate the average time between cigs based on:
			// ((SleepTime - WakeTime) / todayCigsPerDay):
			long newCurrentCigIntervalLong = (long) ((float) remainingTimeInMillis / todayCigsPerDay);

			// Convert long value to equivalent 3 integer hours, minutes, seconds values
			int intervalSeconds = (int) (newCurrentCigIntervalLong / 1000L);
			int initialHours = intervalSeconds / 3600;
			intervalSeconds -= initialHours * 3600;
			int initialMinutes = intervalSeconds / 60;
			intervalSeconds -= initialMinutes * 60;
			int initialSeconds = intervalSeconds;
			// InitialRemainingTime setting display code
			String newCurrentCigIntervalText = (initialHours < 10 ? "0" + initialHours : initialHours) + ":"
					+ (initialMinutes < 10 ? "0" + initialMinutes : initialMinutes) + ":"
					+ (initialSeconds < 10 ? "0" + initialSeconds : initialSeconds);
			// Save the newCurrentCigIntervalText in a variable to use at end of scheduling for writing data
			this.newCurrentIntervalToStoreInFile = newCurrentCigIntervalText;
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("storedCurrentAverageTimeBetweenCigsText", newCurrentCigIntervalText);
			editor.commit();

			// This put is saved by the commit below, together with the interval in milliseconds.
			if(daysGoneBySinceStart < 1) {
				editor.putString("storedInitialAverageTimeBetweenCigsText", newCurrentCigIntervalText);
			}
			editor.putLong("storedNewCigIntervalLong", newCurrentCigIntervalLong);
			todayCigIntervalLong = newCurrentCigIntervalLong;
			editor.commit();
		}
		// Third: Calculate numberOfPendingIntentsToday by adding one for FENCEPOST (get it???)
		numberOfPendingIntentsToday = todayCigsPerDay + 1;
		// We are gonna work ALARM REDUCTION stuff HERE!!!
		// Calculate numberOfPendingIntentsToday BASED ON CALCULATION OF AN ALARM REDUCTION
		numberOfPendingIntentsToday = alarmReducer(numberOfPendingIntentsToday, todayCigIntervalLong) + 1; //Adding 1 for first alarm of day

		// Now Start to set pending intents!
		Intent intent = new Intent("com.fenvebex.smokerreducer.ACTION_SET_ALARMS");
		// Add Daily Reset of Daily Data at end of day.
		Intent resetAlarmIntent = new Intent("com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA");
		// Get a reference to the AlarmManager from the system
		AlarmManager startServiceAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		PendingIntent[] pi = new PendingIntent[numberOfPendingIntentsToday];
		long[] todaysAlarmsLong = new long[numberOfPendingIntentsToday];
		// Alarm 0 fires at the moment scheduling started. Each following alarm is the previous
		// alarm's time plus the interval. The last index is used for the reset alarm instead.
		for (int count = 0; count < numberOfPendingIntentsToday; count++) {
			if (count == 0) {
				// The first alarm goes off at the time today's schedule started
				timeIndexLong = timeTodayScheduleStarted;

			} else {
				timeIndexLong = runningTimeInMillis + todayCigIntervalLong;
			}

			if ((count >= 0) && (count != numberOfPendingIntentsToday - 1)) {
				// This one sets ALL ALARMS!! WITH A COUNT >= 0 AND COUNT != NumberOfPendingIntents-1
				pi[count] = PendingIntent.getBroadcast(getApplicationContext(), count, intent, PendingIntent.FLAG_ONE_SHOT);
				// Set time TODAY that cigarette alarm will go off
				startServiceAlarmManager.set(AlarmManager.RTC_WAKEUP, timeIndexLong, pi[count]);
				todaysAlarmsLong[count] = timeIndexLong;
				String alarmName = "todaysAlarm" + count;
				// Store alarms for today as long values in array, AND in SharedPreferences for retrieval
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putLong(alarmName, todaysAlarmsLong[count]);
				editor.commit();
			}

			// THIS SECTION SETS END-OF-DAY ALARM, THEN STORES IT AS "storedTomorrowSleepTimeLong" IF NONE IS STORED YET!
			if (count == numberOfPendingIntentsToday - 1) {
				String sleepHourString = mySharedPreferences.getString("storedSleepHourText", "0");
				String sleepMinuteString = mySharedPreferences.getString("storedSleepMinuteText", "0");
				int sleepHourInt = Integer.parseInt(sleepHourString);
				int sleepMinuteInt = Integer.parseInt(sleepMinuteString);
				Calendar sleepTimeTodayCalendar = Calendar.getInstance();
				// The sleep time is built on the calendar day of the last cigarette alarm, not
				// necessarily today.
				sleepTimeTodayCalendar.setTimeInMillis(timeIndexLong);
				sleepTimeTodayCalendar.set(sleepTimeTodayCalendar.get(Calendar.YEAR), sleepTimeTodayCalendar.get(Calendar.MONTH),
						sleepTimeTodayCalendar.get(Calendar.DAY_OF_MONTH), sleepHourInt, sleepMinuteInt);
				sleepTimeTodayCalendar.set(Calendar.SECOND, 0);
				long resetAlarmTimeInMillis = sleepTimeTodayCalendar.getTimeInMillis();
				// Check to see if the sleep time has already passed
				if(resetAlarmTimeInMillis < System.currentTimeMillis()) {
					// Move it past midnight
					resetAlarmTimeInMillis += 86400000L;
					// Don't schedule it more than a day ahead
					if(resetAlarmTimeInMillis - System.currentTimeMillis() > 86400000L) {
						resetAlarmTimeInMillis -= 86400000L;
					}
				}
				pi[count] = PendingIntent.getBroadcast(getApplicationContext(), count, resetAlarmIntent, PendingIntent.FLAG_ONE_SHOT);
				// Set time at END OF DAY alarm will go off resetting data for the night!
				startServiceAlarmManager.set(AlarmManager.RTC_WAKEUP, resetAlarmTimeInMillis, pi[count]);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				todaysAlarmsLong[count] = resetAlarmTimeInMillis;
				String alarmName = "todaysAlarm" + count;
				// Store alarms for today as long values in array, AND in SharedPreferences for retrieval
				editor.putLong(alarmName, todaysAlarmsLong[count]);
				editor.commit();
				// "storedTomorrowSleepTimeLong" corresponds to the (upcoming) SleepTimeAlarm
				if((mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0)) < 1) {
					editor.putLong("storedTomorrowSleepTimeLong", resetAlarmTimeInMillis);
					editor.commit();
				}
			}
			// Keep the time of the last alarm set; the next alarm is scheduled from it
			runningTimeInMillis = todaysAlarmsLong[count];
		}
		// Add alarms for today to SharedPreferences
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("storedNumberOfAlarmsLeftToday", numberOfPendingIntentsToday);
		editor.putInt("storedOriginalNumberOfAlarmsToday", numberOfPendingIntentsToday);
		editor.putInt("storedCurrentCigsPerDayInt", todayCigsPerDay);
		editor.putInt("storedNumberOfAlarmsReducedTodayAlready", numberOfAlarmsReduced);
		// Cigs already covered by the alarm reduction are taken off today's remaining count.
		editor.putInt("storedNumberOfCigsLeftToday", todayCigsPerDay - numberOfAlarmsReduced);
		editor.putBoolean("storedIsTodayRunning", true);
		int storedNumberOfAlarmsGoneBy = mySharedPreferences.getInt("storedNumberOfAlarmsGoneBy", 0);
		// storedNumberOfAlarmsGoneBy is reset to 0 in onStartCommand before this runs. The start
		// time is recorded only while no alarm has gone by, so a rerun later in the day keeps the
		// first start time.
		if(storedNumberOfAlarmsGoneBy < 1) {
			editor.putLong("storedTimeTodayScheduleStarted", timeTodayScheduleStarted);
		}
		editor.commit();

		// Write data to File
		writeDataToFile();
	}

	private void writeDataToFile() {
		// Stored days count from 0, and the record shows them from 1.
		String daysGoneBySinceStart = Integer.toString(mySharedPreferences.getInt("storedDaysGoneBySinceStart", 0) + 1);
		String wakeHourText = mySharedPreferences.getString("storedWakeHourText", "0");
		String wakeMinuteText = mySharedPreferences.getString("storedWakeMinuteText", "0");
		String wakeTimeText = mySharedPreferences.getString("storedWakeTimeText", "0");
		String sleepMinuteText = mySharedPreferences.getString("storedSleepMinuteText", "0");
		String sleepHourText = mySharedPreferences.getString("storedSleepHourText", "0");
		String sleepTimeText = mySharedPreferences.getString("storedSleepTimeText", "0");
		String cigsPerDayText = Integer.toString(mySharedPreferences.getInt("storedCurrentCigsPerDayInt", 0));
		String pricePerPackText = mySharedPreferences.getString("storedPricePerPackText", "0");
		String pricePerCigText;
		String scheduleStartTimeAndDate;
		String cigMoneyPerDayText;
		String initialAverageTimeBetweenCigsText;
		String totalWakingTimeText;

		//Get the schedule start time, which is stored when it is first created as storedTimeTodayScheduleStarted
		long timeTodayScheduleStarted = mySharedPreferences.getLong("storedTimeTodayScheduleStarted", 0);
		// Convert storedTimeTodayScheduleStarted to a String in the format "MMM dd, yyyy h:mmaa"
		scheduleStartTimeAndDate = DateFormat.format("MMM dd, yyyy h:mmaa", timeTodayScheduleStarted).toString();

		BigDecimal pricePerCigBigDecimal;
		BigDecimal cigsPerDayBigDecimal = new BigDecimal(cigsPerDayText);
        BigDecimal pricePerPackBigDecimal = new BigDecimal(pricePerPackText);
        BigDecimal cigsPerPackBigDecimal = new BigDecimal(mySharedPreferences.getString("storedCigsPerPackText", "0"));
        BigDecimal cigMoneyPerDayBigDecimal;
        try {
         	// BigDecimal.divide without a scale throws ArithmeticException when the quotient has
         	// no exact decimal form (10 / 14), and that sends control to the catch below. 10.00 /
         	// 20 gives 0.5 exactly and stays here.
         	cigMoneyPerDayBigDecimal = pricePerPackBigDecimal.divide(cigsPerPackBigDecimal).multiply(cigsPerDayBigDecimal);
         	cigMoneyPerDayBigDecimal = cigMoneyPerDayBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
         	pricePerCigBigDecimal = pricePerPackBigDecimal.divide(cigsPerPackBigDecimal);
         	pricePerCigBigDecimal = pricePerCigBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
         } catch (ArithmeticException e) {
         	//divide to 4 decimal places instead, as the alarm reducer does
     		pricePerCigBigDecimal = pricePerPackBigDecimal.divide(cigsPerPackBigDecimal, 4, BigDecimal.ROUND_HALF_UP);
     		pricePerCigBigDecimal = pricePerCigBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
     		cigMoneyPerDayBigDecimal = pricePerPackBigDecimal.divide(cigsPerPackBigDecimal, 4, BigDecimal.ROUND_HALF_UP).multiply(cigsPerDayBigDecimal);
     		cigMoneyPerDayBigDecimal = cigMoneyPerDayBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
     		pricePerCigBigDecimal = (pricePerPackBigDecimal.divide(cigsPerPackBigDecimal, 4, BigDecimal.ROUND_HALF_UP));
     		pricePerCigBigDecimal = pricePerCigBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
         }
		// The fallback price per cig is already at scale 2, and the others are set to 2 places
		// below.
		pricePerCigText = pricePerCigBigDecimal.toString();
		pricePerPackText = pricePerPackBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		cigMoneyPerDayText = cigMoneyPerDayBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        initialAverageTimeBetweenCigsText = newCurrentIntervalToStoreInFile;
		totalWakingTimeText = this.totalWakingTimeText;

		String myEvent1;
		// One record per call, in the form ::DAYn::key=value;...;::END:: with no line break, so
		// records sit back to back in the file.
		myEvent1 = "::DAY" + daysGoneBySinceStart + "::" + 
				"wakeHourText=" + wakeHourText + ";" +
				"wakeMinuteText=" + wakeMinuteText + ";" +
				"wakeTimeText=" + wakeTimeText + ";" +
				"sleepMinuteText=" + sleepMinuteText + ";" + 
				"sleepHourText=" + sleepHourText + ";" + 
				"sleepTimeText=" + sleepTimeText + ";" +
				"cigsPerDayText=" + cigsPerDayText + ";" +
				"pricePerPackText=" + pricePerPackText + ";" +
				"pricePerCigText=" + pricePerCigText + ";" + 
				"scheduleStartTimeAndDate=" + scheduleStartTimeAndDate + ";" +
				"totalWakingTimeText=" + totalWakingTimeText + ";" +
				"cigMoneyPerDayText=" + cigMoneyPerDayText + ";" +
				"initialAverageTimeBetweenCigsText=" + initialAverageTimeBetweenCigsText +
				";::END::";
		
		// Write to file
		String filename = "originalData.txt";
		String string = new String(myEvent1);
		FileOutputStream fOut = null;
		try {
			// MODE_APPEND keeps earlier days' records.
			fOut = openFileOutput(filename, Context.MODE_APPEND); // Append to the existing file
		} catch (FileNotFoundException e) {
			Toast.makeText(getApplicationContext(), "File Not Found!", Toast.LENGTH_LONG).show();
		}
		OutputStreamWriter osw = new OutputStreamWriter(fOut);
		try {
			osw.write(string);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			osw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the dampner to yesterday's count. With daysGoneBySinceStart below 1 the count is
	 * returned unchanged.
	 */
	private int checkIfNewDay(double dampner, int daysGoneBySinceStart, int currentCigsPerDay, int originalCigsPerDay) {
		// Here we check if a new day has started. For current implementation, we multiply what is for now called
		//todayCigsPerDay by the Dampner value specific to whatever the user set it as; small counts are rounded down,
		//larger counts are rounded half up
		int todayCigsPerDayMeth;
		if (daysGoneBySinceStart < 1) {
			//don't need to do anything to currentCigsPerDay
			todayCigsPerDayMeth = currentCigsPerDay;
		} else {
			//First calculate currentCigsPerDay from yesterday and dampner
			float todayCigsPerDayfloat = (float) (currentCigsPerDay * dampner);
			// Convert todayCigsPerDayfloat to a BigDecimal object
			BigDecimal todayCigsPerDayBigDecimal = new BigDecimal(todayCigsPerDayfloat);
			// At 6 or fewer per day the count is rounded down, so it keeps falling: 6 * 0.925 ≈
			// 5.55 becomes 5. Larger counts round half up: 20 * 0.925 ≈ 18.5 becomes 19.
			if(currentCigsPerDay <= 6) {
				//BigDecimal.ROUND_DOWN
				todayCigsPerDayMeth = todayCigsPerDayBigDecimal.setScale(0, BigDecimal.ROUND_DOWN).intValueExact();	        
			} else {
				//BigDecimal.ROUND_HALF_UP
				todayCigsPerDayMeth = todayCigsPerDayBigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValueExact();
			}
		}
		return todayCigsPerDayMeth;
	}

	// This method reduces the number of alarms today based on the amount of time that has passed since the wake time
	private int alarmReducer(int numberOfPendingIntentsToday, long todayCigIntervalLong) {
		long todayTimeIntervalThatPast;

		//grab wake hour and minute, and sleep hour
		int wakeHourInt = Integer.parseInt(mySharedPreferences.getString("storedWakeHourText", "0"));
		int wakeMinuteInt = Integer.parseInt(mySharedPreferences.getString("storedWakeMinuteText", "0"));
		int sleepHour = Integer.parseInt(mySharedPreferences.getString("storedSleepHourText", "0"));
		// Find the current time
		Calendar currentHourCalendar = Calendar.getInstance();
		currentHourCalendar.set(currentHourCalendar.get(Calendar.YEAR), currentHourCalendar.get(Calendar.MONTH),
				currentHourCalendar.get(Calendar.DAY_OF_MONTH), currentHourCalendar.get(Calendar.HOUR_OF_DAY), currentHourCalendar.get(Calendar.MINUTE));
		int currentHour = currentHourCalendar.get(Calendar.HOUR_OF_DAY);
		// Get the time of wakeHourInt and minute on the current day
		Calendar wakeTimeCalendar = Calendar.getInstance();
		wakeTimeCalendar.set(wakeTimeCalendar.get(Calendar.YEAR), wakeTimeCalendar.get(Calendar.MONTH),
				wakeTimeCalendar.get(Calendar.DAY_OF_MONTH), wakeHourInt, wakeMinuteInt);
		Long wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();

		// Same independent-if order as in onStartCommand, but only the wake time is picked here.
		// Later matches override earlier ones.
		if (currentHour >= 12 && wakeHourInt <= 12 && sleepHour <= 12 && wakeHourInt > sleepHour) {
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
		}
		if (currentHour >= 12 && wakeHourInt >= 12 && sleepHour < 12 && wakeHourInt > sleepHour) {
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
		}
		if (currentHour < 12 && wakeHourInt >= 12 && sleepHour < 12 && wakeHourInt > sleepHour) {
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
			if (currentHour < 12 && currentHour < sleepHour) {
				wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis() - 86400000L; // Subtracting 24 hours
			}
		}
		if (currentHour < 12 && wakeHourInt <= 12 && sleepHour <= 12 && wakeHourInt > sleepHour && currentHour < sleepHour) {
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis() - 86400000L; // Subtracting 24 hours 
		}
		if (currentHour < 12 && wakeHourInt < 12 && sleepHour < 12 && wakeHourInt > sleepHour && currentHour >= sleepHour) {
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
		}
		if (currentHour >= 12 && wakeHourInt < 12 && sleepHour >= 12 && wakeHourInt < sleepHour) {
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
			if (currentHour >= sleepHour) {
				wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis() + 86400000L; // Adding 24 hours
			}
		}
		if (currentHour < 12 && wakeHourInt < 12 && sleepHour >= 12 && wakeHourInt < sleepHour && currentHour < wakeHourInt) {
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
		}
		if (currentHour < 12 && wakeHourInt < 12 && sleepHour >= 12 && wakeHourInt < sleepHour && currentHour >= wakeHourInt) {
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
		}
		if (currentHour < 12 && wakeHourInt >= 12 && sleepHour >= 12 && wakeHourInt > sleepHour) {
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis() - 86400000L; // Subtracting 24 hours
		}
		if (currentHour >= 12 && wakeHourInt >= 12 && sleepHour >= 12 && wakeHourInt > sleepHour && currentHour < wakeHourInt) {
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
			if (currentHour >= wakeHourInt) { //currentHour > 12
				wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
			} 
			if (currentHour < sleepHour) { //currentHour < 12
				wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis() - 86400000L; // Subtracting 24 hours
			}
		}
		if (currentHour >= 12 && wakeHourInt >= 12 && sleepHour >= 12 && wakeHourInt > sleepHour && currentHour >= wakeHourInt) {
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
		}
		
		// Update wakeTimeInMillisLong if the user started the Smoker Reducer EARLY! (Wake Time = Current Time)
		if(wasScheduleStartedEarly == true) {
			wakeTimeInMillisLong = System.currentTimeMillis();
		}
		
		// Find out if the user started the Smoker Reducer LATE and it is their first cig today (Wake Time = Current Time)
		boolean startedLateButItsFirstCigToday = mySharedPreferences.getBoolean("storedStartedLateButItsFirstCigToday", false);
		// Checked after the early-start flag, so it wins when both are set. Either way, no
		// intervals have passed.
		if (startedLateButItsFirstCigToday == true) {
			wakeTimeInMillisLong = System.currentTimeMillis();
		}
				
		// Determine how much time has past since waking (in milliseconds)
		Calendar currentTimeCalendar = Calendar.getInstance();
		long currentTimeInMillisLong = currentTimeCalendar.getTimeInMillis();
		todayTimeIntervalThatPast = currentTimeInMillisLong - wakeTimeInMillisLong;
		// Determine how many alarms today have past since waking
		long alarmTotalReducerLong = todayTimeIntervalThatPast / todayCigIntervalLong;

		// Subtract that number from the final total number
		int numberOfPendingIntentsWithReducerSubtracted = numberOfPendingIntentsToday - (int) alarmTotalReducerLong;
		// Set variable for display
		this.numberOfAlarmsReduced = (int) alarmTotalReducerLong;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		if (numberOfAlarmsReduced >= 1) {
			this.alarmsReduced = true;
			BigDecimal alarmReducerBigDecimal = new BigDecimal(alarmTotalReducerLong);

			// Add the cost of the skipped cigs to the running total of money spent
			BigDecimal pricePerCigBigDecimal;
			BigDecimal pricePerPackBigDecimal = new BigDecimal(mySharedPreferences.getString("storedPricePerPackText", "0"));
			BigDecimal cigsPerPackBigDecimal = new BigDecimal(mySharedPreferences.getString("storedCigsPerPackText", "0"));
			BigDecimal cigMoneySpentTodayBigDecimal;
			BigDecimal totalMoneySpentOnCigsRunningTotalBigDecimal = new BigDecimal(mySharedPreferences.getString("storedTotalMoneySpentOnCigsRunningText", "0"));
			
			// A scale of 4 with HALF_UP keeps a non-terminating price per cig from throwing.
			// Example: 10.00 / 20 = 0.5000, and 2 skipped alarms add 1.00000 to the running total.
			pricePerCigBigDecimal = pricePerPackBigDecimal.divide(cigsPerPackBigDecimal, 4, BigDecimal.ROUND_HALF_UP);
			cigMoneySpentTodayBigDecimal =  pricePerCigBigDecimal.multiply(alarmReducerBigDecimal);
			totalMoneySpentOnCigsRunningTotalBigDecimal = totalMoneySpentOnCigsRunningTotalBigDecimal.add(cigMoneySpentTodayBigDecimal);
			
			// Convert the current calculated TotalMoneySpentOnCigsRunningTotalBigDecimal object to String
			String totalMoneySpentOnCigsRunningTotalText = totalMoneySpentOnCigsRunningTotalBigDecimal.toString();
			// storedCigMoneySpentToday holds the representation of today's total cigs money spent
			String cigMoneySpentTodayText;
			cigMoneySpentTodayText = cigMoneySpentTodayBigDecimal.toString();
			editor.putString("storedCigMoneySpentToday", cigMoneySpentTodayText);
			editor.putString("storedTotalMoneySpentOnCigsRunningText", totalMoneySpentOnCigsRunningTotalText);
			// Save whether alarmsReduced is TRUE so it can be picked up elsewhere
			editor.putBoolean("storedAlarmsReduced", this.alarmsReduced);
			editor.commit();
		}
		// Store the wake time used for today's alarm reduction
		editor.putLong("storedTodayWakeTimeInMillis", wakeTimeInMillisLong);
		editor.commit();
		// Reset alarmsReduced to FALSE after it has been used in this runtime
		this.alarmsReduced = false;
		// The caller adds the one back.
		return numberOfPendingIntentsWithReducerSubtracted - 1;
	}


	/** Called when the service is no longer used and is being destroyed */
	@Override
	public void onDestroy() {}

	/** Return the communication channel to the service. */
	@Override
	public IBinder onBind(Intent intent) {
		// This service is not bound, so return null
		return null;
	}
}
