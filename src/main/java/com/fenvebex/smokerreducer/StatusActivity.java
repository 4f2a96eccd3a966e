/*
 * Drives the app's main status screen from values kept in the default SharedPreferences. onResume
 * binds views with getUIControls and then calls goThroughIfStatements. That method first calls
 * assignVariables to load stored counts and alarm times into fields and the times list. It then
 * shows the running view with a live MyCount countdown, a setup view with the logo, a waiting
 * view, a ready-to-start view or a quit message. onResume registers four broadcast receivers that
 * onStop unregisters; two of them rerun the redraw, one reveals a ready button and one resets the
 * countdown field. The options menu opens numbered dialogs built in onCreateDialog that bank a
 * cigarette, end the day, send an error report, or fetch a coupon feed on a background task and
 * hand it to an email chooser.
 */
package com.fenvebex.smokerreducer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StatusActivity extends Activity {
	
	// KEYS
	private static final int EMAIL_DEVELOPER = 1;
	/**
	 * Menu item ids, passed to menu.add in onCreateOptionsMenu and matched by the switch in
	 * onOptionsItemSelected.
	 */
	private static final int SMOKE_BANKED_CIG = 2; 
	private static final int EXIT_APP = 3;
	private static final int END_TODAY_NOW = 4;
	private static final int ECIG_COUPONS = 5;
	
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds one dialog per id, and the Activity
	 * reuses that instance on later showDialog calls with the same id.
	 */
	private static final int START_TIME_LATE_DIALOG_MESSAGE = 10;
	private static final int REMOVE_MORNING_REMINDER_MESSAGE = 11;
	private static final int FIRST_RUN_DIALOG_MESSAGE = 12;
	private static final int GO_TO_WEBSITE_DIALOG = 13;
	private static final int PAUSE_REDUCTION_ON_DIALOG = 14;
	private static final int PAUSE_REDUCTION_OFF_DIALOG = 15;
	private static final int SEND_ERROR_REPORT_DIALOG = 16;
	private static final int CONFIRM_BANK_SMOKE_DIALOG = 17;
	private static final int CONFIRM_END_TODAY_NOW_DIALOG = 18;
	private static final int ECIG_DIALOG = 19;
	
	// VARIABLES
	private long timeTodayScheduleStartedLong;
	/**
	 * Absolute epoch time in milliseconds that the countdown runs to: the first remaining
	 * cigarette time, or the day's end time plus 999 ms once only the end entry is left; it keeps
	 * its old value when no alarms are left.
	 */
	long nextAlarmTimeForCountDown;
	/**
	 * Total alarm slots for the day; it sizes todaysAlarmsLeftLongArray, which assignVariables
	 * fills from index 0 with only the remaining alarms.
	 */
	private int originalNumberOfAlarmsToday;
	/**
	 * Count of stored alarm times still ahead today, including the final end-of-day entry;
	 * numberOfCigsLeftTodayInt is derived from it as this minus one.
	 */
	private int numberOfAlarmsLeftTodayInt;
	/**
	 * Read from storedCurrentCigsPerDayInt and shown as the day's allowance; together with
	 * numberOfCigsLeftTodayInt it sets the cigarette number that the first list row carries.
	 */
	private int originalNumberOfCigsTodayInt;
	/**
	 * Shown as "Left:"; assignVariables derives it from the stored alarms left rather than storing
	 * it separately.
	 */
	private int numberOfCigsLeftTodayInt;
	/**
	 * Filled from index 0 by assignVariables, one entry per alarm left; the last is the day's end time.
	 */
	long [] todaysAlarmsLeftLongArray;
	/**
	 * Starts empty so the field is not null before assignVariables replaces it with an array sized
	 * to the alarms left and hands it to the list adapter.
	 */
	String [] todaysAlarmsLeftStringArray = new String[0];
	private String timeTodayScheduleStartedString;
	private String cigIntervalString;
	private int currentCigsPerDay;
	private int numberOfAlarmsGoneByInt;
	/**
	 * Holds the raw stored decimal text until assignVariables replaces it with the same amount
	 * rounded to two places and formatted in the default locale's currency.
	 */
	private String cigMoneySpentTodayText;
	/**
	 * Shown as "Banked:"; smokeFromBank lowers the stored count by one for each banked cigarette
	 * smoked.
	 */
	private int cigsInBankTodayInt;
	/**
	 * Milliseconds handed to MyCount by startCountDownTimer; assignVariables sets it to the gap
	 * from now to nextAlarmTimeForCountDown, or to 0 while a button press is pending.
	 */
	private long dynamicCountDownTime;
	/**
	 * Zero-based; the heading shows it plus one, e.g. 0 gives "Day 1".
	 */
	private int daysGoneBySinceStart;
	/**
	 * Chooses between the running and not-running branches in goThroughIfStatements, and gates the
	 * countdown cancel in each lifecycle callback.
	 */
	boolean isTodayRunning;
	/**
	 * When true, assignVariables sets the countdown length to zero so the countdown ends as soon
	 * as it starts.
	 */
	boolean isButtonPressPending;
	/**
	 * Parallel arrays with one slot per feed entry, written by parseXML on the background thread
	 * and read by setArrayListforEmail after onPostExecute; they stay null until a feed response
	 * has been parsed.
	 */
	private String[] couponTitle;
	private String[] expirationString;
	private String[] couponLinkString;
	private String[] couponDesc;
	/**
	 * Text of the exception caught while sizing the alarm arrays, written into the report by the
	 * error report dialog.
	 */
	String errorType;
	boolean wasScheduleStartedEarly;
	
	//COUNT DOWN TIMER
	private MyCount counter;
	
	//OBJECTS
	NotificationManager notificationManager;
	/**
	 * Assigned in assignVariables, so it is null until the first goThroughIfStatements call;
	 * onResume reads it only after that call.
	 */
	SharedPreferences mySharedPreferences;
	boolean isFirstRunComplete;
	/**
	 * With isFirstRunComplete this selects the setup view in goThroughIfStatements: if either flag
	 * is false, the logo and intro are shown.
	 */
	boolean doesAllDataExist;
	
	/**
	 * Current coupon lookup; refreshXML starts a new task only when this is null or finished, so
	 * at most one lookup runs at a time.
	 */
	CouponsLookupTask lastLookup = null;
	
	//AD
	AdView adView;
	
	//BROADCAST RECEIVERS
	dayReadyReceiver dayReadyReceiver;
	wakeTimeChangedReceiver wakeTimeChangedReceiver;
	dayEndedEarlyReceiver dayEndedEarlyReceiver;
	/**
	 * Also serves as the registration flag: onResume registers all four receivers only while this
	 * is null, and onStop sets it back to null after unregistering them.
	 */
	smokeTimeReceiver smokeTimeReceiver;
	
	//UI VARIABLES
	RelativeLayout statusRelativeRoot;
	/**
	 * The view fields below are bound by getUIControls, which onCreate and onResume both call;
	 * clearAllViews and goThroughIfStatements only change their visibility, text and listeners.
	 */
	RelativeLayout statusAdviewRelativeLayout;
	RelativeLayout statusRootViewRunning;
	RelativeLayout statusTitleLayout;
	TextView statusTodayStartText;
	RelativeLayout statusRelativeTopView;
	TextView countDownTextView;
	TextView statusMoneySpentTodayText;
	TextView statusCigsAllowedText;
	TextView statusCigsLeftText;
	TextView statusCigsInBankText;
	TextView nextCigAtTextView;
	LinearLayout statusCountLinearView;
	RelativeLayout statusRelativeMiddleView;
	ListView statusTimesListView;
	TextView statusCurrentIntervalText;
	ScrollView  statusScrollViewNotRunning;
	RelativeLayout statusRootViewNotRunning;
	RelativeLayout statusMainLogoViewNotRunning;
	ImageView statusMainLogoImageView;
	TextView statusMainLogoTextView;
	TextView statusReadTutorialLink;
	RelativeLayout statusButtonViewNotRunning;
	ImageButton statusStartButtonOff;
	TextView statusWaitingForStartTimeText;
	TextView statusWaitingForStartTimeTimeText;
	LinearLayout statusQuestionsLinearLayout;
	CheckBox remindMeCheckBox;
	CheckBox pauseReductionCheckBox;
	TextView statusShowStartAndEndTimeTextView;
	Button startEarlyButton;
	RelativeLayout nextStartTimeView;
	CheckBox statusPauseReductionReadyCheckBox;
	ImageButton statusStartButtonReady;
	TextView statusReadyToStartText;
	TextView statusPressToBeginText;
	TextView statusReadyVerifyTimesTextView;
	ImageButton statusStartButtonOn;
	TextView statusReadyToGoText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.status);
		
        String svcName = Context.NOTIFICATION_SERVICE;  					// Setting up notification manager.
        notificationManager = (NotificationManager) getSystemService(svcName);	// Setting up notification manager.
        
		// Views must be bound here because onResume calls clearAllViews on these fields before it
		// rebinds them.
		getUIControls();
	}//end on create
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Nothing is read from the bundle; onResume rebuilds the whole screen from stored
		// preferences.
		super.onRestoreInstanceState(savedInstanceState);
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Receivers are created on the first resume after a start and unregistered in onStop, so a
		// resume after a pause, or from the start button, keeps the ones already registered.
		if (smokeTimeReceiver == null) {
			IntentFilter filterDayReady = new IntentFilter("New_Day_Ready");
		
			dayReadyReceiver = new dayReadyReceiver();
		
			registerReceiver(dayReadyReceiver, filterDayReady);
		
			IntentFilter filterWakeTimeChanged = new IntentFilter("Wake_Time_Changed");
		
			wakeTimeChangedReceiver = new wakeTimeChangedReceiver();
		
			registerReceiver(wakeTimeChangedReceiver, filterWakeTimeChanged);
		
			IntentFilter filterDayEndedEarly = new IntentFilter("Day_Ended_Early");
		
			dayEndedEarlyReceiver = new dayEndedEarlyReceiver();
		
			registerReceiver(dayEndedEarlyReceiver, filterDayEndedEarly);
		
			IntentFilter filterSmokeTime = new IntentFilter("Smoke_Time");
		
			smokeTimeReceiver = new smokeTimeReceiver();
		
			registerReceiver(smokeTimeReceiver, filterSmokeTime);
		}
        
		// Hides the state-specific views so goThroughIfStatements can reveal only the group for
		// the current state; it relies on the fields bound in onCreate.
		clearAllViews();
		
		// canceling notifications by default in case they failed to cancel anywhere else.
		notificationManager.cancel(1);
		notificationManager.cancel(3);
		
		// counter is null until a countdown has been built, hence the caught NullPointerException;
		// stopping the old countdown here keeps it from ticking against views that are about to be
		// reset.
		if (isTodayRunning) {try{ counter.cancel();} catch (NullPointerException npe) {}}
	
		getUIControls();
		
		// Loads preferences into fields and draws the screen; mySharedPreferences is first
		// assigned inside this call, so the call must come before the version check below.
		goThroughIfStatements();
		
		// first run dialog implementation
		float versionNumber = 0;
		
		try {
			// The installed versionName is parsed as a float so it can be compared with the stored
			// one, e.g. "3.2" becomes 3.2f.
			versionNumber = Float.parseFloat(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The first-run dialog appears when no version has been stored or the stored one is lower,
		// e.g. stored 3.1 and installed 3.2. Its OK button stores the installed version, which
		// stops the dialog until the version grows again. Its Cancel button closes the activity,
		// so the dialog shows again on the next resume.
		if (mySharedPreferences.getFloat("storedCurrentVersionNumber", 0) == 0 || mySharedPreferences.getFloat("storedCurrentVersionNumber", 0) < versionNumber)
			showDialog(StatusActivity.FIRST_RUN_DIALOG_MESSAGE);
			
		
		// AD 
		AdRequest request = new AdRequest();
		request.addKeyword("quit smoking");
		request.addKeyword("smoking");
		request.addKeyword("stop");
		request.addKeyword("quit");
		request.addKeyword("cigarette");
		request.addKeyword("anxiety");
		request.addKeyword("stress");
		request.addKeyword("depression");
		adView.loadAd(request);
		
	}//end onResume()
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The countdown stops while the screen is not in front; onResume recomputes the remaining
		// time from the stored alarm times and starts a fresh one.
		if (isTodayRunning) {try{ counter.cancel();} catch (NullPointerException npe) {}}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// RuntimeException is caught as well, so the receivers below are still unregistered.
		if (isTodayRunning) {try {counter.cancel();} catch (NullPointerException npe) {} catch (RuntimeException e) {}}
		
		// Pairs with the registration in onResume; each receiver is unregistered once per stop.
		unregisterReceiver(dayReadyReceiver);
		unregisterReceiver(wakeTimeChangedReceiver);
		unregisterReceiver(dayEndedEarlyReceiver);
		unregisterReceiver(smokeTimeReceiver);
		// Clearing this lets the next onResume register a fresh set of receivers.
		smokeTimeReceiver = null;
		
		
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Also reached from the exit menu item, which calls onDestroy directly before finish.
		if (isTodayRunning) {try {counter.cancel();} catch (NullPointerException npe) {} catch (RuntimeException e) {}}
	}
	
	// METHODS
	private void getUIControls() {
		// ****** TOTAL VIEW
		statusRelativeRoot = (RelativeLayout) findViewById(R.id.StatusRelativeRoot);
		statusAdviewRelativeLayout = (RelativeLayout) findViewById(R.id.statusAdviewRelativeLayout);
		// ****** ADVERTISEMENT
		adView = (AdView)findViewById(R.id.adView);
		
		// ****** RUNNING TODAY VIEW
		statusRootViewRunning = (RelativeLayout) findViewById(R.id.StatusRelativeViewRunning);
		// GradientDrawable spaces these colors evenly from top to bottom, so the five transparent
		// stops keep most of the upper area clear and the blue and cyan gather at the bottom.
		int[] colorsBackgroundRootView =  {Color.TRANSPARENT,Color.TRANSPARENT,Color.TRANSPARENT,Color.TRANSPARENT,Color.TRANSPARENT,Color.BLUE,Color.BLUE, Color.CYAN};
		GradientDrawable gdRootViewRunning = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colorsBackgroundRootView);
		statusRootViewRunning.setBackgroundDrawable(gdRootViewRunning);
		
		statusTitleLayout = (RelativeLayout) findViewById(R.id.statusTitleLayout);
		statusTodayStartText = (TextView) findViewById(R.id.statusTodayStartText);
		
		statusRelativeTopView = (RelativeLayout) findViewById(R.id.StatusRelativeRunningTop);
		statusCountLinearView = (LinearLayout) findViewById(R.id.StatusCountLinearView);
		countDownTextView = (TextView) findViewById(R.id.StatusCountdown);
		nextCigAtTextView = (TextView) findViewById(R.id.NextCigAtTextView);
		statusCurrentIntervalText = (TextView) findViewById(R.id.statusCurrentIntervalText);
		statusCigsAllowedText = (TextView) findViewById(R.id.StatusCigsAllowedText);
		statusCigsLeftText = (TextView) findViewById(R.id.StatusCigsLeftText);
		statusCigsInBankText = (TextView) findViewById(R.id.StatusCigsInBankText);	
		statusMoneySpentTodayText = (TextView) findViewById(R.id.StatusMoneySpentTodayText);
		statusRelativeMiddleView = (RelativeLayout) findViewById(R.id.StatusRelativeRunningMiddle);
		statusTimesListView = (ListView) findViewById(R.id.statusTimesListView);
		
		// Resets the label on every rebind; goThroughIfStatements changes it to "Today Ends In:"
		// when only the end-of-day entry is left.
		nextCigAtTextView.setText("Next cig in ");
		
		// BACKGROUND GRADIENTS //******************************************************************
		int[] colorsTitleView = {Color.CYAN,Color.BLUE,Color.TRANSPARENT,Color.BLUE,Color.CYAN};
		GradientDrawable gdTitleView = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colorsTitleView);
		statusTitleLayout.setBackgroundDrawable(gdTitleView);
		
		int[] colorsTopView = {Color.CYAN,Color.BLUE,Color.BLUE,Color.BLUE,Color.TRANSPARENT,Color.TRANSPARENT,Color.TRANSPARENT,Color.BLUE,Color.BLUE,Color.BLUE,Color.CYAN};
		GradientDrawable gdTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colorsTopView);
		statusRelativeTopView.setBackgroundDrawable(gdTop);
		
		int [] colorsListView = {Color.BLUE,Color.TRANSPARENT,Color.TRANSPARENT,Color.BLUE};
		int [] colorsStatusTimesListView = {Color.CYAN,Color.BLUE,Color.BLUE,Color.CYAN};
		// A horizontal gradient used as the 3-pixel divider between time rows.
		GradientDrawable gdDivider = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,colorsStatusTimesListView);
		statusTimesListView.setDivider(gdDivider);
		statusTimesListView.setDividerHeight(3);
		GradientDrawable gdListview = new GradientDrawable(GradientDrawable.Orientation.TL_BR,colorsListView);
		statusTimesListView.setBackgroundDrawable(gdListview);
		
		// ****** NOT RUNNING TODAY VIEW
		statusScrollViewNotRunning = (ScrollView) findViewById(R.id.StatusScrollViewNotRunning);
		statusRootViewNotRunning = (RelativeLayout) findViewById(R.id.StatusRootViewNotRunning);
		statusMainLogoViewNotRunning = (RelativeLayout) findViewById(R.id.StatusMainLogoViewNotRunning);
		statusMainLogoImageView = (ImageView) findViewById(R.id.StatusMainLogoImageView);
		statusMainLogoTextView = (TextView) findViewById(R.id.StatusMainLogoTextView);
		statusReadTutorialLink = (TextView) findViewById(R.id.statusReadTutorialLink);
		statusButtonViewNotRunning = (RelativeLayout) findViewById(R.id.StatusButtonViewNotRunning);
		statusStartButtonOff = (ImageButton) findViewById(R.id.StatusStartButtonOff);
		nextStartTimeView = (RelativeLayout)findViewById(R.id.NextStartTimeView);
		statusWaitingForStartTimeText = (TextView) findViewById(R.id.StatusWaitingForStartTimeText);
		statusWaitingForStartTimeTimeText = (TextView) findViewById(R.id.StatusWaitingForStartTimeTimeText);
		statusQuestionsLinearLayout = (LinearLayout) findViewById(R.id.statusQuestionsLinearLayout);
		startEarlyButton = (Button) findViewById(R.id.startEarlyButton);
		statusShowStartAndEndTimeTextView = (TextView) findViewById(R.id.StatusShowStartAndEndTimeTextView);
		remindMeCheckBox = (CheckBox) findViewById(R.id.statusRemindMeCheckBox);
		pauseReductionCheckBox = (CheckBox) findViewById(R.id.statusPauseReductionCheckBox);
		statusStartButtonReady = (ImageButton)findViewById(R.id.StatusStartButtonReady);
		statusReadyToStartText = (TextView) findViewById(R.id.StatusReadyToStartText);
		statusPressToBeginText = (TextView) findViewById(R.id.PressToBeginText);
		statusReadyVerifyTimesTextView = (TextView)findViewById(R.id.StatusReadyVerifyTimesTextView);
		statusStartButtonOn = (ImageButton)findViewById(R.id.StatusStartButtonOn);
		statusReadyToGoText = (TextView) findViewById(R.id.StatusReadyToGoText);
		statusPauseReductionReadyCheckBox = (CheckBox) findViewById(R.id.StatusPauseReductionReadyCheckBox);
		

		
	}//end getUIControls()
	
	/**
	 * Reads the stored schedule state into fields, fills the labels, builds the list of remaining
	 * smoke times from the numbered "todaysAlarm" keys, and works out how long the countdown
	 * should run. goThroughIfStatements calls it first and relies on every field it sets,
	 * including mySharedPreferences.
	 */
	private void assignVariables () {
		
		// GETTING PREFERENCES DATA
		mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		cigMoneySpentTodayText = mySharedPreferences.getString("storedCigMoneySpentToday", "0");
		timeTodayScheduleStartedLong = mySharedPreferences.getLong("storedTimeTodayScheduleStarted", 0);
		numberOfAlarmsGoneByInt = mySharedPreferences.getInt("storedNumberOfAlarmsGoneBy", 0);
		originalNumberOfAlarmsToday = mySharedPreferences.getInt("storedOriginalNumberOfAlarmsToday", 0);
		originalNumberOfCigsTodayInt = mySharedPreferences.getInt("storedCurrentCigsPerDayInt", 0);
		// The last remaining alarm is the day's end rather than a cigarette, so cigarettes left is
		// alarms left minus one, e.g. 5 alarms left gives 4 cigarettes.
		numberOfCigsLeftTodayInt = mySharedPreferences.getInt("storedNumberOfAlarmsLeftToday", 0) - 1;
		numberOfAlarmsLeftTodayInt = mySharedPreferences.getInt("storedNumberOfAlarmsLeftToday", 0);
		
		isTodayRunning = mySharedPreferences.getBoolean("storedIsTodayRunning", false);
		isButtonPressPending = mySharedPreferences.getBoolean("storedIsButtonPressPending", false);
		
		cigsInBankTodayInt = mySharedPreferences.getInt("storedCigsInBankToday", 0);
		
		isFirstRunComplete = mySharedPreferences.getBoolean("storedIsFirstRunComplete", false);
		doesAllDataExist = mySharedPreferences.getBoolean("storedDoesAllDataExist", false);
		
		wasScheduleStartedEarly = mySharedPreferences.getBoolean("storedWasScheduleStartedEarly", false);
		daysGoneBySinceStart = mySharedPreferences.getInt("storedDaysGoneBySinceStart", 0);
		
		// Needs mySharedPreferences, which is assigned above.
		cigIntervalString = getCurrentCigInterval();
		// Reads the same key as originalNumberOfCigsTodayInt but falls back to 1 instead of 0.
		currentCigsPerDay = mySharedPreferences.getInt("storedCurrentCigsPerDayInt", 1);
		
		// initializing array variables
		try {
			// The loop below writes indices 0 to alarms left minus 1, so the stored alarms left
			// must not exceed this size; a negative stored count raises NegativeArraySizeException
			// and opens the error report dialog.
			todaysAlarmsLeftLongArray = new long[originalNumberOfAlarmsToday];
		} catch(ArrayIndexOutOfBoundsException e) { e.printStackTrace(); errorType = e.toString(); showDialog(SEND_ERROR_REPORT_DIALOG);
		} catch (NegativeArraySizeException nas) { nas.printStackTrace(); errorType = nas.toString(); showDialog(SEND_ERROR_REPORT_DIALOG);}
		
		try {
			// Sized to the alarms left, so zero gives an empty times list.
			todaysAlarmsLeftStringArray = new String[numberOfAlarmsLeftTodayInt];
		} catch(ArrayIndexOutOfBoundsException e) { e.printStackTrace();errorType = e.toString(); showDialog(SEND_ERROR_REPORT_DIALOG);
		} catch(NegativeArraySizeException nas) { nas.printStackTrace(); errorType = nas.toString(); showDialog(SEND_ERROR_REPORT_DIALOG);}
		
		// Converting number values to decimal with 2 decimal places
		
		BigDecimal cigMoneySpentTodayBigDecimal = new BigDecimal(cigMoneySpentTodayText).setScale(2,BigDecimal.ROUND_HALF_UP);
		
		// Returning number values with currency symbol
		
		cigMoneySpentTodayText = NumberFormat.getCurrencyInstance().format(cigMoneySpentTodayBigDecimal);
		
		// converting the time in milliseconds when day starts to a time that is readable (i.e 12:04:13 AM)
		
		Time startTime = new Time();
		startTime.set(timeTodayScheduleStartedLong);
		
		// Twelve-hour clock with seconds and AM/PM; a stored start of 0 formats as the epoch in
		// the device's time zone.
		timeTodayScheduleStartedString = DateFormat.format("hh:mm:ss a", timeTodayScheduleStartedLong).toString();
		
		// showing the time in the top of the view "Day 1 Started at x:xx:xxx"
		
		statusTodayStartText.setText("Day " + (daysGoneBySinceStart + 1) + " Started at " + timeTodayScheduleStartedString);
		
		// populating view with cigs allowed, cigs left, banked, money spent, and current interval.
		
		statusCigsAllowedText.setText("Allowed:" + Integer.toString(originalNumberOfCigsTodayInt));
		
		statusCigsLeftText.setText("Left:" + Integer.toString(numberOfCigsLeftTodayInt));
		
		statusCigsInBankText.setText("Banked:" + Integer.toString(cigsInBankTodayInt));
		
		statusCurrentIntervalText.setText("Interval - " + cigIntervalString);
		
		statusMoneySpentTodayText.setText("Spent:" + cigMoneySpentTodayText);
		
		// The start time of each cigarette is shown in the times cig listview below the countdown in the view
		// *** THIS IS NOT THE SAME AS COUNTDOWN TO CIGS ****
		
		int cigStartDisplayNumber = (originalNumberOfCigsTodayInt - numberOfCigsLeftTodayInt) + 1;
		// Number of the first stored alarm key still ahead. For example, 11 alarms with 5 left
		// gives 6, so todaysAlarm6 to todaysAlarm10 are read, and todaysAlarm10, the highest key
		// read, becomes the end-of-day row.
		int cigPullDisplayNumber = originalNumberOfAlarmsToday - numberOfAlarmsLeftTodayInt;
		// changing the cig start number ("Cigarette 3 should be smoked at x:xx:xx")
		
		try {
		// Runs i from 1 to alarms left; list row and time i-1 are filled, and the last pass writes
		// the end-of-day row.
		for (int i = 1; i < numberOfAlarmsLeftTodayInt + 1; i = i + 1) {
			
			// THIS FILLS THE LAST ARRAY POSITION WITH THE "TODAY WILL FINISH AT x:xx:xx" STRING.
			// THIS IS THE VERY LAST VALUE THAT IS USED FOR "COUNTDOWN TIL TODAY IS OVER"
			if (i == numberOfAlarmsLeftTodayInt) {
			
				// The final pass reads the end-of-day time and labels it as the finish time.
				String toRestoreAlarmWithCountInName = "todaysAlarm" + (cigPullDisplayNumber);
				todaysAlarmsLeftLongArray[i - 1] = mySharedPreferences.getLong(toRestoreAlarmWithCountInName, 0);
				
				String alarmToSet = DateFormat.format("hh:mm:ss a",todaysAlarmsLeftLongArray[i - 1]).toString();	
				todaysAlarmsLeftStringArray [i - 1] = "Today will finish at " + alarmToSet;
				
				// With only the end entry left, the countdown runs to the end time plus 999 ms,
				// e.g. an end at 10:00:00.000 PM gives a target of 10:00:00.999 PM.
				if (numberOfAlarmsLeftTodayInt == 1)
					nextAlarmTimeForCountDown = todaysAlarmsLeftLongArray[i - 1] + 999;
				
				}
			
			// THESE SET UP THE TIMES THAT EACH CIGARETTE IN THE LISTVIEW WILL BE SMOKED.
			
			if (i < numberOfAlarmsLeftTodayInt) {	
					
			// Every pass before the last reads one cigarette time; the key number advances with i,
			// so pass i reads todaysAlarm plus (first key + i - 1).
			String toRestoreAlarmWithCountInName = "todaysAlarm" + (cigPullDisplayNumber);
			
			todaysAlarmsLeftLongArray[i - 1] = mySharedPreferences.getLong(toRestoreAlarmWithCountInName, 0);
			
			String alarmToSet = DateFormat.format("hh:mm:ss a",todaysAlarmsLeftLongArray[i - 1]).toString();	
			
			//***THIS IS THE ACTUAL COUNTDOWN TIME**********************
			if (i == 1) 
				nextAlarmTimeForCountDown = todaysAlarmsLeftLongArray[i - 1];
			//***************************************************************
			
			todaysAlarmsLeftStringArray [i - 1] = "Cigarette " + Integer.toString(cigStartDisplayNumber) + " should be smoked at " + alarmToSet;
				
			}
		// Both numbers move together so the list row, array slot and stored key stay aligned.
		cigStartDisplayNumber++;
		cigPullDisplayNumber++;
			} //end for loop
			
		} catch(ArrayIndexOutOfBoundsException e) {
			Toast.makeText(getApplicationContext(), "Whoa!", Toast.LENGTH_LONG).show(); // some error occurred
			assignVariables();
		}
		
		//START OF DYNAMIC COUNT DOWN TIMER
		dynamicCountDownTime = (nextAlarmTimeForCountDown - System.currentTimeMillis());
		
		// A pending press forces a zero length, so the countdown finishes at once and the popup
		// opens.
		if (isButtonPressPending)
			dynamicCountDownTime = 0;
		
		// A fresh adapter over the rebuilt array replaces the old one on every call.
		statusTimesListView.setAdapter(new ArrayAdapter<String> (this, R.layout.cig_times_listview_textview, todaysAlarmsLeftStringArray));
		
	}//end assignVariables()
	
	/**
	 * Reloads state through assignVariables, then decides which views to show for the current
	 * state. The states are running, setup when first run is incomplete or data is missing,
	 * waiting for the next start, ready to start, or quit. The two not-running blocks are separate
	 * ifs; when both apply, the second runs last and hides the logo views the first showed.
	 */
	private void goThroughIfStatements()  {
		assignVariables();	
		// ****** IS TODAY RUNNING ? ****** //
		
		if (isTodayRunning) {
			//CLEARING ANY OTHER TYPE OF SCHEDULED SHOWN VIEW
			statusScrollViewNotRunning.setVisibility(View.INVISIBLE);
			statusRootViewNotRunning.setVisibility(View.INVISIBLE);
			statusButtonViewNotRunning.setVisibility(View.INVISIBLE);
			statusStartButtonReady.setVisibility(View.INVISIBLE);
			statusStartButtonOff.setVisibility(View.INVISIBLE);
			statusStartButtonOn.setVisibility(View.INVISIBLE);
			statusReadyToGoText.setVisibility(View.INVISIBLE);
			startEarlyButton.setVisibility(View.INVISIBLE);
			statusShowStartAndEndTimeTextView.setVisibility(View.INVISIBLE);
			statusMainLogoViewNotRunning.setVisibility(View.INVISIBLE);
			statusMainLogoImageView.setVisibility(View.INVISIBLE);
			statusMainLogoTextView.setVisibility(View.INVISIBLE);
			statusReadTutorialLink.setVisibility(View.INVISIBLE);
			adView.setBackgroundColor(Color.BLACK);
			//****  RESTORING VIEWS FOR IF RUNNING**/
			statusRootViewRunning.setVisibility(View.VISIBLE);
			statusTitleLayout.setVisibility(View.VISIBLE);
			statusTodayStartText.setVisibility(View.VISIBLE);
			statusRelativeTopView.setVisibility(View.VISIBLE);
			statusCigsAllowedText.setVisibility(View.VISIBLE);
			statusCigsLeftText.setVisibility(View.VISIBLE);
			statusCigsInBankText.setVisibility(View.VISIBLE);
			statusMoneySpentTodayText.setVisibility(View.VISIBLE);
			statusCountLinearView.setVisibility(View.VISIBLE);
			nextCigAtTextView.setVisibility(View.VISIBLE);
			countDownTextView.setVisibility(View.VISIBLE);
			statusCurrentIntervalText.setVisibility(View.VISIBLE);
			statusTimesListView.setVisibility(View.VISIBLE);
			statusRelativeMiddleView.setVisibility(View.VISIBLE);
				
			// Only count down while alarms are left today
			if (numberOfAlarmsLeftTodayInt >= 1)
				startCountDownTimer();
			
			// Only the end-of-day entry is left, so the countdown now measures the time until the
			// day ends.
			if (numberOfAlarmsLeftTodayInt == 1) {
				startEarlyButton.setVisibility(View.INVISIBLE);
				nextCigAtTextView.setText("Today Ends In:");
			}
			
		}//END IF TODAY IS RUNNING
		
		// ********* TODAY IS NOT RUNNING or DAY HAS ENDED
		
		if (!isTodayRunning) {
			statusRootViewRunning.setVisibility(View.INVISIBLE);
			statusRelativeTopView.setVisibility(View.INVISIBLE);
			statusTimesListView.setVisibility(View.INVISIBLE);
			statusRelativeMiddleView.setVisibility(View.INVISIBLE);
			countDownTextView.setVisibility(View.INVISIBLE);
			nextCigAtTextView.setVisibility(View.INVISIBLE);
			startEarlyButton.setVisibility(View.INVISIBLE);
			statusShowStartAndEndTimeTextView.setVisibility(View.INVISIBLE);
			statusMainLogoTextView.setVisibility(View.INVISIBLE);
			statusReadTutorialLink.setVisibility(View.INVISIBLE);
			// GONE after INVISIBLE on the same button: the last call wins, so the button takes no
			// layout space.
			startEarlyButton.setVisibility(View.GONE);
			pauseReductionCheckBox.setVisibility(View.GONE);
			
			// ****  RESTORING NOT RUNNING VIEW**/
			statusRootViewNotRunning.setVisibility(View.VISIBLE);
			
			// Setup state: shows the animated logo, intro text and tutorial link; tapping the logo
			// or the link opens the website dialog.
			if(!isFirstRunComplete || !doesAllDataExist) {
				startEarlyButton.setVisibility(View.GONE);
				statusShowStartAndEndTimeTextView.setVisibility(View.INVISIBLE);
				statusStartButtonOff.setVisibility(View.INVISIBLE);
				statusWaitingForStartTimeText.setVisibility(View.INVISIBLE);
				statusWaitingForStartTimeTimeText.setVisibility(View.INVISIBLE);
				
				
				Animation mainLogoAnimation = AnimationUtils.loadAnimation(this, R.anim.main_logo_animation);
				
				statusScrollViewNotRunning.setVisibility(View.VISIBLE);
				
				int[] colors = {Color.TRANSPARENT, Color.BLUE,Color.BLUE,Color.BLUE,Color.BLUE,Color.BLUE, Color.TRANSPARENT};
				GradientDrawable gdListview = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,colors);
				statusScrollViewNotRunning.setBackgroundDrawable(gdListview);
				
				
				statusMainLogoViewNotRunning.setVisibility(View.VISIBLE);
				statusMainLogoImageView.setVisibility(View.VISIBLE);
				statusMainLogoImageView.setOnClickListener(mainLogoClickListener);
				statusMainLogoImageView.setAnimation(mainLogoAnimation);
				statusMainLogoImageView.startAnimation(mainLogoAnimation);
				
				statusMainLogoTextView.setVisibility(View.VISIBLE);
				statusMainLogoTextView.setText(getString(R.string.statusMainLogoText));
				statusMainLogoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				
				 
				statusReadTutorialLink.setVisibility(View.VISIBLE);
				try {
					// The notice text is followed by the installed versionName.
					statusReadTutorialLink.setText(getString(R.string.statusReadTutorialLinkText) + "\n\n" + "\u00a9 2011 Example Studio" + "\nAll Rights Reserved\n Version " + this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				statusReadTutorialLink.setOnClickListener(statusReadTutorialLinkListener);
				
				GradientDrawable gdAdMob = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors);
				adView.setBackgroundDrawable(gdAdMob);
						
			}//end if first run or data dne
			
			// Schedule has been started before and all setup data exists: show the next schedule
			// with the reminder and pause options, then switch below between waiting and ready.
			if (mySharedPreferences.getBoolean("storedSmokerReducerStarted", false) && doesAllDataExist) {
				startEarlyButton.setVisibility(View.INVISIBLE);
				statusShowStartAndEndTimeTextView.setVisibility(View.INVISIBLE);
				statusStartButtonOff.setVisibility(View.INVISIBLE);
				statusMainLogoViewNotRunning.setVisibility(View.INVISIBLE);
				statusMainLogoImageView.setVisibility(View.INVISIBLE);
				statusMainLogoTextView.setVisibility(View.INVISIBLE);
				statusReadTutorialLink.setVisibility(View.INVISIBLE);
				
				int[] colors = {Color.TRANSPARENT,Color.RED,Color.RED,Color.RED,Color.RED,Color.RED,Color.TRANSPARENT};
				
				GradientDrawable gdAdMob = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,colors);
				adView.setBackgroundDrawable(gdAdMob);
				
				GradientDrawable gdListview = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,colors);
				
				statusScrollViewNotRunning.setVisibility(View.VISIBLE);
				statusScrollViewNotRunning.setBackgroundDrawable(gdListview);
				
				statusButtonViewNotRunning.setVisibility(View.VISIBLE);
				statusQuestionsLinearLayout.setVisibility(View.VISIBLE);
				statusShowStartAndEndTimeTextView.setVisibility(View.VISIBLE);
				

					// 1200000 ms is 20 minutes, the lead time before the stored wake time at which
					// the day can be started. Only the weekday abbreviation is compared with
					// today's, and a match is shown as "Today at".
					String tomorrowWakeTimeString = DateFormat.format("E hh:mm a", mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0) - 1200000).toString();
					if (DateFormat.format("E",mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0) - 1200000).toString().matches(DateFormat.format("E", System.currentTimeMillis()).toString()) )
						tomorrowWakeTimeString = "Today at " + DateFormat.format("hh:mm a", mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0) - 1200000).toString();
					
					// The trailing space in the pattern stays in the text unless the "Today at"
					// form replaces it.
					String tomorrowSleepTimeString = DateFormat.format("E hh:mm a ", mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0)).toString();
					if (DateFormat.format("E",mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0)).toString().matches(DateFormat.format("E", System.currentTimeMillis()).toString())) 
						tomorrowSleepTimeString = "Today at " + DateFormat.format("hh:mm a", mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0)).toString();
					
					// In the waiting branch this text is set again; in the ready branch the view
					// is hidden.
					statusShowStartAndEndTimeTextView.setText("Next Shedule\nBegins : " + tomorrowWakeTimeString + "\nEnds : " + tomorrowSleepTimeString);
					// 10800000 ms is 3 hours: the start-early button appears once the stored wake
					// time is less than that away, e.g. at 4:30 AM for a 7:00 AM wake.
					if ((mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0) - System.currentTimeMillis()) < 10800000)
					startEarlyButton.setVisibility(View.VISIBLE);
					remindMeCheckBox.setVisibility(View.VISIBLE);
					if (mySharedPreferences.getBoolean("storedRemindMeTomorrow", false)) {
						remindMeCheckBox.setChecked(true);
					}
						else {
							remindMeCheckBox.setChecked(false);
						}
						
					// Checking schedules the wake-up reminder; unchecking only asks for
					// confirmation, and the stored flag and alarm are cleared by that dialog's OK
					// button.
					remindMeCheckBox.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
					        if(((CheckBox)v).isChecked()) {
					        
					        SharedPreferences.Editor editor = mySharedPreferences.edit();
					        editor.putBoolean("storedRemindMeTomorrow", true);
					        editor.commit();
					        
					        // For example, a stored wake time of 7:00:30 AM gives a reminder at
					        // 6:40:00 AM once the seconds are cleared.
					        long tomorrowReadyTimeLong = mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0) - 1200000; // 20 minutes before wake time
					        
					        Calendar squashTheSeconds = Calendar.getInstance();
							squashTheSeconds.setTimeInMillis(tomorrowReadyTimeLong);
							squashTheSeconds.set(Calendar.SECOND, 0);
							
							tomorrowReadyTimeLong = squashTheSeconds.getTimeInMillis();
					        
					        // The action, request code 0 and flags must match the intent in the
					        // remove-reminder dialog, so that its cancel finds this same
					        // PendingIntent.
					        Intent startWakeupReminderClass = new Intent("com.fenvebex.smokerreducer.ACTION_SET_WAKEUP");
				    		
				    		AlarmManager wakeupAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				    		
				    		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, startWakeupReminderClass, PendingIntent.FLAG_ONE_SHOT);
				    		
				    		// RTC_WAKEUP fires at that wall-clock time even with the device
				    		// asleep; FLAG_ONE_SHOT lets the PendingIntent be sent only once.
				    		wakeupAlarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowReadyTimeLong, pi);

				    		Toast.makeText(StatusActivity.this, getString(R.string.statusWakeupReminderSelected), Toast.LENGTH_SHORT).show();
				    		
					        }
					        else {

					            showDialog(REMOVE_MORNING_REMINDER_MESSAGE); // Showing dialog asking if you are sure.
					            
					        }
					    }
					});

					// The pause option appears only once storedDaysGoneBySinceStart reaches 2,
					// i.e. from the screen's "Day 3" onward.
					if (mySharedPreferences.getInt("storedDaysGoneBySinceStart", 0) > 1 ) {
						pauseReductionCheckBox.setVisibility(View.VISIBLE);
						if (mySharedPreferences.getBoolean("storedPauseReduction", false)) {
							pauseReductionCheckBox.setChecked(true);
						}
						else {pauseReductionCheckBox.setChecked(false);}
						// The preference is written at once; the dialog only explains the choice.
						pauseReductionCheckBox.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if(((CheckBox)v).isChecked()) {
									SharedPreferences.Editor editor = mySharedPreferences.edit();
									editor.putBoolean("storedPauseReduction", true);
									editor.commit();
								showDialog(PAUSE_REDUCTION_ON_DIALOG);
								}
								else {
									SharedPreferences.Editor editor = mySharedPreferences.edit();
									editor.putBoolean("storedPauseReduction", false);
									editor.commit();
								showDialog(PAUSE_REDUCTION_OFF_DIALOG);
								}
							}
						});
					}//end if second day pause reduction option
					else { pauseReductionCheckBox.setVisibility(View.GONE);}
										
					// Stored as text and parsed here; "0" is used when a value is absent.
					int wakeHour = Integer.parseInt(mySharedPreferences.getString("storedWakeHourText", "0"));
					int wakeMinute = Integer.parseInt(mySharedPreferences.getString("storedWakeMinuteText", "0"));
					int sleepHour = Integer.parseInt(mySharedPreferences.getString("storedSleepHourText", "0"));
					int sleepMinute = Integer.parseInt(mySharedPreferences.getString("storedSleepMinuteText", "0"));
					
					Calendar wakeTimeTodayCalendar = Calendar.getInstance();
					// Today's date at the stored wake hour and minute, keeping the current
					// seconds.
					wakeTimeTodayCalendar.set(wakeTimeTodayCalendar.get(Calendar.YEAR), wakeTimeTodayCalendar.get(Calendar.MONTH), wakeTimeTodayCalendar.get(Calendar.DATE), wakeHour, wakeMinute);
					Long todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
					Long tomorrowWakeTimeLong = mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0);
					
					// Without a stored next wake time, the displayed start falls back to 15
					// minutes (900000 ms) before today's wake time; otherwise it is 20 minutes
					// before the stored one.
					Date tomorrowWakeTimeDate = new Date(todayWakeTimeLong - 900000);
					
					if (tomorrowWakeTimeLong != 0)
						tomorrowWakeTimeDate = new Date(tomorrowWakeTimeLong - 1200000);
					
					SimpleDateFormat dfDateDisplayFormatter = new SimpleDateFormat("MM-dd-yy");
					SimpleDateFormat dfTimeDisplayFormatter = new SimpleDateFormat("hh:mm a");
							
					// Time is subtracted by 20 minutes to handle the 20 minute early alarm
					String dateToDisplay = dfDateDisplayFormatter.format(tomorrowWakeTimeDate); 
					String timeToDisplay = dfTimeDisplayFormatter.format(tomorrowWakeTimeDate);
			
					long oneWholeDay = 0;
					
					if (sleepHour < wakeHour){
						oneWholeDay = 86400000;
					}
					
					Calendar sleepTimeTodayCalendar = Calendar.getInstance();
					sleepTimeTodayCalendar.set(sleepTimeTodayCalendar.get(Calendar.YEAR),sleepTimeTodayCalendar.get(Calendar.MONTH), sleepTimeTodayCalendar.get(Calendar.DATE), sleepHour, sleepMinute);
					Long sleepTimeInMillisLong = sleepTimeTodayCalendar.getTimeInMillis();
					
					sleepTimeInMillisLong = sleepTimeInMillisLong + oneWholeDay;
					
					// Clears the seconds so the ready check below compares whole minutes.
					Calendar squashTheSeconds = Calendar.getInstance(); // Resetting seconds to zero
					squashTheSeconds.setTimeInMillis(tomorrowWakeTimeLong);
					squashTheSeconds.set(Calendar.SECOND, 0);
					
					tomorrowWakeTimeLong = squashTheSeconds.getTimeInMillis();
					

					// Ready from 20 minutes before the stored wake time, e.g. a 7:00 AM wake is
					// ready from 6:40 AM. With no stored wake time (0), the threshold lies before
					// the epoch, so the ready branch is taken.
					if ( System.currentTimeMillis() >= (tomorrowWakeTimeLong-1200000)  ) { // 20 minutes before time ready to start
				
						Animation startButtonPulse = AnimationUtils.loadAnimation(this, R.anim.ready_button_pulse);
						
						startEarlyButton.setVisibility(View.INVISIBLE);
						statusShowStartAndEndTimeTextView.setVisibility(View.INVISIBLE);
						statusStartButtonOff.setVisibility(View.INVISIBLE);
						nextStartTimeView.setVisibility(View.INVISIBLE);
						statusWaitingForStartTimeText.setVisibility(View.INVISIBLE);
						statusQuestionsLinearLayout.setVisibility(View.GONE);
						remindMeCheckBox.setVisibility(View.INVISIBLE);
						pauseReductionCheckBox.setVisibility(View.INVISIBLE);
						
						int[] readyColors = {Color.TRANSPARENT,Color.GREEN,Color.GREEN,Color.GREEN,Color.GREEN,Color.GREEN,Color.TRANSPARENT};
						GradientDrawable gdReadyAdMob = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,readyColors);
						adView.setBackgroundDrawable(gdReadyAdMob);
						
						GradientDrawable gdReadyListview = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,readyColors);
						statusScrollViewNotRunning.setBackgroundDrawable(gdReadyListview);
						
						statusReadyToStartText.setVisibility(View.VISIBLE);
						statusPressToBeginText.setVisibility(View.VISIBLE);
						statusReadyVerifyTimesTextView.setVisibility(View.VISIBLE);
						
						// Drops one leading zero for display, e.g. "09:30 PM" becomes "9:30 PM";
						// the "DEFAULT" fallback is shown unchanged.
						String sleepHourTextToShow = mySharedPreferences.getString("storedSleepTimeText", "DEFAULT");
						if (sleepHourTextToShow.startsWith("0")) sleepHourTextToShow = sleepHourTextToShow.substring(1);
						statusReadyVerifyTimesTextView.setText("Verify Sleep Hour Before Starting: \nSleep Hour: " + sleepHourTextToShow);
						
						// The same pause option as in the waiting view, mirrored onto the ready
						// view's checkbox.
						if (mySharedPreferences.getInt("storedDaysGoneBySinceStart", 0) > 1 ) {
							statusPauseReductionReadyCheckBox.setVisibility(View.VISIBLE);
							if (mySharedPreferences.getBoolean("storedPauseReduction", false)) {
								statusPauseReductionReadyCheckBox.setChecked(true);
							}
							else {statusPauseReductionReadyCheckBox.setChecked(false);}
							statusPauseReductionReadyCheckBox.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if(((CheckBox)v).isChecked()) {
										SharedPreferences.Editor editor = mySharedPreferences.edit();
										editor.putBoolean("storedPauseReduction", true);
										editor.commit();
									showDialog(PAUSE_REDUCTION_ON_DIALOG);
									}
									else {
										SharedPreferences.Editor editor = mySharedPreferences.edit();
										editor.putBoolean("storedPauseReduction", false);
										editor.commit();
									showDialog(PAUSE_REDUCTION_OFF_DIALOG);
									}
								}
							});
							
						}
						
						statusStartButtonReady.setVisibility(View.VISIBLE);
						statusStartButtonReady.setAnimation(startButtonPulse);
						statusStartButtonReady.startAnimation(startButtonPulse);
						// A tap starts the day, or first asks how to handle a late start.
						statusStartButtonReady.setOnClickListener(statusStartButtonReadyListener);
						
						}
						else {
							// Waiting state: the greyed start button only opens the website
							// dialog.
							statusStartButtonOff.setVisibility(View.VISIBLE);
							statusStartButtonOff.setOnClickListener(mainLogoClickListener);
							statusStartButtonReady.setVisibility(View.INVISIBLE);
							startEarlyButton.setVisibility(View.GONE);
							nextStartTimeView.setVisibility(View.VISIBLE);
							statusWaitingForStartTimeText.setVisibility(View.VISIBLE);
							statusWaitingForStartTimeTimeText.setVisibility(View.VISIBLE);
							statusWaitingForStartTimeTimeText.setText(" " + timeToDisplay + " on " + dateToDisplay);
							
							// Replaces the date with "today" when the stored wake time falls on
							// the current weekday.
							if (DateFormat.format("E",System.currentTimeMillis()).toString().matches(DateFormat.format("E", mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0)).toString()) ) 
								statusWaitingForStartTimeTimeText.setText(" " + timeToDisplay + " today");
							
							statusShowStartAndEndTimeTextView.setVisibility(View.VISIBLE);
							
							// A stored sleep time earlier than the wake time is shown one day
							// later, e.g. wake Tue 7:00 AM with sleep Tue 1:00 AM displays as Wed
							// 1:00 AM.
							if (mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0) > mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0)) {
								tomorrowSleepTimeString = DateFormat.format("E hh:mm a ", mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0) + 86400000).toString();
							}
							
							statusShowStartAndEndTimeTextView.setText("Next Schedule\nBegins : " + tomorrowWakeTimeString + "\nEnds    : " + tomorrowSleepTimeString);
							if ((mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0) - System.currentTimeMillis()) < 10800000)
							startEarlyButton.setVisibility(View.VISIBLE);
							startEarlyButton.setOnClickListener(startEarlyButtonListener);
							
						}
						// The quit flag overrides the views chosen above: the state views are
						// hidden and the logo is shown with the quit message in red. It is checked
						// only within the started-and-data-exists block.
						if (mySharedPreferences.getBoolean("storedQuitSmoking", false)) {
							clearAllViews();
							statusRootViewNotRunning.setVisibility(View.VISIBLE);
							Animation mainLogoAnimation = AnimationUtils.loadAnimation(this, R.anim.main_logo_animation);
							statusScrollViewNotRunning.setVisibility(View.VISIBLE);
							statusScrollViewNotRunning.setBackgroundColor(Color.rgb(255, 255, 255));
						
							statusMainLogoViewNotRunning.setVisibility(View.VISIBLE);
							statusMainLogoImageView.setVisibility(View.VISIBLE);
							statusMainLogoImageView.setAnimation(mainLogoAnimation);
							statusMainLogoImageView.startAnimation(mainLogoAnimation);
						
							statusMainLogoTextView.setVisibility(View.VISIBLE);
							statusMainLogoTextView.setTextColor(Color.RED);
							statusMainLogoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
							statusMainLogoTextView.setText(getString(R.string.statusYouQuitSmokingText));
						}
			}
			
			
		}				
	}//end goThroughIfStatements()
	
	// ButtonListeners
	
	View.OnClickListener statusReadTutorialLinkListener = new View.OnClickListener () {

		// Tapping the tutorial link offers to open the how-it-works web page.
		public void onClick(View view) {
			StatusActivity.this.showDialog(StatusActivity.GO_TO_WEBSITE_DIALOG);
			
			
		}
		
	};
	
	View.OnClickListener mainLogoClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			StatusActivity.this.showDialog(StatusActivity.GO_TO_WEBSITE_DIALOG);
			
		}
		
	};
	
	View.OnClickListener startEarlyButtonListener = new View.OnClickListener() {

		public void onClick(View view) {
			
	    	// Opens the separate start-early window; this screen redraws in onResume when it
	    	// returns to the front.
	    	Intent intent = new Intent(StatusActivity.this, PopupWindowStartEarly.class);
	        StatusActivity.this.startActivity(intent);
			
		}
		
	};
		
	
	 View.OnClickListener statusStartButtonReadyListener =  new View.OnClickListener(){
	// A late start goes through a dialog that records how the day began before starting
	// ServiceSetAlarms. Otherwise the service starts now and the ready prompt is cleared, with the
	// click listener removed so a second tap cannot start it again.
	public void onClick(View view) {
			
			if (checkStartTime())
				StatusActivity.this.showDialog(START_TIME_LATE_DIALOG_MESSAGE);
				else {
			Intent intent = new Intent(StatusActivity.this, ServiceSetAlarms.class);	
			startService(intent);
				
			statusStartButtonReady.clearAnimation();
			statusStartButtonReady.setOnClickListener(null);
			statusMainLogoImageView.clearAnimation();
			
			statusReadyToStartText.setVisibility(View.GONE);
			statusPressToBeginText.setVisibility(View.GONE);
			statusReadyVerifyTimesTextView.setVisibility(View.GONE);
			statusPauseReductionReadyCheckBox.setVisibility(View.GONE);
			} //end else
							
			}

// Works out the wake time of the schedule day that now belongs to, then reports late when more
// than 20 minutes have passed since it. The cases test whether the current, wake and sleep hours
// fall before or after noon and whether sleep falls past midnight. A schedule day that started
// yesterday or starts tomorrow is shifted by 86400000 ms. The ifs all run in order, so a later
// match overrides an earlier one.
private boolean checkStartTime() {
		boolean startingScheduleLate = false;
	
	int wakeHourInt = Integer.parseInt(mySharedPreferences.getString("storedWakeHourText", "0"));
	int wakeMinuteInt = Integer.parseInt(mySharedPreferences.getString("storedWakeMinuteText", "0"));
	int sleepHourInt = Integer.parseInt(mySharedPreferences.getString("storedSleepHourText", "0"));		
	Calendar currentHourCalendar = Calendar.getInstance();
	// Rebuilt from its own fields, so currentHour is the current hour of day from 0 to 23.
	currentHourCalendar.set(currentHourCalendar.get(Calendar.YEAR),currentHourCalendar.get(Calendar.MONTH), currentHourCalendar.get(Calendar.DATE), currentHourCalendar.get(Calendar.HOUR_OF_DAY), currentHourCalendar.get(Calendar.MINUTE));
	int currentHour = currentHourCalendar.get(Calendar.HOUR_OF_DAY);
			
	
			// Today at the wake hour and minute; this is the result when no case below shifts it.
			Calendar wakeTimeCalendar = Calendar.getInstance();
			wakeTimeCalendar.set(wakeTimeCalendar.get(Calendar.YEAR),wakeTimeCalendar.get(Calendar.MONTH), wakeTimeCalendar.get(Calendar.DATE), wakeHourInt, wakeMinuteInt);
			Long wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
		
		if (((currentHour >= 12) && (wakeHourInt <= 12) && (sleepHourInt <= 12)) && (wakeHourInt > sleepHourInt))
				// current = pm	wake = am   sleep = am	
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
		
		// For example, wake 14, sleep 2 and 3 PM now: the wake time stays today's 14:00.
		if (((currentHour >= 12) && (wakeHourInt >= 12) && (sleepHourInt < 12)) && (wakeHourInt > sleepHourInt)) 
			// current= pm wake = pm sleep= am
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
		
		if (((currentHour < 12) && (wakeHourInt >= 12) && (sleepHourInt < 12)) && (wakeHourInt > sleepHourInt)) {
			// current = am wake = pm sleep = am
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
			if (((currentHour < 12) && (currentHour < sleepHourInt))) 
				wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis() - 86400000;		// early morning	
		}
		
		// For example, wake 7, sleep 1 and 12:30 AM now: current hour 0 is before sleep, so the
		// wake time is yesterday's 7:00 and the day counts as started long ago.
		if (((currentHour < 12) && (wakeHourInt <= 12) && (sleepHourInt <= 12)) && (wakeHourInt > sleepHourInt))
			if (currentHour < sleepHourInt) 
				wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis() - 86400000;		// early morning
												
		if (((currentHour < 12) && (wakeHourInt < 12) && (sleepHourInt < 12)) && (wakeHourInt > sleepHourInt))
			if (currentHour >= sleepHourInt) 
				wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
			
		
			// For example, wake 8, sleep 22 and 11 PM now: the day is over, so the wake time moves
			// to tomorrow's 8:00 and the start is not late.
			if (((currentHour >= 12) && (wakeHourInt < 12) && (sleepHourInt >= 12)) && (wakeHourInt < sleepHourInt)) {
				// current = pm wake = am sleep = pm
				wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
				if (currentHour >= sleepHourInt) 
					wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis() + 86400000;	// next morning
			}
		
		
		if (((currentHour < 12) && (wakeHourInt < 12) && (sleepHourInt >= 12)) && (wakeHourInt < sleepHourInt))
			if (currentHour < wakeHourInt) 
				wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
								
		
		
		if (((currentHour < 12) && (wakeHourInt < 12) && (sleepHourInt >= 12)) && (wakeHourInt < sleepHourInt))
			if (currentHour >= wakeHourInt) 
				wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
										
				
		// For example, wake 18, sleep 14 and 9 AM now: the wake time becomes yesterday's 18:00.
		if (((currentHour < 12) &&(wakeHourInt >= 12) && (sleepHourInt >= 12)) && (wakeHourInt > sleepHourInt)) 
			// current = am wake = pm sleep = pm
			wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis()- 86400000;
		
		
		if (((currentHour >= 12) && (wakeHourInt >= 12) && (sleepHourInt >= 12)) && (wakeHourInt > sleepHourInt))
			if (currentHour < wakeHourInt) {
				wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
				if (currentHour >= wakeHourInt) 
					wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
				if (currentHour < sleepHourInt) 
					wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis() - 86400000;
			}
						
		
		if (((currentHour >= 12) && (wakeHourInt >= 12) && (sleepHourInt >= 12)) && (wakeHourInt > sleepHourInt))
				if (currentHour >= wakeHourInt) 
					wakeTimeInMillisLong = wakeTimeCalendar.getTimeInMillis();
								
					
		// 1200000 ms is a 20-minute grace, e.g. a 7:00 AM wake and a press at 7:25 AM returns
		// true.
		if ((System.currentTimeMillis() > wakeTimeInMillisLong+1200000)) 
				startingScheduleLate = true;
		
		return startingScheduleLate;
		
	}//end checkStartTime

};

