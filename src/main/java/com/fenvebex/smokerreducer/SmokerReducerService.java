package com.fenvebex.smokerreducer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.math.BigDecimal;

/**
 * Runs once per cig alarm. Unless the user has quit, it fires the smoke-time notification and
 * updates the day's counters. It checks achievements either way, tells the activity via
 * SMOKE_TIME, then stops.
 */
public class SmokerReducerService extends Service {
    public static final String SMOKE_TIME = "Smoke_Time";
    /**
     * The two notification IDs differ so an achievement notice never replaces a smoke-time notice.
     * Each new smoke time does replace the previous smoke-time notice.
     */
    public static final int NOTIFICATION_SMOKETIME_ID = 1;
    private Notification notification;
    public static final int NOTIFICATION_ACHIEVEMENT_ID = 2;
    int alarmsGoneByInt;
    boolean quitSmoking;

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
		//Check to see if user has quit smoking -that they don't want any more alarms or notifications.
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		quitSmoking = mySharedPreferences.getBoolean("storedQuitSmoking", false);
		// Quitting only suppresses the notification and counter updates; achievements are still
		// checked and SMOKE_TIME is still broadcast.
		if(!quitSmoking) {
			fireNotification();
			checkForAchievements();
		} else {
			checkForAchievements();
		}
		//Inform the smoke reducer activity that smoke time has been hit
		Intent smokeTimeIntent = new Intent(SMOKE_TIME);
		sendBroadcast(smokeTimeIntent);
		//Stop service once everything is completed
		stopSelf(startId);		
		// stopSelf has already run, so START_STICKY only applies if the process dies before that
		// point.
		return START_STICKY;
	}

	/**
	 * Method that fires a notification with vibrate, light and sound. Also stores to SharedPreferences
	 * that the event has happened and a cig has not been pressed or pushed into bank for it. This will
	 * be referenced in case the user was supposed to press the button(or take action for) it when it fired,
	 * but forgot to, and has now done the next action (push cig or button push) for the next alarm in line.
	 * This tact-on will push the previous time that they were supposed to put in bank for into the bank once
	 * said alarm has passed and they are not pressing button or pushing cig.
	 */
	private void fireNotification() {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Example: 3 alarms gone by store 4. A value above 1 means an earlier alarm exists today,
		// which the banking check below relies on.
		alarmsGoneByInt = mySharedPreferences.getInt("storedNumberOfAlarmsGoneBy", 0) + 1;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor = editor.putInt("storedNumberOfAlarmsGoneBy", alarmsGoneByInt); 
		//If the previous alarm is still waiting for a button press, put that cig in the bank,
		//unless the schedule was started late or this is the first alarm of the day
		if((mySharedPreferences.getBoolean("storedIsButtonPressPending", false) && !mySharedPreferences.getBoolean("storedStartedLateNotFirstCig", false))
				&& (alarmsGoneByInt > 1) ) {
			int cigsInBank = mySharedPreferences.getInt("storedCigsInBankToday", 0);
			cigsInBank++;
			editor.putInt("storedCigsInBankToday", cigsInBank);
			// This commit also writes the gone-by count put above, since both go through the same
			// editor.
			editor.commit();
		} /* if */
		//Set button press to waiting because its going off now
		editor.putBoolean("storedIsButtonPressPending", true);
		editor.commit();

		int icon = R.drawable.icon;        // icon from resources
		int ledARGB = Color.RED;
		// Vibrate patterns alternate wait and buzz, so this waits 1 s, buzzes 1 s, waits 1 s,
		// buzzes 1 s, waits 1 s. The LED below reuses the first entry: 1000 ms on, 1000 ms off.
		long [] vibrateLength = {1000, 1000, 1000, 1000, 1000};
		CharSequence tickerText = getString(R.string.timeToSmokeNotificationTickerText);              // ticker-text
		long when = System.currentTimeMillis();         // notification time
		Context context = getApplicationContext();      // application Context
		CharSequence contentTitle = "Smoke Time!";  // message title
		CharSequence contentText = "Smoke Cig or Put in Bank?";      // message text
		Intent notificationIntent = new Intent(this, smokerReducer.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 and no flags return the same PendingIntent every time, so each
		// notification opens the activity the same way.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification = new Notification(icon, tickerText, when);
		Uri ringtoneUri;
		// The stored ringtone is used only while external storage is mounted. Otherwise, or when
		// the stored value is exactly NONE, the default notification sound plays.
		if(isSdCardMounted()) {
			if(mySharedPreferences.getString("storedRingtoneLocation", "NONE").matches("NONE")) {
	    		ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			} else {
			  ringtoneUri = Uri.parse(mySharedPreferences.getString("storedRingtoneLocation", "NONE"));
			}
		} else {
			ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		//Create notification and notify NotificationManager of the setting info
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notification.sound = ringtoneUri;
		notification.vibrate = vibrateLength;
		notification.ledARGB = ledARGB;
		notification.ledOffMS = (int)vibrateLength[0];
		notification.ledOnMS = (int)vibrateLength[0];
		notification.flags = notification.flags | (Notification.FLAG_SHOW_LIGHTS);
		//Launches the notification in the notificationBar at selected time.
		notificationManager.notify(NOTIFICATION_SMOKETIME_ID, notification);
		/**
		 * Update number of alarms left in day        
		 * reduce number of alarms left to go by today's outstanding total
		 */
		int alarmReducer = 1;
		// Both counts drop by one per alarm with no floor, so missing keys read as 0 and are
		// stored as -1. Example: 4 alarms left become 3.
		int alarmsTodayReducer = mySharedPreferences.getInt("storedNumberOfAlarmsLeftToday", 0) - alarmReducer;
		int cigsTodayReducer = mySharedPreferences.getInt("storedNumberOfCigsLeftToday", 0) - alarmReducer;
		//Reset number of alarms today
		editor.putInt("storedNumberOfAlarmsLeftToday", alarmsTodayReducer);
		//Update number of cigs Left Today
		editor.putInt("storedNumberOfCigsLeftToday", cigsTodayReducer);	
		//Clear indicator that schedule started early
		editor.putBoolean("storedWasScheduleStartedEarly", false);	
		//Clear indicator that started schedule late not on first cig now that the notification activity is actually rolling
		editor.putBoolean("storedStartedLateNotFirstCig", false);	
		//Place changes to preferences into SharedPreferences storage
		editor.commit();
	} /* fireNotification */
		
	/**
	 * Method that returns whether or not the external storage (sd card) is mounted.
	 */
	public static boolean isSdCardMounted() {
		// matches needs the whole state string to equal the mounted state, so a read-only mount
		// returns false.
		return (Environment.getExternalStorageState().matches(Environment.MEDIA_MOUNTED));
	} /* isSdCardMounted */
	
	
	/**
	 * Method that checks for different achievements to be set up, is checked 
	 * whenever the the smoke time has hit and the user is ready for the next cig.
	 * If any achievements are noted as achieved in this method a notification of
	 * achievement will fire.
	 */
	private void checkForAchievements() {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// One editor serves every award. Each award is committed right away, and once its flag is
		// set that achievement is not awarded again.
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		//Get original price per pack, and original cigs per pack
		String originalPricePerPackString = mySharedPreferences.getString("storedPricePerPackText", "0");
		String cigsPerPackString = mySharedPreferences.getString("storedCigsPerPackText", "0");
		//Get Original price per pack divided by cigs per pack number to get originalPricePerCig price
		String originalPricePerCigString = getOriginalPricePerCig(mySharedPreferences, originalPricePerPackString, cigsPerPackString);
		//Get price per pack divided by cigs per pack number to
		//get currntPricePerCig price. Takes into consideration whether 
		//pack prise has changed or not.
		String currentPricePerCigString = getCurrentPricePerCig(mySharedPreferences, originalPricePerPackString, cigsPerPackString);
		//Get created originalPricePerCigString and multiple it by the originalNumberOfCigsPerDayInt to 
		//get originalMoneySpentPerDay using BigDecimal for the calculation.
		String originalMoneySpentPerDayString = getOriginalMoneySpentPerDay(mySharedPreferences, originalPricePerCigString);
		//Get created currentPricePerCigString and multiple it by the currentNumberOfCigsPerDayInt to 
		//get moneySpentPerDayString using BigDecimal for the calculation. Take into consideration whether 
		//pack price has changed or not
		String currentMoneySpentPerDayString = getcurrentMoneySpentPerDay(mySharedPreferences, currentPricePerCigString);
		//Use the originalMoneySpentPerDay to get how much money was originally being spent on cigs per week
		//using original cigs per day number	
		BigDecimal originalSpentPerWeekBigDecimal = new BigDecimal(originalMoneySpentPerDayString).multiply(new BigDecimal(7)).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal originalSpentPerMonthBigDecimal = new BigDecimal(originalMoneySpentPerDayString).multiply(new BigDecimal(30.41)).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal originalSpentPerYearBigDecimal = new BigDecimal(originalMoneySpentPerDayString).multiply(new BigDecimal(365)).setScale(2, BigDecimal.ROUND_HALF_UP);
		//Use the currentMoneySpentPerDay to get how much money is currently being spent on cigs per week
		//using current cigs per day number (and take into consideration the current pack price) as returned by getCurrentPricePerCig method
		BigDecimal currentSpentPerWeekBigDecimal = new BigDecimal(currentMoneySpentPerDayString).multiply(new BigDecimal(7)).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal currentSpentPerMonthBigDecimal = new BigDecimal(currentMoneySpentPerDayString).multiply(new BigDecimal(30.41)).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal currentSpentPerYearBigDecimal = new BigDecimal(currentMoneySpentPerDayString).multiply(new BigDecimal(365)).setScale(2, BigDecimal.ROUND_HALF_UP);
		//Use the two prior money spent per measure of time's (week, month, year) original spent per measure (week, month, year) integer value 
		//and subtract it by the current spent per measure (week, month year) integer value to get the money saved per measure (week, month, year)
		//(This is the original how much was used to buy cigs for measure of time minus how much is used now. The difference between how much was used for the measure and how much is used now is the money that has been saved)
		originalSpentPerWeekBigDecimal = originalSpentPerWeekBigDecimal.subtract(currentSpentPerWeekBigDecimal);
		originalSpentPerMonthBigDecimal = originalSpentPerMonthBigDecimal.subtract(currentSpentPerMonthBigDecimal);
		originalSpentPerYearBigDecimal = originalSpentPerYearBigDecimal.subtract(currentSpentPerYearBigDecimal);
		//Get current cigs per day text
		int initialCigsPerDay = Integer.parseInt(mySharedPreferences.getString("storedCigsPerDayText", "0"));
		int currentCigsPerDay = mySharedPreferences.getInt("storedCurrentCigsPerDayInt", 0);
		//Check if the schedule has run out
		float scheduleCompletionPercentage = (float)currentCigsPerDay/initialCigsPerDay;
		String achievementTitleText = "";	
		int numberOfAchievementsToday = 0;
		//Check if schedule has started, if it has, and the achievement to signify that has not been awarded yet, award it
		if(mySharedPreferences.getBoolean("storedSmokerReducerStarted", false)) {
			// Awarded on the first check after the program has started.
			if(!mySharedPreferences.getBoolean("storedAchievementHabitBuster", false)) {
				numberOfAchievementsToday++;
				editor.putBoolean("storedAchievementHabitBuster", true);
				editor.commit();
				achievementTitleText += "Achievement : The Habit Buster"; 
			}
		}
		//Check if one day has come and gone and not paused. If it has
		//and the achievement to signify that has not been awarded yet, award it
		if(mySharedPreferences.getInt("storedDaysGoneBySinceStart", 0) >= 1) {
			// Requires at least one day since start with reduction not paused.
			if(!mySharedPreferences.getBoolean("storedPauseReduction", false)) {
				if(!mySharedPreferences.getBoolean("storedAchievementMoneySaver", false)) {
					numberOfAchievementsToday++;
					editor.putBoolean("storedAchievementMoneySaver", true);
					editor.commit();
					if(numberOfAchievementsToday >= 1) {
						if(numberOfAchievementsToday == 1) {
							achievementTitleText += "Achievement : The Money Saver"; 
						} else {
							achievementTitleText = achievementTitleText.split("  \\+ ")[0] + "  + (" + (numberOfAchievementsToday-1) + " more)";
						}
					} else {
						achievementTitleText = "Achievement : The Money Saver"; 
					}			
				}
			}
		}
		//Check if schedule is 75% or less complete and achievement has not yet been awarded. If schedule
		//has completion <= 75% and the achievement to signify that has not been awarded yet, award it
		if(scheduleCompletionPercentage <= .75) {
			// Thresholds are not exclusive. A ratio of 0.2 awards Faithful, Halfway Trooper and
			// Determined One in one call if none was awarded yet.
			if(!mySharedPreferences.getBoolean("storedAchievementFaithful", false)) {
				numberOfAchievementsToday++;
				editor.putBoolean("storedAchievementFaithful", true);
				editor.commit();
				// Only the first achievement awarded in a call puts its name in the title. Each
				// later one appends a count of extra awards.
				if(numberOfAchievementsToday >= 1) {
					if(numberOfAchievementsToday == 1) {
						achievementTitleText += "Achievement : The Faithful"; 
					} else {
						achievementTitleText = achievementTitleText.split("  \\+ ")[0] + "  + (" + (numberOfAchievementsToday-1) + " more)";
					}
				} else {
					achievementTitleText = "Achievement : The Faithful"; 
				}
			}
		}
		//Check if schedule is 50% or less complete and achievement has not yet been awarded. If schedule
		//has completion <= 50% and the achievement to signify that has not been awarded yet, award it
		if(scheduleCompletionPercentage <= .50) {
			if(!mySharedPreferences.getBoolean("storedAchievementHalfwayTrooper", false)) {
				numberOfAchievementsToday++;
				editor.putBoolean("storedAchievementHalfwayTrooper", true);
				editor.commit();
				if(numberOfAchievementsToday >= 1) {
					if(numberOfAchievementsToday == 1) {
						achievementTitleText += "Achievement : The Halfway Trooper"; 
					} else {
						achievementTitleText = achievementTitleText.split("  \\+ ")[0] + "  + (" + (numberOfAchievementsToday-1) + " more)";
					}
				} else {
					achievementTitleText = "Achievement : The Halfway Trooper"; 
				}
			}
		}
		//Check if schedule is 25% or less complete and achievement has not yet been awarded. If schedule
		//has completion <= 25% and the achievement to signify that has not been awarded yet, award it
		if(scheduleCompletionPercentage <= .25) {
			if(!mySharedPreferences.getBoolean("storedAchievementDeterminedOne", false)) {
				numberOfAchievementsToday++;
				editor.putBoolean("storedAchievementDeterminedOne", true);
				editor.commit();
				if(numberOfAchievementsToday >= 1) {
					if(numberOfAchievementsToday == 1) {
						achievementTitleText += "Achievement : The Determined One"; 
					} else {
						achievementTitleText = achievementTitleText.split("  \\+ ")[0] + "  + (" + (numberOfAchievementsToday-1) + " more)";
					}
				} else {
					achievementTitleText = "Achievement : The Determined One"; 
				}
			}
		}
		//Check if schedule has run out
		//and the achievement to signify that has not been awarded yet, award it
		if(scheduleCompletionPercentage <= 0) {
			// Needs a current count of 0 or less.
			if(!mySharedPreferences.getBoolean("storedAchievementManifestDestiny", false)) {
				numberOfAchievementsToday++;
				editor.putBoolean("storedAchievementManifestDestiny", true);
				editor.commit();
				if(numberOfAchievementsToday >= 1) {
					if(numberOfAchievementsToday == 1) {
						achievementTitleText += "Achievement : Manifest Destiny"; 
					} else {
						achievementTitleText = achievementTitleText.split("  \\+ ")[0] + "  + (" + (numberOfAchievementsToday-1) + " more)";
					}
				} else {
					achievementTitleText = "Achievement : Manifest Destiny"; 
				}
			}
		}
		// The achievement notice is shown only when at least one flag was newly set in this call.
		if(numberOfAchievementsToday > 0) {
			notifyAchievement(achievementTitleText);
		}
	} /* checkForAchievements */

	/**
	 * Notifies the user of an already achieved accomplishment
	 * 
	 * @param achievementTitleText
	 */
	private void notifyAchievement(String achievementTitleText) {
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// A custom layout carries the title and body text. The content intent is set on the
		// notification directly below rather than through setLatestEventInfo.
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
		contentView.setImageViewResource(R.id.notificationBarIcon, R.drawable.icon);
		contentView.setTextViewText(R.id.notificationTitleText, achievementTitleText);
		String achievementBodyText = "Check the Statistics tab to clear this message and see achievement";
		contentView.setTextViewText(R.id.notificationBodyText, achievementBodyText);

		int icon = R.drawable.icon;        // icon from resources
		int ledARGB = Color.RED;
		long [] vibrateLength = {1000, 1000, 1000, 1000, 1000};
		CharSequence tickerText = getString(R.string.achievementNotificationTickerText);      // ticker-text
		long when = System.currentTimeMillis();         // notification time
		Context context = getApplicationContext();      // application Context

		Intent notificationIntent = new Intent(this, smokerReducer.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification = new Notification(icon, tickerText, when);
		Uri ringtoneUri;
		if(mySharedPreferences.getString("storedRingtoneLocation", "NONE").matches("NONE")) {
			ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} else {
			ringtoneUri = Uri.parse(mySharedPreferences.getString("storedRingtoneLocation", "NONE"));
		}

		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		notification.sound = ringtoneUri;
		notification.vibrate = vibrateLength;
		notification.ledARGB = ledARGB;
		notification.ledOffMS = (int)vibrateLength[0];
		notification.ledOnMS = (int)vibrateLength[0];
		notification.flags = notification.flags | (Notification.FLAG_SHOW_LIGHTS);
		notificationManager.notify(NOTIFICATION_ACHIEVEMENT_ID, notification);
	} /* notifyAchievement */

	/**
	 * Method that returns a string containing the dollar cost of the current smoke amount
	 * for the current user which is the same as originalMoneySpentPerDay unless cig pricing
	 * has changed, then this value is used to provide accurate pricing
	 * 
	 * @param mySharedPreferences References saved text based preferences from smokerReducer
	 * @param currentPricePerCigString String containing the current price of one cig
	 * @return String containing the value for the money being spent on these cigs per day.
	 */
	private String getcurrentMoneySpentPerDay(SharedPreferences mySharedPreferences, String currentPricePerCigString) {
		// A missing current count reads as 1 here. Example: 0.4250 per cig times 15 gives 6.3750,
		// returned as "6.38".
		int currentCigsPerDay = mySharedPreferences.getInt("storedCurrentCigsPerDayInt", 1);
		BigDecimal currentPricePerCigBigDecimal = new BigDecimal(currentPricePerCigString);
		String toReturn = currentPricePerCigBigDecimal.multiply(new BigDecimal(currentCigsPerDay)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		return toReturn;
	} /* getcurrentMoneySpentPerDay */
	
	/**
	 * Method that returns a string containing the dollar cost of the current smoke amount
	 * for the current user based on original cig per day set when user started schedule.
	 * Value is always the same, never changes throughout smokerReduction program.
	 * 
	 * @param mySharedPreferences References saved text based preferences from smokerReducer
	 * @param originalPricePerCigString String containing the original price of one cig
	 * @return String containing the value for the money being spent on these cigs per day.
	 */
	private String getOriginalMoneySpentPerDay(SharedPreferences mySharedPreferences, String originalPricePerCigString) {
		// parseInt throws on non-numeric text. Missing text reads as 0, which gives "0.00".
		int originalNumberOfCigsPerDayInt = Integer.parseInt(mySharedPreferences.getString("storedCigsPerDayText", "0"));
		BigDecimal originalPricePerCigBigDecimal = new BigDecimal(originalPricePerCigString);
		String toReturn = originalPricePerCigBigDecimal.multiply(new BigDecimal(originalNumberOfCigsPerDayInt)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		return toReturn;
	} /* getOriginalMoneySpentPerDay */
	
	/**
	 * Method that returns a string containing the cost of cig price for the current user based on what the current
	 * price per cig. Will return the new pack price if entered by user, otherwise it returns the initially entered
	 * pack price
	 * 
	 * @param mySharedPreferences References saved text based preferences from smokerReducer
	 * @param originalPricePerPackString String containing the initially provided price of one pack of cigs as entered by the user
	 * @param cigsPerPackString String containing the number of cigs per pack of cigs as entered by the user
	 * @return String containing the price value for one cigarette for this user.
	 */
	private String getCurrentPricePerCig(SharedPreferences mySharedPreferences, String originalPricePerPackString, String cigsPerPackString) {
		String toReturn;
		//If pack price changed during cessation program then calculate
		//it for money spent on cigs numbers
		if(mySharedPreferences.getBoolean("storedPackPriceChanged", false)) {
			// A changed pack price replaces the original one, and missing text reads as "1".
			// Division keeps 4 places, half up: 8.50 over 20 gives "0.4250", and 10 over 3 gives
			// "3.3333".
			BigDecimal newPricePerPackBigDecimal = new BigDecimal(mySharedPreferences.getString("storedNewCurrentPricePerPackText", "1"));
			// cigsPerPackString must be a non-zero number. Zero throws ArithmeticException and
			// non-numeric text throws NumberFormatException, so the "0" default read in
			// checkForAchievements throws when the key is missing.
			BigDecimal cigsPerPackBigDecimal = new BigDecimal(cigsPerPackString);
			toReturn = newPricePerPackBigDecimal.divide(cigsPerPackBigDecimal, 4, BigDecimal.ROUND_HALF_UP).toString();
		} else {
			//Calulate with original pack price for total 
			//money spent on cigs estimation
			BigDecimal originalPricePerPackBigDecimal = new BigDecimal(originalPricePerPackString);
			BigDecimal cigsPerPackBigDecimal = new BigDecimal(cigsPerPackString);
			toReturn = originalPricePerPackBigDecimal.divide(cigsPerPackBigDecimal, 4, BigDecimal.ROUND_HALF_UP).toString();
		}
		return toReturn;
	} /* getCurrentPricePerCig */
	
	/**
	 * Method that returns a string containing the cost of cig price for the current user based solely on what has 
	 * been provided during initial setup. This value does not change thoughout the cessation program, even
	 * if the user changes the pack price. If user has changed pack price and the current pack price value
	 * is needed, use getCurrentPricePerCig
	 * 
	 * @param mySharedPreferences References saved text based preferences from smokerReducer
	 * @param originalPricePerPackString String containing the initially provided price of one pack of cigs as entered by the user
	 * @param cigsPerPackString String containing the number of cigs per pack of cigs as entered by the user
	 * @return String containing the price value for one cigarette for this user.
	 */
	private String getOriginalPricePerCig(SharedPreferences mySharedPreferences, String originalPricePerPackString, String cigsPerPackString) {
		String toReturn;
		// Same rounding as getCurrentPricePerCig, but always from the original pack price, so a
		// later price change does not affect it.
		BigDecimal originalPricePerPackBigDecimal = new BigDecimal(originalPricePerPackString);
		BigDecimal cigsPerPackBigDecimal = new BigDecimal(cigsPerPackString);
		toReturn = originalPricePerPackBigDecimal.divide(cigsPerPackBigDecimal, 4, BigDecimal.ROUND_HALF_UP).toString();
		return toReturn;
	} /* getOriginalPricePerCig */
	
} /* class SmokerReducerService */