View.OnClickListener statusStartButtonOnListener = new View.OnClickListener(){

	// Clears notification 1 and reruns onResume, which redraws the screen from preferences.
	public void onClick(View v) {
		
		notificationManager.cancel(1);
		
		onResume();
		
	}
	
};
	

// Special Functions Section

public class dayReadyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Overlays the ready-to-go button on whatever view is showing; its tap redraws the screen.
		statusStartButtonOn.setVisibility(View.VISIBLE);
		statusReadyToGoText.setVisibility(View.VISIBLE);
		statusStartButtonOn.setOnClickListener(statusStartButtonOnListener);
		
		
		
	}
	
}

public class wakeTimeChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		 // Rebinds views and redraws; goThroughIfStatements also calls assignVariables itself.
		 getUIControls();
		
			assignVariables();
	
			goThroughIfStatements();
		
	}
	
}

public class dayEndedEarlyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		 // The same full redraw after the day is ended before its scheduled end.
		 getUIControls();
		
			assignVariables();
	
			goThroughIfStatements();
		
	}
	
}

public class smokeTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
				
		// Only the field changes; the MyCount already running keeps the duration it was built
		// with.
		dynamicCountDownTime = 0;
		
	}
	
}
	
//START OF SPECIAL FUNCTIONS SECTION
// 1. MyCount COUNTDOWN CLASS **** //

public class MyCount extends CountDownTimer{
	
	/**
	 * countDownInterval is the tick period in ms; startCountDownTimer passes 1000.
	 */
	public MyCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);	
	}

	@Override
	public void onFinish() {
		
		// counter is normally this same instance, so this stops any further ticks.
		counter.cancel();
		  
		nextCigAtTextView.setVisibility(View.INVISIBLE);
		countDownTextView.setVisibility(View.INVISIBLE);
		
		Intent intentPopup = new Intent(StatusActivity.this, PopupWindow.class);
		
		// With FLAG_ACTIVITY_CLEAR_TOP, if PopupWindow is already in the task, the activities
		// above it are closed instead of another copy being stacked.
		intentPopup.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		StatusActivity.this.startActivity(intentPopup);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		
		// Whole seconds split into hours, minutes and seconds. For example, 3725400 ms gives 3725
		// s, then 1 h, 2 min and 5 s, shown as "01:02:05"; each part under 10 gets a leading zero.
		int timeInSeconds = (int) (millisUntilFinished / 1000);
		int hours = timeInSeconds / 3600;
		timeInSeconds = timeInSeconds - (hours * 3600);
		int minutes = timeInSeconds / 60;
		timeInSeconds = timeInSeconds - (minutes * 60);
		int seconds = timeInSeconds;
		
		countDownTextView.setText((hours < 10 ? "0"+hours: hours) + ":" + (minutes < 10 ? "0"+minutes: minutes) + ":" + (seconds < 10 ? "0"+seconds: seconds));
	}
		 
    }//END OF MyCount Class

/**
 * Replaces any running countdown with a new one of dynamicCountDownTime ms ticking every second;
 * counter is null on the first call, hence the caught NullPointerException.
 */
private void startCountDownTimer() {
	
	try {
		counter.cancel();
	} catch (NullPointerException npe) {}
	
	  counter = new MyCount(dynamicCountDownTime, 1000);
	    counter.start();
}

protected void clearAllViews() {
	
	// Animations are cleared first, so the logo and the pulsing ready button stop as well as hide.
	statusStartButtonReady.clearAnimation();
	statusMainLogoImageView.clearAnimation();
	statusRootViewRunning.setVisibility(View.INVISIBLE);
	statusRelativeTopView.setVisibility(View.INVISIBLE);
	statusCountLinearView.setVisibility(View.INVISIBLE);
	statusRelativeTopView.setVisibility(View.INVISIBLE);
	statusCigsAllowedText.setVisibility(View.INVISIBLE);
	statusCigsLeftText.setVisibility(View.INVISIBLE);
	statusCigsInBankText.setVisibility(View.INVISIBLE);
	statusMoneySpentTodayText.setVisibility(View.INVISIBLE);
	statusCountLinearView.setVisibility(View.INVISIBLE);
	statusTimesListView.setVisibility(View.INVISIBLE);
	statusRelativeMiddleView.setVisibility(View.INVISIBLE);
	nextCigAtTextView.setVisibility(View.INVISIBLE);
	countDownTextView.setVisibility(View.INVISIBLE);
	statusCurrentIntervalText.setVisibility(View.INVISIBLE);
	statusScrollViewNotRunning.setVisibility(View.INVISIBLE);
	statusRootViewNotRunning.setVisibility(View.INVISIBLE);
	statusButtonViewNotRunning.setVisibility(View.INVISIBLE);
	statusMainLogoViewNotRunning.setVisibility(View.INVISIBLE);
	statusStartButtonOff.setVisibility(View.INVISIBLE);
	statusWaitingForStartTimeText.setVisibility(View.INVISIBLE);
	statusWaitingForStartTimeTimeText.setVisibility(View.INVISIBLE);
	statusQuestionsLinearLayout.setVisibility(View.INVISIBLE);
	statusShowStartAndEndTimeTextView.setVisibility(View.INVISIBLE);
	startEarlyButton.setVisibility(View.GONE);
	remindMeCheckBox.setVisibility(View.INVISIBLE);
	pauseReductionCheckBox.setVisibility(View.INVISIBLE);
	nextStartTimeView.setVisibility(View.INVISIBLE);
	statusStartButtonReady.setVisibility(View.INVISIBLE);
	statusReadyToStartText.setVisibility(View.INVISIBLE);
	statusPressToBeginText.setVisibility(View.INVISIBLE);
	statusReadyVerifyTimesTextView.setVisibility(View.INVISIBLE);
	statusPauseReductionReadyCheckBox.setVisibility(View.INVISIBLE);
	statusStartButtonOn.setVisibility(View.INVISIBLE);
	statusReadyToGoText.setVisibility(View.INVISIBLE);
	statusMainLogoTextView.setVisibility(View.INVISIBLE);
	statusMainLogoImageView.setVisibility(View.INVISIBLE);
	statusReadTutorialLink.setVisibility(View.INVISIBLE);
	
	
	
}

/**
 * Returns the stored new interval in ms formatted as HH:MM:SS, e.g. 5400000 gives "01:30:00". When
 * no new interval is stored (0), it returns the initial average text, or "" if that is missing
 * too.
 */
private String getCurrentCigInterval() {
	String curentIntervalString;
	
	if (mySharedPreferences.getLong("storedNewCigIntervalLong", 0) != 0) {
			
			Long newCigIntervalLong = mySharedPreferences.getLong("storedNewCigIntervalLong", 0);
			
			// convert milliseconds to second, then hours and minutes.
			int timeInSeconds = (int) (newCigIntervalLong / 1000);
			int hours = timeInSeconds / 3600;
			timeInSeconds = timeInSeconds - (hours * 3600);
			int minutes = timeInSeconds / 60;
			timeInSeconds = timeInSeconds - (minutes * 60);
			int seconds = timeInSeconds;
			
			curentIntervalString =  (hours < 10 ? "0"+ hours: hours) + ":" + (minutes < 10 ? "0" + minutes: minutes) + ":" + (seconds < 10 ? "0" + seconds: seconds);
			}
			
	else { curentIntervalString = mySharedPreferences.getString("storedInitialAverageTimeBetweenCigsText", "");
	}
	
				
	return curentIntervalString;
	
}

// OPTIONS MENU SETTINGS
@Override
public boolean onCreateOptionsMenu(Menu menu) {

	// The third argument sets the display order, so End Today (3) comes before Exit (4) even
	// though it is added later; the second argument is the id matched in onOptionsItemSelected.
	menu.add(0, ECIG_COUPONS, 0, R.string.ecigCoupons).setIcon(R.drawable.ic_menu_coupons);
	menu.add(0, EMAIL_DEVELOPER, 1, R.string.emailDeveloper).setIcon(R.drawable.ic_menu_send);
	menu.add(0, SMOKE_BANKED_CIG, 2, R.string.smokeCigInBank).setIcon(R.drawable.ic_menu_smokebank);
	menu.add(0, EXIT_APP, 4, R.string.exitApplication).setIcon(R.drawable.ic_menu_close_clear_cancel);
	menu.add(0, END_TODAY_NOW, 3, R.string.endTodayNow).setIcon(R.drawable.ic_menu_stop);

	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	super.onOptionsItemSelected(item);
	boolean result = true;
	
	switch (item.getItemId()) {
		case ECIG_COUPONS: {
			// Returns at once; the other cases break to the shared return at the end.
			StatusActivity.this.showDialog(StatusActivity.ECIG_DIALOG);
			
			return result;
		}
	
	case EMAIL_DEVELOPER: {
		Intent i = new Intent(Intent.ACTION_SEND);
		// The chooser lists the apps that accept ACTION_SEND with this type.
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@app-guide.example" });
		i.putExtra(Intent.EXTRA_SUBJECT, "Smoker Reducer Premium Comment");
		startActivity(Intent.createChooser(i, "Send mail..."));
		
		result = true;
		break;
		}
		
	case SMOKE_BANKED_CIG: {
		showDialog(CONFIRM_BANK_SMOKE_DIALOG);
		
		result = true;
		break;
		}
		
	case END_TODAY_NOW: {
		showDialog(CONFIRM_END_TODAY_NOW_DIALOG);
		
		result = true;
		break;
		}
		
	case EXIT_APP: {
		this.onDestroy();
		StatusActivity.this.finish();	
		
		result = true;
		break;
		}
	default:
		result = super.onOptionsItemSelected(item);
		break;
	}
	return result;
}

/**
 * Records smoking one banked cigarette: adds one cigarette's price to today's spending and to the
 * running total, takes one from the bank, commits, and redraws. The only caller, the bank dialog,
 * first checks that the bank holds more than zero.
 */
private void smokeFromBank() {
	Context context = getApplicationContext();
	CharSequence text = "Smoked Cigarette from Bank!";
	int duration = Toast.LENGTH_SHORT;

	Toast toast = Toast.makeText(context, text, duration);
	toast.show();
	
	SharedPreferences.Editor editor = mySharedPreferences.edit();
	
	// The pack price comes through getCurrentPricePerPack, which prefers the changed price when
	// storedPackPriceChanged is set.
	String pricePerPackWithoutCurrencySymbolText = getCurrentPricePerPack();
	String cigsPerPackText = mySharedPreferences.getString("storedCigsPerPackText", "20");
	String cigMoneyAlreadySpentToday = mySharedPreferences.getString("storedCigMoneySpentToday", "0");
	String	 totalMoneySpentOnCigsRunningText = mySharedPreferences.getString("storedTotalMoneySpentOnCigsRunningText", "0");
	
	// Amounts are kept as decimal strings; empty or non-numeric text makes valueOf throw
	// NumberFormatException.
	Double pricePerPackDouble = Double.valueOf(pricePerPackWithoutCurrencySymbolText);
	Double cigsPerPackDouble = Double.valueOf(cigsPerPackText);
	Double cigMoneyAlreadySpentTodayDouble = Double.valueOf(cigMoneyAlreadySpentToday);
	
	BigDecimal pricePerPackBigDecimal = BigDecimal.valueOf(pricePerPackDouble);
	BigDecimal cigsPerPackBigDecimal = BigDecimal.valueOf(cigsPerPackDouble);
	BigDecimal cigMoneyAlreadySpentTodayBigDecimal = BigDecimal.valueOf(cigMoneyAlreadySpentTodayDouble);
	BigDecimal totalMoneySpentOnCigsRunningBigDecimal = new BigDecimal (totalMoneySpentOnCigsRunningText);
	
	// Per-cigarette price to three places, rounded half up. For example, 7.50 a pack and 20 to a
	// pack gives 0.375, and with 1.125 already spent today the new total is 1.500.
	BigDecimal pricePerCigBigDecimal = pricePerPackBigDecimal.divide(cigsPerPackBigDecimal, 3 , RoundingMode.HALF_UP); // 3 digits for division w/rounding
	BigDecimal newCigMoneySpentTodayBigDecimal = cigMoneyAlreadySpentTodayBigDecimal.add(pricePerCigBigDecimal);
	totalMoneySpentOnCigsRunningText = (pricePerCigBigDecimal.add(totalMoneySpentOnCigsRunningBigDecimal)).toString();
	String newCigMoneySpentTodayString = newCigMoneySpentTodayBigDecimal.toString();
	
	int cigsInBank = mySharedPreferences.getInt("storedCigsInBankToday", 0);
	cigsInBank = cigsInBank - 1;
	
	editor.putString("storedCigMoneySpentToday", newCigMoneySpentTodayString);
	editor.putString("storedTotalMoneySpentOnCigsRunningText", totalMoneySpentOnCigsRunningText);
	editor.putInt("storedCigsInBankToday", cigsInBank);
	
	editor.commit();
	editor.clear();
	
	// Redraws so the new bank count and spending show; the views are already bound.
	goThroughIfStatements();
}

private String getCurrentPricePerPack() {

	// A local lookup of the default preferences, so this works even before assignVariables has set
	// the field.
	SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	String currentPricePerPackString;
	
	if (mySharedPreferences.getBoolean("storedPackPriceChanged", false)) {
		currentPricePerPackString = mySharedPreferences.getString("storedNewCurrentPricePerPackText", "");
	}
	
	else {
		currentPricePerPackString = mySharedPreferences.getString("storedPricePerPackText", "1");
	}
	
	return currentPricePerPackString;
	
}



/**
 * No dialog is updated before showing, so each keeps the content built when onCreateDialog first
 * ran for its id.
 */
public void onPrepareDialog(int id, Dialog dialog) {
	switch (id) {
	
	
	
	default: break;
	}
} //end prepareDialog

/**
 * Builds each dialog once per id; the shared builder serves the simple cases, while the first-run
 * and coupon dialogs use their own builders.
 */
public Dialog onCreateDialog(int id) {
	Dialog dialog = null;
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	switch (id) {

	// Late start: OK and "First Cig!" each store a different flag before starting ServiceSetAlarms
	// and clear the ready prompt as the normal start does; Cancel leaves the ready button active.
	case START_TIME_LATE_DIALOG_MESSAGE: {builder
		.setTitle(getString(R.string.scheduleNeedCigsSmokedTodayTitlePopup))
		.setMessage(
				getString(R.string.scheduleNeedCigsSmokedTodayDescPopup) 
				+ "\n\n" 
				+ getString(R.string.scheduleNeedCigsSmokedTodayDesc2Popup)
				+ "\n\n" 
				+ getString(R.string.scheduleNeedCigsSmokedTodayDesc3Popup))
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
				statusStartButtonReady.clearAnimation();
				statusStartButtonReady.setOnClickListener(null);
				statusMainLogoImageView.clearAnimation();
				
				statusReadyToStartText.setVisibility(View.GONE);
				statusPressToBeginText.setVisibility(View.GONE);
				statusReadyVerifyTimesTextView.setVisibility(View.GONE);
				statusPauseReductionReadyCheckBox.setVisibility(View.GONE);
				
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				// Committed before startService, so the flag is already stored when the service
				// starts.
				editor.putBoolean("storedStartedLateNotFirstCig", true);
				editor.commit();
				
				startService(new Intent(StatusActivity.this, ServiceSetAlarms.class));	
				
				}
		}).setNeutralButton("First Cig!", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
			
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putBoolean("storedStartedLateButItsFirstCigToday", true);
			editor.commit();
			
			statusStartButtonReady.clearAnimation();
			statusStartButtonReady.setOnClickListener(null);
			statusMainLogoImageView.clearAnimation();
			
			statusReadyToStartText.setVisibility(View.GONE);
			statusPressToBeginText.setVisibility(View.GONE);
			statusReadyVerifyTimesTextView.setVisibility(View.GONE);
			statusPauseReductionReadyCheckBox.setVisibility(View.GONE);
			
			startService(new Intent(StatusActivity.this, ServiceSetAlarms.class));	
			}
		})
		
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
				
			}
		});
		dialog = builder.create();
		break;
	}
	
	// Confirms removing the wake-up reminder; only the OK button acts.
	case REMOVE_MORNING_REMINDER_MESSAGE: {builder
		.setTitle(getString(R.string.statusWakeupReminderUnselectedTitle))
		.setMessage(
				getString(R.string.statusWakeupReminderUnselectedDesc) + "\n\n" + getString(R.string.statusWakeupReminderUnselectedDesc2) + "\n\n" + getString(R.string.statusWakeupReminderUnselectedDesc3))
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

			SharedPreferences.Editor editor = mySharedPreferences.edit();
			AlarmManager cancelPendingAlarms = (AlarmManager) getSystemService(ALARM_SERVICE);
				
			// Matches the reminder intent set by the checkbox (same action, request code 0 and
			// flag), so cancel removes that pending alarm.
			Intent restartActivity = new Intent("com.fenvebex.smokerreducer.ACTION_SET_WAKEUP");
			
			PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, restartActivity, PendingIntent.FLAG_ONE_SHOT);
			
			cancelPendingAlarms.cancel(pi); 
			
			editor.putBoolean("storedRemindMeTomorrow", false);
			editor.commit();
			
			Context context = getApplicationContext();
			CharSequence text = getString(R.string.statusWakeupReminderUnselected);
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			toast.show();
			toast.show();
			
			}
		});
			
		dialog = builder.create();
		break;
	}
	
	
	// Scrollable release notes and tips built from string resources; it cannot be cancelled with
	// Back, so one of its two buttons must be pressed.
	case FIRST_RUN_DIALOG_MESSAGE: {
		
		// Setting First Dialog Layout
		LayoutInflater liFirstRunDialog = LayoutInflater.from(this);
		// Inflated once, when the dialog is first created; the text views inside are filled below.
		View firstRunView = liFirstRunDialog.inflate(R.layout.first_run_dialog_view, (ViewGroup) findViewById(R.id.first_run_dialog_root));
		
		TextView firstRunMessageTextview1 = (TextView) firstRunView.findViewById(R.id.firstRunMessageTextview1);
		
		firstRunMessageTextview1.setText(
				getString(R.string.firstRunDescPopup)
				+ "\n\n"
				+ getString(R.string.updateTitlePopup)
				+ "\n\n"
				+ getString(R.string.updateDesc5Popup)
				+ "\n\n"
				+ getString(R.string.updateDescPopup)
				+ "\n"
				+ getString(R.string.updateDesc2Popup)
				+ "\n\n"
				+ getString(R.string.updateDesc3Popup)
				+ "\n\n"
				+ getString(R.string.updateDesc6Popup)
				+ "\n\n"
				+ getString(R.string.updateDesc4Popup)
				+ "\n"
				+ getString(R.string.firstRunDesc2Popup) 
				+ "\n\n" 
				+ getString(R.string.firstRunHintPopup)
				+ "\n\n"
				+ getString(R.string.firstRunHint5Popup)
				+ "\n\n"
				+ getString(R.string.firstRunHint2Popup)
				+ "\n\n"
				+ getString(R.string.firstRunHint3Popup)
				+ "\n\n"
				+ getString(R.string.firstRunHint4Popup)
				+ "\n\n"
				+ getString(R.string.firstRunHint6Popup)
				+ "\n\n"
				+ getString(R.string.firstRunDesc3Popup));
		
		// Setting Linkify
		TextView webLinkTextview = (TextView) firstRunView.findViewById(R.id.webLinkTextview);
		webLinkTextview.setMovementMethod(LinkMovementMethod.getInstance());
		String webLinkString = "Read about how Smoker Reducer works by visiting:\n www.app-guide.example/about.html#howItWorks";
		webLinkTextview.setText(webLinkString);
		
		Pattern pattern = Pattern.compile("www.app-guide.example/about.html#howItWorks");
		Linkify.addLinks(webLinkTextview, pattern, "http://");
		
		// In Memorium
		TextView joeyDTextView = (TextView)firstRunView.findViewById(R.id.joeyDTextView);
		joeyDTextView.setText("In Memorium:\nA.B.\nR.I.P. 1-1-11");
		
		// Getting Version Number
		
		String versionNumber = "DEFAULT";
		try {
			versionNumber = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// A final copy so the OK listener can store it.
		final String versionNumberToStore = versionNumber;
		
		
		dialog = new AlertDialog.Builder(this)
		.setCancelable(false)
		.setView(firstRunView)
		.setTitle(getString(R.string.firstRunTitlePopup) + versionNumber)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
				// Stored as a float to match the comparison in onResume; a versionName that is not
				// a plain number would throw here.
				float currentVersionNumberFloat = Float.parseFloat(versionNumberToStore);
				
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putBoolean("storedFirstDialogShown", true);
				editor.putFloat("storedCurrentVersionNumber", currentVersionNumberFloat);
				editor.commit();
								
				
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
				// Cancel closes the activity without storing the version, so the dialog returns on
				// the next resume.
				finish();
				
			}
		})

		
		.create();
		
		break;
	}
	
	
	case  GO_TO_WEBSITE_DIALOG: {builder
		.setTitle(getString(R.string.statusGoToWebsiteTitlePopup))
		.setMessage(
				getString(R.string.statusGoToWebsiteDescPopup))
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
			// Opens the how-it-works page in whatever app handles ACTION_VIEW for that address.
			Uri uri = Uri.parse("http://www.app-guide.example/about.html#howItWorks");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
							
			}
		})
		
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
				
			}
		});
		dialog = builder.create();
		break;
	}	

	// Both pause dialogs only explain; the checkbox listener has already stored the choice.
	case PAUSE_REDUCTION_ON_DIALOG: {builder
		.setTitle(getString(R.string.statusPauseReductionOnTitlePopup))
		.setMessage(
				getString(R.string.statusPauseReductionOnDescPopup) + "\n\n" + getString(R.string.statusPauseReductionOnDesc2Popup) + "\n\n" + getString(R.string.statusPauseReductionOnDesc3Popup))
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
								
			}
		});
	dialog = builder.create();
	break;
	}
	
	case PAUSE_REDUCTION_OFF_DIALOG: {builder
		.setTitle(getString(R.string.statusPauseReductionOffTitlePopup))
		.setMessage(
				getString(R.string.statusPauseReductionOffDescPopup) + "\n\n" + getString(R.string.statusPauseReductionOffDesc2Popup) + "\n\n" + getString(R.string.statusPauseReductionOffDesc3Popup) + "\n\n" + getString(R.string.statusPauseReductionOffDesc4Popup))
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
								
			}
		});
	dialog = builder.create();
	break;
	}
	
	case SEND_ERROR_REPORT_DIALOG: {builder.setTitle(getString(R.string.sendErrorReportTitlePopup))
	.setMessage(
			getString(R.string.sendErrorReportDescPopup) + "\n\n" + getString(R.string.sendErrorReportDesc2Popup) + "\n\n" + getString(R.string.sendErrorReportDesc3Popup) + "\n\n" + getString(R.string.sendErrorReportDesc4Popup))
	.setPositiveButton("OK", new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
			
			// errorType was set when assignVariables failed to size its arrays.
			emailDeveloperWithError(errorType);
			
			dialog.dismiss();
							
		}
	});
dialog = builder.create();
break;
	}
	
	case CONFIRM_BANK_SMOKE_DIALOG: {builder
		.setTitle(getString(R.string.confirmBankSmokeDialogTitle))
		.setMessage(
				getString(R.string.confirmBankSmokeDialogDesc))
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
				// Reads the bank from preferences rather than the field, so the check uses the
				// stored count.
				int cigsInBank = mySharedPreferences.getInt("storedCigsInBankToday", 0);
				if (cigsInBank > 0) {
				smokeFromBank();
				 // Sound defaults to on when never set; the player releases itself when playback
				 // completes.
				 Boolean soundsOn = mySharedPreferences.getBoolean("storedSoundsOn", true);
				   
			    	if (soundsOn) {
				           	   
				           MediaPlayer mp = MediaPlayer.create(StatusActivity.this, R.raw.smoke_cig_02);
				           
				           mp.start();
				           mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
				           });
				   } // end if sounds for popup are on
				}
				else { 
					Context context = getApplicationContext();
					CharSequence text = "No banked cigarettes to smoke yet!";
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
				}
				dialog.dismiss();
								
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
								
				}
			});
	dialog = builder.create();
	break;
	}
	
	case CONFIRM_END_TODAY_NOW_DIALOG: {builder
		.setTitle(getString(R.string.confirmEndTodayNowTitlePopup))
		.setMessage(
				getString(R.string.confirmEndTodayNowTitleDesc))
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
				// Ending early is allowed only while the day runs and within 3 hours (10800000 ms)
				// of the stored sleep time, e.g. an 11:00 PM sleep allows it from 8:00 PM.
				if  (mySharedPreferences.getBoolean("storedIsTodayRunning", false) == true && System.currentTimeMillis() >= (mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0) - 10800000))
				{
					// starting the service that ends today
					
					Intent endTodayNow = new Intent(StatusActivity.this, DailyResetService.class);
					endTodayNow.putExtra("todayEndedEarly", true);
					// startService returns before the service runs, so the redraw below shows the
					// state as stored before it.
					startService(endTodayNow);
					
					getUIControls();
					assignVariables();
					goThroughIfStatements();
					
				}
			
				// The two refusals: it is too early before sleep, or nothing is running.
				if (System.currentTimeMillis() < (mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0) - 10800000) && mySharedPreferences.getBoolean("storedIsTodayRunning", false) == true) 
					Toast.makeText(getApplicationContext(), "Schedule cannot be stopped until 3 hours before " + mySharedPreferences.getString("storedSleepTimeText", "DEFAULT"), Toast.LENGTH_LONG).show();
					if (mySharedPreferences.getBoolean("storedIsTodayRunning", false) == false)
						Toast.makeText(getApplicationContext(), "Schedule is not running.",Toast.LENGTH_SHORT).show();		
			
				dialog.dismiss();
								
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
								
				}
			});
	dialog = builder.create();
	break;
	
	}
	
	case ECIG_DIALOG: { dialog = new AlertDialog.Builder(this)
		.setTitle("Do you want coupons?")
		.setMessage("Smoker Reducer can e-mail you coupons and discounts for various electronic cigarettes.\n\nHaving an electronic cigarette can help you during those tough times when you really want to smoke.  It will also be helpful when you get towards the final stages of Smoker Reducer and your interval between each cigarette becomes very long.  Just take a few pulls from the electronic cigarette to hold yourself off until the next scheduled smoke time!\n\nWhen you click \"Ok\", an e-mail will be opened and you must specify an e-mail address to send the coupons and links.  You can send the coupons to yourself, your friends, and family.  Anyone can use them really.\n\nThe email will contain affiliate links, so it might be marked as spam by your computer's e-mail program.....and by the way, I don't want your e-mail address, so it's not stored.\n\nThese coupons are updated daily via the internet, so you can check back at any time to see about new coupons and discounts.\n\n*An Internet connection is needed to get coupons!\n\nClick OK to send yourself coupons.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// Starts the background feed lookup; its progress dialog appears at once.
				refreshXML();
				
				dialog.dismiss();
				
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
								
				}
			})
		.create();
	}
	default: break;	
	}
	return dialog;
}//end on Dialog Create
/**
 * Writes a one-line report of stored schedule values and the current time to a text file on
 * external storage, then offers it as an attachment through an email chooser. The values are
 * joined without separators.
 */
private void emailDeveloperWithError(String errorType) {
	String bugReport = "YOU CAN SAFELY DELETE THIS FILE.  I AM SORRY IT IS EVEN HERE....\n" +
			"ErrorType = " + errorType + "WakeTime = " + mySharedPreferences.getString("storedWakeTimeText", "storedWakeTimeText=BLANK") + "SleepTime = " + mySharedPreferences.getString("storedSleepTimeText", "storedSleepTimeText=BLANK") + "CigsPerDay = " + mySharedPreferences.getString("storedCigsPerDayText", "storedCigsPerDayText=blank") +
			"TimeTodayStarted = " + Long.toString(mySharedPreferences.getLong("storedTimeTodayScheduleStarted", 0))+ "CurrentTime = " + Long.toString(System.currentTimeMillis()) + "StartedTodayEarly = " + Boolean.toString(mySharedPreferences.getBoolean("storedWasScheduleStartedEarly", false)) + "StartedTodayLateButFirstCig = " + Boolean.toString(mySharedPreferences.getBoolean("storedStartedLateButItsFirstCigToday", false));
	
	try {
		  FileWriter fw = new FileWriter("/sdcard/smr_bug_report.txt");
		  fw.append(bugReport);
		  fw.flush();
		  fw.close();
		  } catch (IOException e1) {
		e1.printStackTrace();
		
		} 
	
	
	  
	String fileName = null;

	 try {
		   	// The plain file name has nothing to escape, so it comes back unchanged.
		   	fileName = URLEncoder.encode("smr_bug_report.txt", "UTF-8");
		  } catch (UnsupportedEncodingException e) {
		      e.printStackTrace();
		  }
	
	
	String PATH =  Environment.getExternalStorageDirectory() + "/" + fileName.trim();
	 
	   Uri uri = Uri.parse("file://" + PATH); 
	   
	   Intent i = new Intent(Intent.ACTION_SEND);
	   
	   i.setType("plain/text");
	   
	   i.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@app-guide.example"});
	   
	   i.putExtra(Intent.EXTRA_SUBJECT, "Smoker Reducer Error Reporting");
	   i.putExtra(Intent.EXTRA_TEXT   , "Bug Report attached.");
	   i.putExtra(Intent.EXTRA_STREAM, uri);
	   
	  
	   startActivity(Intent.createChooser(i, "Send mail..."));
	
}

//ECIG COUPONS 

private void refreshXML() {
    // An AsyncTask instance can run only once, so a new one is made each time.
    if (lastLookup == null || lastLookup.getStatus()==AsyncTask.Status.FINISHED) {
      lastLookup = new CouponsLookupTask();
      lastLookup.execute((Void[])null);
    }
}//end refreshXML();


/**
 * Runs on the background thread from doInBackground: downloads the feed named by
 * storedECigFeedAddress and fills the four coupon arrays, one slot per "entry" element. On a
 * non-200 response or any caught exception, the arrays keep their previous contents, which are
 * null before any successful parse.
 */
private void parseXML() {
	 try {
		 	final String eCigFeed = mySharedPreferences.getString("storedECigFeedAddress", "http://www.app-guide.example/ecigfeed.xml");
		     URL eCigFeedURL = new URL(eCigFeed);
		     URLConnection connection = eCigFeedURL.openConnection();
		     HttpURLConnection httpConnection = (HttpURLConnection)connection;
		     // Opening the connection does not contact the server; getResponseCode sends the
		     // request.
		     int responseCode = httpConnection.getResponseCode();
		     if (responseCode == HttpURLConnection.HTTP_OK) {
		       InputStream in = httpConnection.getInputStream();
		       DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		       // refuse DOCTYPE declarations so the feed cannot pull in external entities
		       try {
		         dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		       } catch (ParserConfigurationException e) {}
		       DocumentBuilder db = dbf.newDocumentBuilder();
		       // parse reads the whole stream into a DOM tree before any entry is examined.
		       Document dom = db.parse(in);
		       Element docEle = dom.getDocumentElement();
		       //get a nodelist of elements
		       NodeList nl = docEle.getElementsByTagName("entry");
		       // Allocated before the loop, so a feed with no entries leaves four empty arrays and
		       // an email with no coupons.
		       couponTitle = new String[nl.getLength()];
		       
		    
		       expirationString = new String[nl.getLength()];
		       
		       couponLinkString = new String[nl.getLength()];
		       
		       couponDesc = new String[nl.getLength()];
		       
		       
		       if(nl != null && nl.getLength() > 0) {
		         for(int i = 0 ; i < nl.getLength();i++) {
		           Element entry = (Element)nl.item(i);
		           // Only the first child element of each name is used.
		           Element title = (Element)entry.getElementsByTagName("title").item(0);
		           Element expiration = (Element)entry.getElementsByTagName("expiration").item(0);
		           Element link = (Element)entry.getElementsByTagName("link").item(0);
		           Element desc = (Element)entry.getElementsByTagName("desc").item(0);
		           
		          
		           
		           // A missing or empty title, expiration or desc element gives an empty text.
		           couponTitle[i] = title == null ? "" : title.getTextContent();
		           
		           expirationString[i] = expiration == null ? "" : expiration.getTextContent();
		           
		           // getAttribute gives an empty string when the link has no href.
		           couponLinkString[i] = link.getAttribute("href") ; 
		           
		           couponDesc[i] = desc == null ? "" : desc.getTextContent();
		           
		          
		          }
		       }
		     }
		   } catch (MalformedURLException e) {
		     e.printStackTrace();
		   } catch (IOException e) {
		     e.printStackTrace();
		   } catch (ParserConfigurationException e) {
		     e.printStackTrace();
		   } catch (SAXException e) {
		     e.printStackTrace();
		   }
	
}//end parse xml


/**
 * Builds the email body from the parsed coupons and opens a chooser with no recipient, so the user
 * picks the address. It is called from onPostExecute, which reports no connection when the arrays
 * are still null.
 */
public void sendCouponsEmail() {
	
	ArrayList<String> couponsArrayList = setArrayListforEmail();
	
	String introductionString = "Electronic Cigarette coupons and discounts brought to you by Smoker Reducer for Android.\n\n";
	
	String affiliateExplanationString = "\n\nHelp support Smoker Reducer by using the discount links provided.  Using the discount links provided lets the manufacturer know that you were referred to them by Smoker Reducer.  Also, some cases require you to use the links provided to be directed to the correct discount page.\n\nThank you for using Smoker Reducer for Android";
	
	String couponsListString = couponsArrayList.toString();
	// ArrayList.toString gives "[a, b]"; the brackets are cut and every comma becomes a newline,
	// e.g. "[T, D]" becomes "T\n D". Commas inside coupon text are split the same way.
	couponsListString = couponsListString.substring(1, couponsListString.length() - 1).replaceAll(",", "\n");
	
	Intent i = new Intent(Intent.ACTION_SEND);
	i.setType("plain/text");
	i.putExtra(Intent.EXTRA_SUBJECT, "Electronic Cigarette Coupons and Discounts from Smoker Reducer for Android");
	i.putExtra(Intent.EXTRA_TEXT, introductionString + couponsListString + affiliateExplanationString );
	   
	  
	startActivity(Intent.createChooser(i, "Send mail..."));
	
} //end sendCouponsEmail

private ArrayList<String> setArrayListforEmail() {
	
	
	// Four lines per coupon, in title, description, link, expiry order; the expiry line ends with
	// a newline, so coupons are separated by a blank line.
	ArrayList<String> couponsArrayList = new ArrayList<String>();
	
	
	for (int i = 0; i < couponTitle.length; i++) {
	couponsArrayList.add(couponTitle[i]);
	couponsArrayList.add(couponDesc[i]);
	couponsArrayList.add("Coupon link : " + couponLinkString[i]);
	couponsArrayList.add("Expires on : " + expirationString[i] + "\n");
	}
	
	return couponsArrayList;
	
}//end setArrayListforEmail

private class CouponsLookupTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Created and shown when the task is constructed, on the UI thread inside refreshXML;
	 * onPostExecute dismisses it.
	 */
	ProgressDialog dialogProgress = ProgressDialog.show(StatusActivity.this, "", "Loading. Please wait...", true);
	
	    @Override
	    protected Void doInBackground(Void... params) {
	      // parseXML runs here, off the UI thread, because it makes a network request.
	      parseXML();
	     
	      return null;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Void... progress) {
	      super.onProgressUpdate(progress);
	      dialogProgress.show();
	
	    }
	    
	    @Override
	    protected void onPostExecute(Void result) {
	      super.onPostExecute(result);
	      // onPostExecute runs on the UI thread, so the dialog can be dismissed and the chooser
	      // started here.
	      dialogProgress.dismiss();
	      try {
	          sendCouponsEmail();
	      } catch (NullPointerException e) {
	    	 
	    	 Toast.makeText(getApplicationContext(), "NO INTERNET CONNECTION DETECTED!", Toast.LENGTH_LONG).show();
	    	  
	      }
	      
	    }
	  } //end coupons lookup task

   
	
	}
