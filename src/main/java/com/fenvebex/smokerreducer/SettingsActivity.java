/*
 * Runs the settings screen of a cigarette-reduction schedule: a nine-row list whose titles come
 * from a string-array resource and whose detail lines are rebuilt from SharedPreferences after
 * every change. Tapping a row opens a managed dialog that checks the input, commits it to
 * preferences and copies it into the activity's fields. assignVariables reloads those fields in
 * onCreate and onResume, and getHabits derives price per cigarette, daily spend and waking time
 * from them. Starting the schedule runs getHabits, checkAllData and the early and late start
 * checks. Depending on the result, it then writes a snapshot file, starts ServiceSetAlarms and
 * sets wake-up reminder and daily reset alarms. Master reset cancels those alarms, stops the
 * monitoring service and wipes the stored keys.
 */
package com.fenvebex.smokerreducer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Dialogs are managed by id: the first showDialog for an id calls onCreateDialog, and later calls
 * reuse that same Dialog object. Anything fixed when the dialog is built, such as a time picker's
 * starting hour or a message string, therefore keeps its first value for the life of the activity.
 */
public class SettingsActivity extends Activity {
	
	// Constants
	/**
	 * Values 0 to 5 are compared with list row positions as well as used as dialog ids (row 5 is
	 * the sounds row), while 6 to 15 are dialog ids only. A new dialog id must not reuse any of
	 * these numbers.
	 */
	private static final int WAKE_TIME = 0;
	private static final int SLEEP_TIME = 1;
	private static final int CIGS_PER_DAY = 2;
	private static final int PRICE_PER_PACK = 3;
	private static final int CIGS_PER_PACK = 4;
	private static final int BEGIN_SCHEDULE = 5;
	private static final int MASTER_RESET = 6;
	/**
	 * Menu item ids are matched only in onOptionsItemSelected, which is a separate space from
	 * dialog ids, so reusing the values 1 and 2 here does not collide with SLEEP_TIME or
	 * CIGS_PER_DAY.
	 */
	private static final int EMAIL_DEVELOPER = 1; //remember...options item selected...1 not zero
	private static final int EXIT_APP = 2;       //remember...options item selected...2 not one
	private static final int START_TIME_LATE_ERROR_REPORT = 7;
	private static final int START_TIME_EARLY_ERROR_REPORT = 8;
	private static final int START_TIME_LATE_DIALOG_MESSAGE = 9;
	private static final int SMOKER_REDUCER_ALREADY_RUNNING_ERROR_REPORT = 10;
	private static final int TODAY_ALREADY_RUNNING_ERROR_REPORT = 11;
	private static final int START_TOMORROW_DIALOG_MESSAGE = 12;
	private static final int ERROR_DIALOG_USE_NUMBERS = 13;
	private static final int ERROR_DIALOG_CIGS_PER_PACK = 14;
	private static final int SET_SOUNDS_ON_OFF_DIALOG = 15;
	
	// Wake time variables
	public int wakeHour;
	/**
	 * The hour and minute texts hold unpadded numbers from Integer.toString; for example, 7:05 is
	 * stored as "7" and "5". wakeHour and wakeMinute are set only by the time picker listener and
	 * start at 0, so the picker opens at midnight until a time has been chosen in this activity.
	 */
	public String wakeHourText = "";
	public int wakeMinute;
	public String wakeMinuteText = "";
	/**
	 * Display form in "hh:mm a", e.g. "07:05 AM". An empty value means not set, and that is what
	 * doesAllDataExistCheckBool tests.
	 */
	public String wakeTimeText = "";
	/**
	 * Parsed from "HH:mm" alone, so it is an instant on a fixed base day rather than today.
	 * getHabits compares it only with sleepDate, which is parsed the same way, so the shared base
	 * day cancels out.
	 */
	Date wakeDate = null;
	
	// Sleep time variables
	public int sleepHour;
	/**
	 * The "No Data" starting texts are replaced by assignVariables in onCreate before any handler
	 * reads them.
	 */
	public String sleepHourText = "No Data";
	public int sleepMinute;
	public String sleepMinuteText = "No Data";
	public String sleepTimeText = "";
	Date sleepDate = null;
	
	// Other variables
	public String cigsPerDayText = "";
	public String pricePerPackText = "";
	/**
	 * Holds a pack price typed after the schedule started. It is stored under its own key, so the
	 * base price in storedPricePerPackText is kept once the first day has passed.
	 */
	public String newCurrentPricePerPackText = "";
	public String cigsPerPackText = "";
	/**
	 * Start stamp in the "MMM dd, yyyy h:mmaa" pattern. The wake time listener parses stored
	 * values with that same pattern, so the two places must change together.
	 */
	public String scheduleStartTimeAndDate = "";
	public String pricePerCigText = "";
	public String totalWakingTimeText = "";
	public String cigMoneyPerDayText = "";
	public String cigMoneySpentToday = "";
	public String initialAverageTimeBetweenCigsText = "";
	Date totalWakingTimeDate = null;
	/**
	 * Parallel arrays indexed by list row: titles from the resource array and detail lines from
	 * getAndSetDetails. Both are handed to populateList.
	 */
	public String[] settingsList;
	public String[] settingsListDetails;
	/**
	 * Boxed flags loaded in assignVariables. The click listener and the reset dialog unbox them,
	 * so assignVariables must run before either of those paths.
	 */
	public Boolean serviceStarted;
	public int alarmsForToday;
	public int alarmsGoneByInt;
	public int numberOfAlarmsLeftToday;
	public Boolean dataExists;
	public Boolean allDataExists;
	public SharedPreferences mySharedPreferences;
	/**
	 * Waking span in milliseconds. getHabits writes it and checkAllData reads it, so getHabits has
	 * to run first for the check to see current times.
	 */
	long wakingTimeInMillisecondsLong;
	/**
	 * Waking span divided by cigarettes per day, computed in getHabits and shown as HH:MM:SS text.
	 */
	long initialAverageTimeBetweenCigsLong;
	public Boolean autoUpdateBoolean;
	NotificationManager notificationManager;
	Intent startSmokerReducerServiceIntent;
	
	//Broadcast - Filter
	
	public static final String WAKE_TIME_CHANGED = "Wake_Time_Changed";
	
	//Setup the ArrayList
	
	static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	
	// List item variables
	private ListView lv;
	private SimpleAdapter adapter;

	// Activity LifeCycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		//Setup Notification Manager
		
		String svcName = Context.NOTIFICATION_SERVICE;
		notificationManager = (NotificationManager)getSystemService(svcName);
		
		// Titles for the list rows. populateList reads indexes 0 to 8, so the resource array needs
		// at least nine entries.
		settingsList = getResources().getStringArray(R.array.settingsStringArray);
		// The loop only counts entries, leaving numberOfItemsInArray equal to settingsList.length.
		int numberOfItemsInArray = 0;
		for (int i = 0; i < settingsList.length; i++) {
			numberOfItemsInArray++;
		}
		// Runs before assignVariables. This works because getAndSetDetails obtains the preferences
		// itself and reads only stored values, not fields.
		settingsListDetails = getAndSetDetails(numberOfItemsInArray);

		// Kept so stopScheduleService can later stop the same service component.
		startSmokerReducerServiceIntent = new Intent(getBaseContext(), SmokerReducerService.class);
		// Loads the fields and flags that the click listener below relies on.
		assignVariables();
		
		// List items into array and set up the list on the screen
		
		lv = (ListView) findViewById(R.id.list);
		// Builds the adapter and fills the list, so the rows exist before the listener is
		// attached.
		getAdapter();
		
		// Call a gradient - horizontal color grade for divider lines 
		// for list items.
		
		int[] colors = new int[] { 0, 0xFF0000FF, 0xFF0000FF,
				0xFF0000FF, 0xFF0000FF, 0xFF0000FF, 0 };

		// The colour array starts and ends with 0, which is fully transparent, around five opaque
		// blue stops. Each one-pixel divider therefore fades out at both ends.
		GradientDrawable myGrad = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, colors);
		lv.setDivider(myGrad);
		lv.setDividerHeight(1);
		
		// Clickable Items
		
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Positions match the row order built in populateList. Each position is tested
					// in its own if, and at most one matches a given tap.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						//Wake Time - Dialog
						
						if (position == WAKE_TIME) {
							// Wake and sleep times are locked by storedIsServiceStarted. That is a
							// different key from storedSmokerReducerStarted, which locks
							// cigarettes per day and per pack below.
							if (!mySharedPreferences.getBoolean("storedIsServiceStarted", false)) {
							showDialog(WAKE_TIME);
							} else showDialog(TODAY_ALREADY_RUNNING_ERROR_REPORT);
						}
						
						//Sleep Time - Dialog
						
						if (position == SLEEP_TIME) {
							if (!mySharedPreferences.getBoolean("storedIsServiceStarted", false)) {
								showDialog(SLEEP_TIME);
								} else showDialog(TODAY_ALREADY_RUNNING_ERROR_REPORT);
						}
						
						//Cigs Per Day - Dialog
						
						if (position == CIGS_PER_DAY) {
							// Once the schedule has begun, the daily count cannot change; the
							// toast reports the stored value instead of opening the dialog.
							if (mySharedPreferences.getBoolean("storedSmokerReducerStarted", false)) {
							Context context = getApplicationContext();
							CharSequence text = "The amount of cigs you smoke per day is already set to " +
									mySharedPreferences.getString("storedCigsPerDayText", "cigsPerDayTextIsServiceStartedCheckError")
									+ ".  This can't be changed unless you restart the schedule.";
							int duration = Toast.LENGTH_LONG;

							Toast toast = Toast.makeText(context, text, duration);
							toast.show();
							} else {
							showDialog(CIGS_PER_DAY);
							}
						}
						
						//Price Per Pack -Dialog
						
						if (position == PRICE_PER_PACK) {
							// The price stays editable at any time. The dialog itself decides
							// whether the entry replaces the base price or only records a new
							// current price.
							showDialog(PRICE_PER_PACK);
						}
						
						//Cigs Per Pack -Dialog
						
						if (position == CIGS_PER_PACK) {
							if (mySharedPreferences.getBoolean("storedSmokerReducerStarted", false)) {
							Context context = getApplicationContext();
							CharSequence text = "The number of cigs per pack is already set to  " +
									mySharedPreferences.getString("storedCigsPerPackText", "storedCigsPerPackTextIsServiceStartedCheckError") + ".";
							int duration = Toast.LENGTH_SHORT;

							Toast toast = Toast.makeText(context, text, duration);
							toast.show();
							} else {
							showDialog(CIGS_PER_PACK);
							}
						}
						
						//Set Sounds On Or Off - Dialog
						
						if (position == BEGIN_SCHEDULE) {
							// Row 5 opens the sound switch dialog, whose id differs from the row
							// position.
							showDialog(SET_SOUNDS_ON_OFF_DIALOG);
						}
						
						//Choose Ringtone / Radio for Smoker Reducer Message
						
						if (position == 6) {
							// Any failure to launch the picker turns into the same two toasts. The
							// RuntimeException clause comes first because Java requires the
							// narrower exception type before Exception.
							try {
								ringtonePicker();
							} catch (RuntimeException e) {
								Toast.makeText(getApplicationContext(), "Ringtone cannot be selected for your phone model!", Toast.LENGTH_LONG).show();
								Toast.makeText(getApplicationContext(), "...I am working on a fix!", Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), "Ringtone cannot be selected for your phone model!", Toast.LENGTH_LONG).show();
								Toast.makeText(getApplicationContext(), "...I am working on a fix!", Toast.LENGTH_LONG).show();
							}
						}

						//Begin Schedule - Dialog
						
						if (position == 7) {
							// A running schedule only shows the already-running dialog. The next
							// test is the exact opposite, so only one of the two branches runs.
							if (mySharedPreferences.getBoolean("storedSmokerReducerStarted", false)) {
								showDialog(SMOKER_REDUCER_ALREADY_RUNNING_ERROR_REPORT);
							}
							if (!mySharedPreferences.getBoolean("storedSmokerReducerStarted", false)) {
								// This call also commits storedDoesAllDataExist as a side effect.
								// The five text fields must be non-empty here, because getHabits
								// builds BigDecimal values from them and would throw on empty
								// text.
								if (doesAllDataExistCheckBool()) {
										// getHabits fills wakingTimeInMillisecondsLong, which
										// checkAllData reads, so these two calls must stay in this
										// order.
										getHabits();
										
										boolean goodToStart;
										goodToStart = checkAllData();
										
										boolean startingScheduleEarly;
										// Both timing checks run even when the data checks fail;
										// their results are used only when goodToStart is true.
										startingScheduleEarly = checkStartTimeEarly();
										
										boolean startingScheduleLate;
										startingScheduleLate = checkStartTimeLate();
									
										// A start between twenty minutes after wake time and bed
										// time counts as late. A start more than twenty minutes
										// before wake time, or after bed time, counts as early.
										// Each case opens its own choice dialog.
										if (goodToStart == true && startingScheduleLate == true) {
											showDialog(START_TIME_LATE_ERROR_REPORT);
										}
									
									if (goodToStart == true && startingScheduleEarly == true) {
										showDialog(START_TIME_EARLY_ERROR_REPORT);
									}
									
									// checkAllData has already shown its own toasts, so nothing
									// more is displayed here.
									if (goodToStart == false) {
										return;
									}
									// Inside the twenty-minute grace window before wake time, e.g.
									// 6:50 for a 7:00 wake time, neither flag is set and the plain
									// confirmation opens.
									if (goodToStart == true && startingScheduleLate == false && startingScheduleEarly == false) {
										showDialog(BEGIN_SCHEDULE);
									}
								}
							}
									// This sits outside the not-started test, so the missing-data
									// toast appears whatever the started flag says.
									if (!doesAllDataExistCheckBool()) {
										Context context = getApplicationContext();
										CharSequence text = "Please enter all data before starting!";
										int duration = Toast.LENGTH_SHORT;

										Toast toast = Toast.makeText(context, text, duration);
										toast.show();
									}
						}
						
						//Master Reset of Data - Dialog
						
						if (position == 8) {
							
							// Both flags come from the last assignVariables run, in onCreate or
							// onResume. The reset dialog opens unless neither stored data nor a
							// running service is recorded.
							if (dataExists.equals(false) && serviceStarted.equals(false)) {
								Context context = getApplicationContext();
								CharSequence text = "There is nothing to reset....ummkay?!";
								int duration = Toast.LENGTH_SHORT;
								Toast toast = Toast.makeText(context, text, duration);
								toast.show();
							} else showDialog(MASTER_RESET);
							
						}
					}
				});
		/* -------------------------------------------------
		 * On Item Click - END
		 * -------------------------------------------------
		 */

	}

	/* -------------------------------------------------
	 * On Create - END
	 * -------------------------------------------------
	 */

	private void getAdapter() {
		// The "Title" and "Desc" keys of each map feed the two text views of a row. The adapter
		// keeps the static list itself, so later refreshes only refill that list and call
		// notifyDataSetChanged.
		adapter = new SimpleAdapter(this, list, R.layout.listtextview,
				new String[] { "Title", "Desc" }, new int[] {
						R.id.settingsListItem, R.id.settingsListDesc });
		populateList(settingsList, settingsListDetails);
		adapter.notifyDataSetChanged();
		lv.setAdapter(adapter);

	}

	/**
	 * Copies stored preferences into the fields. Empty text means a value was never set, or was
	 * wiped by clearSharedData.
	 */
	private void assignVariables() {
		
		// Setup the SharedPreferences
		
				mySharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
		
		cigsPerDayText = mySharedPreferences
				.getString("storedCigsPerDayText", "");

		cigsPerPackText = mySharedPreferences
				.getString("storedCigsPerPackText", "");

		pricePerPackText = mySharedPreferences.getString(
				"storedPricePerPackText", "");
		
		pricePerCigText = mySharedPreferences.getString(
				"storedPricePerCigText", "");

		wakeTimeText = mySharedPreferences.getString("storedWakeTimeText",
				"");
		wakeHourText = mySharedPreferences.getString("storedWakeHourText", "");
		wakeMinuteText = mySharedPreferences.getString("storedWakeMinuteText", "");
		
		sleepTimeText = mySharedPreferences.getString(
				"storedSleepTimeText", "");
		sleepHourText = mySharedPreferences.getString("storedSleepHourText", "");
		sleepMinuteText = mySharedPreferences.getString("storedSleepMinuteText", "");
		
		scheduleStartTimeAndDate = mySharedPreferences.getString("storedScheduleStartTimeAndDate", "");
		
		totalWakingTimeText = mySharedPreferences.getString("storedTotalWakingTimeText", "");
		
		// serviceStarted and dataExists default to false, so a fresh install counts as having
		// nothing to reset.
		serviceStarted = (mySharedPreferences.getBoolean(
				"storedIsServiceStarted", false));
		
		dataExists = (mySharedPreferences.getBoolean(
				"storedDoesDataExist", false));
		
		// The default argument is evaluated before getBoolean runs, and doesAllDataExistCheckBool
		// commits storedDoesAllDataExist itself. The read therefore returns the freshly computed
		// result.
		allDataExists = mySharedPreferences.getBoolean("storedDoesAllDataExist", doesAllDataExistCheckBool());
		
		// Setup Date Objects
		
		
		SimpleDateFormat df = new SimpleDateFormat ("HH:mm");
		// Missing keys fall back to "00", giving "00:00", which is skipped below so the date keeps
		// its earlier value. A real midnight entry is stored as "0" and "0", giving "0:0", so it
		// is still parsed.
		String wakePreftime = mySharedPreferences.getString("storedWakeHourText", "00")+":"+mySharedPreferences.getString("storedWakeMinuteText", "00");
		String sleepPreftime = mySharedPreferences.getString("storedSleepHourText", "00")+":"+mySharedPreferences.getString("storedSleepMinuteText", "00");
		// After a master reset the stored texts are empty, giving ":", which fails to parse. The
		// exception is printed and the date keeps its earlier value.
		if (!wakePreftime.equals("00:00")) {
			try {
				wakeDate = df.parse(wakePreftime);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		if (!sleepPreftime.equals("00:00")) {
			try {
				sleepDate = df.parse(sleepPreftime);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		
		
	}
	
	/**
	 * Reads the fields, not the stored keys, so it reflects whatever assignVariables or the
	 * dialogs last placed in them. It commits its result under storedDoesAllDataExist on every
	 * call.
	 */
	public Boolean doesAllDataExistCheckBool() {
		// All five inputs are needed. Empty text in any one of them, e.g. no price entered yet,
		// fails the whole check.
		if (pricePerPackText.equals("") ||
			cigsPerDayText.equals("") ||
			sleepTimeText.equals("") ||
			wakeTimeText.equals("") ||
			cigsPerPackText.equals("")) {
			SharedPreferences.Editor editor =  mySharedPreferences
					.edit();
			editor.putBoolean("storedDoesAllDataExist", false);
			editor.commit();
			return false;
		}
		
		SharedPreferences.Editor editor =  mySharedPreferences
				.edit();
		editor.putBoolean("storedDoesAllDataExist", true);
		editor.commit();
		return true;
	}

	// dialogs for preferences
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// The switch has no cases, so a reshown dialog keeps the state from when it was first
		// built.
		switch (id) {

		}
	}

	@Override
	public Dialog onCreateDialog(int id) {

		// Stays null for an id that has no case below.
		Dialog dialog = null;
		AlertDialog.Builder alertDialog;
		switch (id) {
		case WAKE_TIME:
			// The picker starts from wakeHour and wakeMinute as they are at first creation. The
			// false argument selects a 12-hour clock face.
			dialog = new TimePickerDialog(this, WakeTimeSetListener,
					wakeHour, wakeMinute, false);
			break;

		case SLEEP_TIME:
			dialog = new TimePickerDialog(this, SleepTimeSetListener,
					sleepHour, sleepMinute, false);
			break;

		case CIGS_PER_DAY:
			// The same input layout serves all three number dialogs. Each case inflates its own
			// copy, so the dialogs do not share an EditText.
			LayoutInflater li = LayoutInflater.from(this);
			View cigsEntryView = li.inflate(R.layout.settings_dialog_input,
					(ViewGroup) findViewById(R.id.layout_root));

			final EditText getCigsEditText = (EditText) cigsEntryView
					.findViewById(R.id.CigDialogEditText);
			// Digits-only keyboard. It does not limit the range; checkAllData later restricts the
			// value to 3 through 75.
			getCigsEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

			alertDialog = new AlertDialog.Builder(this);
			alertDialog
					.setTitle("How many cigarettes do you smoke per day?")
					.setView(cigsEntryView)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {

									// The field is assigned before validation, so rejected text
									// stays in cigsPerDayText until assignVariables reloads it.
									cigsPerDayText = getCigsEditText
											.getText().toString();
									
									// matches("") is true only for empty text. In that case the
									// error dialog is shown and nothing is stored.
									if (cigsPerDayText.matches("")){
										showDialog(ERROR_DIALOG_USE_NUMBERS);
										dialog.dismiss();
										return;
									} 
									
									// dataExists records that master reset now has something to
									// clear.
									dataExists = true;
									SharedPreferences.Editor editor =  mySharedPreferences.edit();
									editor.putString("storedCigsPerDayText" , cigsPerDayText);
									editor.putBoolean("storedDoesDataExist", dataExists);
									editor.commit();
									// Refresh pattern used after every change: rebuild the detail
									// lines from the just-committed preferences, refill the shared
									// list, then notify the adapter.
									populateList(settingsList,
											settingsListDetails = getAndSetDetails(settingsList.length));
									adapter.notifyDataSetChanged();

									dialog.dismiss();
								}

							})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							});

			dialog = alertDialog.create();
			break;


		case PRICE_PER_PACK:
			li = LayoutInflater.from(this);
			cigsEntryView = li.inflate(R.layout.settings_dialog_input,
					(ViewGroup) findViewById(R.id.layout_root));

			final EditText getPackPriceEditText = (EditText) cigsEntryView
					.findViewById(R.id.CigDialogEditText);
			// The decimal flag allows a dot on the keypad. The handlers below still check the
			// format.
			getPackPriceEditText
					.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

			alertDialog = new AlertDialog.Builder(this);
			alertDialog
					.setTitle("What is the price of a pack of Cigarettes?")
					.setView(cigsEntryView)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									// After the schedule has begun, the typed value is a new
									// current price, checked against a stricter pattern than
									// before the start.
									if (mySharedPreferences.getBoolean("storedSmokerReducerStarted", false)) {
										SharedPreferences.Editor editor = mySharedPreferences.edit();
										newCurrentPricePerPackText = getPackPriceEditText.getText().toString();
										// Text that is refused before the start is refused here too.
										if (!newCurrentPricePerPackText.matches("[0-9]+(\\.[0-9]+)?")){
											showDialog(ERROR_DIALOG_USE_NUMBERS);
											dialog.dismiss();
											return;
										}
										// Queued on the editor and written by whichever commit
										// runs next below.
										editor.putString("storedNewCurrentPricePerPackText", newCurrentPricePerPackText);
										
										// While no full day has passed since the start (count 0),
										// the base price is replaced too, so day-one totals use
										// the new price. From day 1 on, the base price stays and
										// only the new current price changes.
										int daysGoneBySinceStart = mySharedPreferences.getInt("storedDaysGoneBySinceStart", 0);
										
										if (daysGoneBySinceStart < 1) {
											pricePerPackText = getPackPriceEditText.getText().toString();
											editor.putString("storedPricePerPackText", pricePerPackText);
											editor.commit();
										}
										
										// Sets the changed flag and commits everything still
										// queued on the editor, including the new current price
										// when the first-day branch was skipped.
										editor.putBoolean("storedPackPriceChanged", true);
										editor.commit();

										populateList(
												settingsList,
												settingsListDetails = getAndSetDetails(settingsList.length));
										adapter.notifyDataSetChanged();
									} else {
										
										// As with cigarettes per day, the field is assigned before
										// validation, so rejected text stays in it until
										// assignVariables reloads it.
										pricePerPackText = getPackPriceEditText.getText().toString();
										
										// Empty text is rejected, as is a leading or trailing dot
										// such as ".5" or "5.", and anything but digits with at
										// most one dot.
										if (pricePerPackText.matches("") || pricePerPackText.startsWith(".") || pricePerPackText.endsWith(".") || !pricePerPackText.matches("[0-9]*\\.?[0-9]*")){
											showDialog(ERROR_DIALOG_USE_NUMBERS);
											dialog.dismiss();
											return;
										}
										
										// Only a price that passed reaches here, e.g. "4.50" or
										// "12"; "4.5.0" fails the pattern and ".50" fails the
										// leading-dot test.
										dataExists = true;
										
										SharedPreferences.Editor editor =  mySharedPreferences.edit();
										editor.putBoolean("storedDoesDataExist", dataExists);
										editor.putString("storedPricePerPackText", pricePerPackText);
										editor.commit();
										populateList(
												settingsList,
												settingsListDetails = getAndSetDetails(settingsList.length));
										adapter.notifyDataSetChanged();
									}
								// Dismisses in both branches, after any refresh.
								dialog.dismiss();
								}

							})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							});

			dialog = alertDialog.create();
			break;


		case CIGS_PER_PACK:
			li = LayoutInflater.from(this);
			cigsEntryView = li.inflate(R.layout.settings_dialog_input,
					(ViewGroup) findViewById(R.id.layout_root));

			final EditText getCigsPerPackEditText = (EditText) cigsEntryView
					.findViewById(R.id.CigDialogEditText);
			getCigsPerPackEditText
					.setInputType(InputType.TYPE_CLASS_NUMBER);

			alertDialog = new AlertDialog.Builder(this);
			alertDialog
					.setTitle(
							"How many cigarettes are in each pack?\n(European Countries)")
					.setView(cigsEntryView)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The field is set before validation, so a rejected count
									// stays in cigsPerPackText until assignVariables reloads it.
									cigsPerPackText = getCigsPerPackEditText
											.getText().toString();
									int cigsPerPackInt = 0;
		    						try {
		    							  cigsPerPackInt = Integer.parseInt(cigsPerPackText);
		    							} catch(NumberFormatException nfe) {
		    							   // Unparseable input stays 0 and is rejected below
		    							}
		    						
									// Only the seven listed counts are accepted. For example, "20"
									// is stored, while "12", or "abc" (left at 0 by the catch
									// above), opens the error dialog and nothing is written.
									if (cigsPerPackInt != 10
											&& cigsPerPackInt != 14
											&& cigsPerPackInt != 20
											&& cigsPerPackInt != 25
											&& cigsPerPackInt != 30
											&& cigsPerPackInt != 40
											&& cigsPerPackInt != 50) {
										showDialog(ERROR_DIALOG_CIGS_PER_PACK);
									} else {
										// An accepted count is committed together with dataExists,
										// then the rows refresh.
										dataExists = true;
										SharedPreferences.Editor editor =  mySharedPreferences
												.edit();
										editor.putBoolean("storedDoesDataExist", dataExists);
										editor.putString(
												"storedCigsPerPackText",
												cigsPerPackText);
										editor.commit();

										populateList(
												settingsList,
												settingsListDetails = getAndSetDetails(settingsList.length));
										adapter.notifyDataSetChanged();
									}
									dialog.dismiss();

								}

							})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							});

			dialog = alertDialog.create();
			break;

		case BEGIN_SCHEDULE:
			// Plain confirmation, used when the start time is neither early nor late.
			alertDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.beginSchedulePopupTitle)).setMessage(
					getString(R.string.beginSchedulePopupDesc) + "\n\n" +
					getString(R.string.beginSchedulePopupDesc2));
			
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					// Setup Current Time and Date
					
					long rightNowTime = System.currentTimeMillis();
					String dateFormatStyle = "MMM dd, yyyy h:mmaa";
					// The start stamp uses the same pattern the wake time listener parses back.
					scheduleStartTimeAndDate = DateFormat.format(
							dateFormatStyle, rightNowTime).toString();

					SharedPreferences.Editor editor = mySharedPreferences
							.edit();
					// storedSmokerReducerStarted locks cigarettes per day and per pack.
					// storedRemindMeTomorrow lets a later wake time change re-arm the reminder
					// alarm.
					editor.putBoolean("storedSmokerReducerStarted", true);
					editor.putString("storedScheduleStartTimeAndDate",
							scheduleStartTimeAndDate);
					editor.putBoolean("storedRemindMeTomorrow", true);
					editor.commit();
					
					// Recomputes the derived texts, so the snapshot below is written with current
					// values.
					getHabits();

					// Write to file
					try {
						// The snapshot of the starting inputs goes to a private file. A write
						// failure is printed and the start still goes ahead.
						writeOriginalDataToFile(wakeHourText, wakeMinuteText,
								wakeTimeText, sleepMinuteText, sleepHourText,
								sleepTimeText, cigsPerDayText, pricePerPackText,
								pricePerCigText, scheduleStartTimeAndDate,
								totalWakingTimeText, cigMoneyPerDayText,
								initialAverageTimeBetweenCigsText);
						
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Starts ServiceSetAlarms, then refreshes the row texts so row 7 shows the
					// running state.
					startAlarmScheduler();
					populateList(settingsList,
							settingsListDetails = getAndSetDetails(settingsList.length));
					adapter.notifyDataSetChanged();
					
					dialog.dismiss();

				}
			});
			alertDialog.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled
							dialog.dismiss();
						}
					});

			dialog = alertDialog.create();
			break;

		case MASTER_RESET:
			alertDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.masterResetPopupTitle)).setMessage(
							getString(R.string.masterResetPopupDesc) + "\n\n" +
									getString(R.string.masterResetPopupDesc2) + "\n\n" +
									getString(R.string.masterResetPopupDesc3));
			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Three cases by flag: data only clears preferences and the file;
							// service only stops the service; both do all of these. The case with
							// neither flag cannot arrive here, because the row click shows a toast
							// instead.
							if (serviceStarted == false && dataExists == true) {
							clearSharedData();
							try {
								clearOriginalDataToFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
							populateList(
									settingsList,
									settingsListDetails = getAndSetDetails(settingsList.length));
							adapter.notifyDataSetChanged();
							}
							
							if (serviceStarted == true && dataExists == false) {
								stopScheduleService();
							populateList(
									settingsList,
									settingsListDetails = getAndSetDetails(settingsList.length));
							adapter.notifyDataSetChanged();
							}
							if (serviceStarted == true && dataExists == true) {
								// Stopping first sets serviceStarted to false, and clearSharedData
								// writes that field back, so the stored flag ends up false.
								stopScheduleService();
								clearSharedData();
								try {
									clearOriginalDataToFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
								populateList(
										settingsList,
										settingsListDetails = getAndSetDetails(settingsList.length));
								adapter.notifyDataSetChanged();
								}
							dialog.dismiss();
						}
					});
			alertDialog.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Canceled
							dialog.dismiss();
						}
					});

			dialog = alertDialog.create();
			break;
			
		
			
		// Offers two ways out of a late start. The neutral button defers the start to the next
		// wake time; the positive button opens a further confirmation that starts today.
		case START_TIME_LATE_ERROR_REPORT:
			alertDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.scheduleWhenToStartTitlePopup)).setMessage(
							getString(R.string.scheduleWhenToStartDescPopup) + "\n\n" +
							getString(R.string.scheduleWhenToStartClickNowPopup) + "\n\n" +
							getString(R.string.scheduleWhenToStartTomorrowPopup) + "\n\n" +
							getString(R.string.scheduleWhenToStartAskPopup) 
							);

			alertDialog.setNeutralButton(
					getString(R.string.scheduleStartingLateStartTomorrowButtonText),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							
							// The "13" defaults matter only if keys are missing, which the
							// all-data check before this dialog rules out.
							int wakeHour = Integer.parseInt(mySharedPreferences.getString("storedWakeHourText", "13"));
							int wakeMinute = Integer.parseInt(mySharedPreferences.getString("storedWakeMinuteText", "13"));
							int sleepHour = Integer.parseInt(mySharedPreferences.getString("storedSleepHourText", "13"));
							
							// Set up Calendars
							
							Calendar tomorrowWakeTimeCalendar = Calendar.getInstance();
							// Today's date with the stored wake hour and minute. Seconds are
							// cleared next, so the alarm lands on a whole minute.
							tomorrowWakeTimeCalendar.set(tomorrowWakeTimeCalendar.get(Calendar.YEAR), tomorrowWakeTimeCalendar.get(Calendar.MONTH),
									tomorrowWakeTimeCalendar.get(Calendar.DAY_OF_MONTH), wakeHour, wakeMinute);
							tomorrowWakeTimeCalendar.set(Calendar.SECOND, 0);
							
							// The default choice is tomorrow's wake time, one day (86,400,000 ms)
							// after today's. The conditions below may replace it with today's.
							Long tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis() + 86400000L;
							
							// Set up time and date for today
							
							long rightNowTime = System.currentTimeMillis();
							String dateFormatStyle = "MMM dd, yyyy h:mmaa";
							scheduleStartTimeAndDate = DateFormat.format(
									dateFormatStyle, rightNowTime).toString();
							
							// Check day first
							
							Calendar rightNowCalendar = Calendar.getInstance();
							int rightNowHour = rightNowCalendar.get(Calendar.HOUR_OF_DAY);
							
							// Decide whether the next wake time is today or tomorrow
							
							Context context = getApplicationContext();
							// Only hours decide the day here, not minutes. The conditions never
							// overlap, so at most one of them replaces the value set above.
							if (rightNowHour >= 12 && wakeHour >= 12 && sleepHour < 12 && wakeHour > sleepHour) {
								tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis() + 86400000L;
							}
							// Example: wake 14, bed 2, current hour 9: today's 14:00 is still
							// ahead, so today is chosen. At current hour 15, the condition above
							// adds a day instead.
							if (rightNowHour < 12 && wakeHour >= 12 && sleepHour < 12 && wakeHour > sleepHour) {
								tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis();
							}
							// Example: wake 9, bed 1, current hour 5: bed hour has been reached,
							// so tomorrow's 9:00 is chosen. At current hour 0, before the 1
							// o'clock bed time, the condition two below chooses today's 9:00.
							if (rightNowHour < 12 && wakeHour < 12 && sleepHour < 12 && wakeHour > sleepHour
									&& rightNowHour >= sleepHour) {
								tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis() + 86400000L;
							}
							if (rightNowHour > 12 && wakeHour < 12 && sleepHour < 12 && wakeHour > sleepHour) {
								tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis() + 86400000L;
							}
							if (rightNowHour < 12 && wakeHour < 12 && sleepHour < 12 && wakeHour > sleepHour
									&& rightNowHour < sleepHour) {
								tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis();
							}
							// An evening pair with wake after bed, e.g. wake 20, bed 14, in a
							// morning hour: today's wake time is chosen.
							if (rightNowHour < 12 && wakeHour > 12 && sleepHour > 12 && wakeHour > sleepHour) {
								tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis();
							}
							// The same evening pair in the afternoon gives today's wake time,
							// unless the current hour has reached the wake hour; then tomorrow's
							// is used.
							if (rightNowHour >= 12 && wakeHour >= 12 && sleepHour >= 12 && wakeHour > sleepHour) {
								tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis();
								if (rightNowHour >= wakeHour && rightNowHour >= 12 && rightNowHour < 24) {
									tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis() + 86400000L;
								}
							}
							// The round trip through the calendar clears seconds on the chosen
							// instant.
							tomorrowWakeTimeCalendar.setTimeInMillis(tomorrowWakeTimeLong);
							tomorrowWakeTimeCalendar.set(Calendar.SECOND, 0);
							tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis();
							
							// Stores the wake time as tomorrowWakeTimeLong
							
							SharedPreferences.Editor editor = mySharedPreferences.edit();
							// The start flags are written even though tracking begins at the next
							// wake time, so the row shows as running and the locked fields stay
							// locked.
							editor.putBoolean("storedSmokerReducerStarted", true);
							editor.putString("storedScheduleStartTimeAndDate",
									scheduleStartTimeAndDate);
							editor.putLong("storedTomorrowWakeTimeLong", tomorrowWakeTimeLong);
							editor.commit();
							editor.putBoolean("storedRemindMeTomorrow", true);
							editor.commit();
							
							 // Start Alarm to remind tomorrow to start schedule again
							
							Intent startWakeupReminderClass = new Intent("com.fenvebex.smokerreducer.ACTION_SET_WAKEUP");
							AlarmManager wakeupAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							PendingIntent wakeupPI = PendingIntent.getBroadcast(getApplicationContext(), 0, startWakeupReminderClass, PendingIntent.FLAG_ONE_SHOT);
							
							// Fires 20 minutes (1,200,000 ms) before the chosen wake time and
							// wakes the device if it is asleep.
							wakeupAlarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowWakeTimeLong - 1200000L, wakeupPI);
							
							// Start other calculations...again...
							
							getHabits();
							
							// Reads back the value just committed; its day of month anchors
							// tomorrow's bed time.
							tomorrowWakeTimeCalendar.setTimeInMillis(mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0));
						
							int tomorrowWakeDay = tomorrowWakeTimeCalendar.get(Calendar.DAY_OF_MONTH);
							
							int sleepHourTomorrow = Integer.parseInt(mySharedPreferences.getString("storedSleepHourText", "0"));
							int sleepMinuteTomorrow = Integer.parseInt(mySharedPreferences.getString("storedSleepMinuteText", "0"));
							
							Calendar tomorrowSleepTimeCalendar = Calendar.getInstance();
							// Bed time on the wake day; if that is not after the wake instant, it
							// moves forward a day. Example: wake 8:00 and bed 1:30 on the same
							// date puts bed before wake, so bed becomes 1:30 the next day.
							tomorrowSleepTimeCalendar.set(tomorrowWakeTimeCalendar.get(Calendar.YEAR), tomorrowWakeTimeCalendar.get(Calendar.MONTH),
									tomorrowWakeDay, sleepHourTomorrow, sleepMinuteTomorrow);
							tomorrowSleepTimeCalendar.set(Calendar.SECOND, 0);
							long tomorrowSleepTimeLong = tomorrowSleepTimeCalendar.getTimeInMillis();
							
							if (tomorrowSleepTimeLong <= tomorrowWakeTimeLong) {
								tomorrowSleepTimeLong += 86400000L;
								
							}
							
							Intent startDailyResetService = new Intent("com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA");
							AlarmManager dailyResetAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							// Uses the same request code 0 as the reminder but a different action,
							// so the two alarms stay distinct.
							PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, startDailyResetService, PendingIntent.FLAG_ONE_SHOT);
							
							// The daily reset alarm fires at that bed time.
							dailyResetAlarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowSleepTimeLong, pi);
							// The editor keeps working after a commit; this put is written by the
							// commit that follows.
							editor.putLong("storedTomorrowSleepTimeLong", tomorrowSleepTimeLong);
							editor.commit();
							
							// Write to file
							try {
								writeOriginalDataToFile(wakeHourText, wakeMinuteText,
										wakeTimeText, sleepMinuteText, sleepHourText,
										sleepTimeText, cigsPerDayText, pricePerPackText,
										pricePerCigText, scheduleStartTimeAndDate,
										totalWakingTimeText, cigMoneyPerDayText,
										initialAverageTimeBetweenCigsText);
								
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							// The message is built when this dialog id is first created, from the
							// storedTomorrowWakeTimeLong committed above.
							showDialog(START_TOMORROW_DIALOG_MESSAGE);
							dialog.dismiss();
						}
					});
			
			alertDialog.setPositiveButton(getString(R.string.scheduleStartingLateStartNowButtonText),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
							// Start now: opens the confirmation that starts today's schedule.
							showDialog(START_TIME_LATE_DIALOG_MESSAGE);
							dialog.dismiss();
					}	
					});
			dialog = alertDialog.create();
			break;
			
		// Only one button. Accepting defers the start to the next wake time and arms the reminder
		// and reset alarms.
		case START_TIME_EARLY_ERROR_REPORT:
			alertDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.scheduleStaringEarlyTitlePopup)).setMessage(
							getString(R.string.scheduleStartingEarlyDescPopup) + "\n\n" +
							getString(R.string.scheduleStartingEarlyDesc2Popup) + "\n\n" +
							getString(R.string.scheduleStartingEarlyDesc3Popup) + "\n\n" +
							getString(R.string.scheduleStartingEarlyDesc4Popup)	
							);
			
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Set up time and date for today
					long rightNowTime = System.currentTimeMillis();
					String dateFormatStyle = "MMM dd, yyyy h:mmaa";
					scheduleStartTimeAndDate = DateFormat.format(
							dateFormatStyle, rightNowTime).toString();
					
					// Set up Calendars
					Calendar tomorrowWakeTimeCalendar = Calendar.getInstance();
					
					// Today at the stored wake hour and minute. The "0" defaults matter only when
					// keys are missing.
					tomorrowWakeTimeCalendar.set(tomorrowWakeTimeCalendar.get(Calendar.YEAR), tomorrowWakeTimeCalendar.get(Calendar.MONTH),
							tomorrowWakeTimeCalendar.get(Calendar.DAY_OF_MONTH),
							Integer.parseInt(mySharedPreferences.getString("storedWakeHourText", "0")),
							Integer.parseInt(mySharedPreferences.getString("storedWakeMinuteText", "0")));
					
					tomorrowWakeTimeCalendar.set(Calendar.SECOND, 0);
					
					long tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis();
					
					// Check day first
					Calendar rightNowCalendar = Calendar.getInstance();
					int rightNowHour = rightNowCalendar.get(Calendar.HOUR_OF_DAY);
					
					int wakeHour = Integer.parseInt(mySharedPreferences.getString("storedWakeHourText", "0"));
					int sleepHour = Integer.parseInt(mySharedPreferences.getString("storedSleepHourText", "0"));
					
					// Decide whether the next wake time is today or tomorrow
					
					if (wakeHour < 12) { // Wake time is AM
						if (rightNowHour > 12 && sleepHour > 12){
							tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis() + 86400000L;
						}
					}
					
					// Each condition assigns from today's base value rather than adding to the
					// current result, so when both match, the shift is still one day. Example:
					// wake 7, bed 23, current hour 23 matches both and still gives tomorrow 7:00.
					// Before wake, e.g. hour 5, neither matches and today's 7:00 stays.
					if (rightNowHour >= 12 && wakeHour <= 12) {
						
						if (sleepHour >= 12) {
							if (wakeHour < sleepHour) {
								//Need to bump up tomorrow wake day time milli
								tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis() + 86400000L;
							}
						}
					}
					
					// Stores the wake time as tomorrowWakeTimeLong
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					// Unlike the deferred late path, this path starts ServiceSetAlarms right after
					// storing the flags.
					editor.putLong("storedTomorrowWakeTimeLong", tomorrowWakeTimeLong);
					editor.putBoolean("storedSmokerReducerStarted", true);
					editor.putString("storedScheduleStartTimeAndDate",
							scheduleStartTimeAndDate);
					editor.commit();
					
					// Start Service to trigger Alarm Scheduler
					
					startAlarmScheduler();
					
					// Bed time is built on the wake day, then pushed a day forward when it falls
					// on or before the wake instant.
					tomorrowWakeTimeCalendar.setTimeInMillis(mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0));
					int tomorrowWakeDay = tomorrowWakeTimeCalendar.get(Calendar.DAY_OF_MONTH);
					
					int sleepHourTomorrow = Integer.parseInt(mySharedPreferences.getString("storedSleepHourText", "0"));
					int sleepMinuteTomorrow = Integer.parseInt(mySharedPreferences.getString("storedSleepMinuteText", "0"));
					
					Calendar tomorrowSleepTimeCalendar = Calendar.getInstance();
					tomorrowSleepTimeCalendar.set(tomorrowWakeTimeCalendar.get(Calendar.YEAR), tomorrowWakeTimeCalendar.get(Calendar.MONTH),
												  tomorrowWakeDay, sleepHourTomorrow, sleepMinuteTomorrow);
					
					tomorrowSleepTimeCalendar.set(Calendar.SECOND, 0);
					
					long tomorrowSleepTimeLong = tomorrowSleepTimeCalendar.getTimeInMillis();
					
					if (tomorrowSleepTimeLong <= tomorrowWakeTimeLong) {
						tomorrowSleepTimeLong += 86400000L;
					}
					
					//Need to zap those seconds!
					
					Calendar squashTheSeconds = Calendar.getInstance();
					squashTheSeconds.setTimeInMillis(tomorrowSleepTimeLong);
					squashTheSeconds.set(Calendar.SECOND, 0);
					tomorrowSleepTimeLong = squashTheSeconds.getTimeInMillis();
					
					// The daily reset alarm uses request code 0, which matches the code-0 cancels
					// in clearSharedData and the sleep time listener.
					Intent startDailyResetService = new Intent("com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA");
					AlarmManager dailyResetAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, startDailyResetService, PendingIntent.FLAG_ONE_SHOT);
					
					dailyResetAlarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowSleepTimeLong, pi);
					editor.putLong("storedTomorrowSleepTimeLong", tomorrowSleepTimeLong);
					editor.commit();
					
					 // Start Alarm to remind tomorrow to start schedule again
					editor.putBoolean("storedRemindMeTomorrow", true);
					editor.commit();
					
					//Need to zap those seconds!!
					
					squashTheSeconds.setTimeInMillis(tomorrowWakeTimeLong);
					squashTheSeconds.set(Calendar.SECOND, 0);
					tomorrowWakeTimeLong = squashTheSeconds.getTimeInMillis();
					
					Intent startWakeupReminderClass = new Intent("com.fenvebex.smokerreducer.ACTION_SET_WAKEUP");
					AlarmManager wakeupAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					PendingIntent wakeupPI = PendingIntent.getBroadcast(getApplicationContext(), 0, startWakeupReminderClass, PendingIntent.FLAG_ONE_SHOT);
					
					// The reminder fires 20 minutes before the chosen wake time, as in the
					// deferred late path.
					wakeupAlarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowWakeTimeLong - 1200000L, wakeupPI);
					
					// Reset list and message
					
					populateList(
							settingsList,
							settingsListDetails = getAndSetDetails(settingsList.length));
					adapter.notifyDataSetChanged();
					
					dialog.dismiss();

				}
				});
			dialog = alertDialog.create();
			break;
			
		// Start now after a late warning. It follows the same steps as the plain confirmation: it
		// writes the snapshot and starts ServiceSetAlarms today, without setting the reset or
		// reminder alarms used by the deferred paths.
		case START_TIME_LATE_DIALOG_MESSAGE:
			
			alertDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.scheduleNeedCigsSmokedTodayTitlePopup)).setMessage(
							getString(R.string.scheduleNeedCigsSmokedTodayDescPopup) + "\n\n" +
							getString(R.string.scheduleNeedCigsSmokedTodayDesc3Popup)
							
							);
			
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Setup Current Time and Date
					long rightNowTime = System.currentTimeMillis();
					String dateFormatStyle = "MMM dd, yyyy h:mmaa";
					scheduleStartTimeAndDate = DateFormat.format(
							dateFormatStyle, rightNowTime).toString();
					
					SharedPreferences.Editor editor = mySharedPreferences
							.edit();
					editor.putBoolean("storedSmokerReducerStarted", true);
					editor.putString("storedScheduleStartTimeAndDate",
							scheduleStartTimeAndDate);
					editor.putBoolean("storedRemindMeTomorrow", true);
					editor.commit();
					
					getHabits();
					
					// Write to file
					try {
						writeOriginalDataToFile(wakeHourText, wakeMinuteText,
								wakeTimeText, sleepMinuteText, sleepHourText,
								sleepTimeText, cigsPerDayText, pricePerPackText,
								pricePerCigText, scheduleStartTimeAndDate,
								totalWakingTimeText, cigMoneyPerDayText,
								initialAverageTimeBetweenCigsText);
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					startAlarmScheduler();
					populateList(
							settingsList,
							settingsListDetails = getAndSetDetails(settingsList.length));
					adapter.notifyDataSetChanged();
					dialog.dismiss();
					
				}
			});
			
			dialog = alertDialog.create();
			break;
			
		case SMOKER_REDUCER_ALREADY_RUNNING_ERROR_REPORT:
			alertDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.smokerReducerAlreadyRunningPopupTitle)).setMessage(
							getString(R.string.smokerReducerAlreadyRunningPopupDesc) + "\n\n" +
							getString(R.string.smokerReducerAlreadyRunningPopupDesc2));
			
			alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.dismiss();
				}
			});
			
			dialog = alertDialog.create();
			break;
			
		case TODAY_ALREADY_RUNNING_ERROR_REPORT:
			alertDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.todayAlreadyRunningPopupTitle)).setMessage(
							getString(R.string.todayAlreadyRunningPopupDesc) + "\n\n" +
							getString(R.string.todayAlreadyRunningPopupDescHowever) + "\n\n" + 
							getString(R.string.todayAlreadyRunningPopupDesc2));
			
			alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.dismiss();
				}
			});
			
			dialog = alertDialog.create();
			break;
			
		case START_TOMORROW_DIALOG_MESSAGE:
			
			// Read once, when this dialog id is first created; a missing key gives 0, which is
			// formatted like any other instant.
			long tomorrowWakeTimeInMillisLong = mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0);
			
			// 12-hour format with an AM/PM marker, e.g. "7:05 AM".
			String dateFormatStyle = "h:mm a";
			String tomorrowWakeTimeString = DateFormat.format(
					dateFormatStyle, tomorrowWakeTimeInMillisLong).toString();
			
			alertDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.startTomorrowDialogTitle)).setMessage(
							getString(R.string.startTomorrowDialogDesc) + " " +
							tomorrowWakeTimeString + "." + "\n\n" +
							getString(R.string.startTomorrowDialogDesc2));
			
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					dialog.dismiss();
				}
			});
			
			dialog = alertDialog.create();
			break;
			
		case ERROR_DIALOG_USE_NUMBERS:
			alertDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.errorDialogUseNumbersTitle)).setMessage(
							getString(R.string.errorDialogUseNumbersDesc) + "\n\n" +
							getString(R.string.errorDialogUseNumbersDesc2) + "\n\n" +
							getString(R.string.errorDialogUseNumbersDesc3) + "\n\n" +
							getString(R.string.errorDialogUseNumbersDesc4));

			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							dialog.dismiss();
						}
					});
			
			dialog = alertDialog.create();
			break;
			
		case ERROR_DIALOG_CIGS_PER_PACK:
			// The listed counts match the values accepted in the cigarettes-per-pack dialog.
			alertDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.errorDialogCigsPerPackTitle)).setMessage(
							getString(R.string.errorDialogCigsPerPackDesc) + "\n" + 
							"   -10\n" +
							"   -14\n" +
							"   -20\n" +
							"   -25\n" +
							"   -30\n" +
							"   -40\n" +
							"   -50"
							);

			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							dialog.dismiss();
						}
					});
			
			dialog = alertDialog.create();
			break;
			
		case SET_SOUNDS_ON_OFF_DIALOG:
			alertDialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.setSoundsOnOffDialogTitle)).setMessage(
							getString(R.string.setSoundsOnOffDialogDesc) + "\n\n" +
							getString(R.string.setSoundsOnOffDialogDesc2));

			// Both buttons commit storedSoundsOn and refresh row 5, whose text reads the flag with
			// a default of true.
			alertDialog.setPositiveButton("ON",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							SharedPreferences.Editor editor =  mySharedPreferences.edit();
							editor.putBoolean("storedSoundsOn", true);
							editor.commit();
							
							populateList(
									settingsList,
									settingsListDetails = getAndSetDetails(settingsList.length));
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					});
			
			alertDialog.setNegativeButton("OFF",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							SharedPreferences.Editor editor =  mySharedPreferences.edit();
							editor.putBoolean("storedSoundsOn", false);
							editor.commit();
							
							populateList(
									settingsList,
									settingsListDetails = getAndSetDetails(settingsList.length));
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					});
			
			dialog = alertDialog.create();
			break;
		}
		return dialog;
	}
		// Time Picker Dialog listeners
	
		private TimePickerDialog.OnTimeSetListener WakeTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// hourOfDay runs from 0 to 23 regardless of the 12-hour face.
				wakeHour = hourOfDay;
				wakeMinute = minute;

				// Unpadded texts: 7:05 gives "7" and "5", which assignVariables joins as "7:5".
				// SimpleDateFormat still parses that with "HH:mm", because each field is separated
				// by the colon.
				wakeHourText = Integer.toString(wakeHour);
				wakeMinuteText = Integer.toString(wakeMinute);

				String preftime = hourOfDay + ":" + minute;
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				SimpleDateFormat dfOut = new SimpleDateFormat("hh:mm a");
				
				try {
					wakeDate = df.parse(preftime);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				
				// Display text in 12-hour form, e.g. "07:05 AM".
				wakeTimeText = dfOut.format(wakeDate);
				
				dataExists = true;
				SharedPreferences.Editor editor =  mySharedPreferences
						.edit();
				editor.putString("storedWakeHourText",
						wakeHourText);
				editor.putString("storedWakeMinuteText",
						wakeMinuteText);
				editor.putString("storedWakeTimeText",
						wakeTimeText);
				editor.putBoolean("storedDoesDataExist", dataExists);
				editor.commit();

				populateList(
						settingsList,
						settingsListDetails = getAndSetDetails(settingsList.length));
				adapter.notifyDataSetChanged();
				
				// While a schedule runs, the pending wake instant moves to the new time and the
				// reminder alarm is re-armed.
				if (mySharedPreferences.getBoolean("storedSmokerReducerStarted", false) == true) {
					//get scheduleStart Time
					String storedScheduleStartTimeAndDate;
					String dateFormatStyle = "MMM dd, yyyy h:mmaa";
					storedScheduleStartTimeAndDate = mySharedPreferences.getString("storedScheduleStartTimeAndDate", "0");
					SimpleDateFormat fullDateDf = new SimpleDateFormat(dateFormatStyle);
					try {
						fullDateDf.parse(storedScheduleStartTimeAndDate);
					} catch (ParseException e) {
						
					}
					Calendar currentHourCalendar = Calendar.getInstance();
					currentHourCalendar.setTimeInMillis(System.currentTimeMillis());
					int currentHour = currentHourCalendar.get(Calendar.HOUR_OF_DAY);
					
					// 0 means no wake instant is stored yet, so today's date at the new time is
					// used.
					long tomorrowWakeTimeLong = mySharedPreferences.getLong("storedTomorrowWakeTimeLong", 0);
					
					Calendar tomorrowWakeTimeCalendar = Calendar.getInstance();
					
					if (tomorrowWakeTimeLong == 0) {
						tomorrowWakeTimeCalendar.set(tomorrowWakeTimeCalendar.get(Calendar.YEAR), tomorrowWakeTimeCalendar.get(Calendar.MONTH),
								tomorrowWakeTimeCalendar.get(Calendar.DAY_OF_MONTH), wakeHour, wakeMinute);
						tomorrowWakeTimeCalendar.set(Calendar.SECOND, 0);
					} else {
						tomorrowWakeTimeCalendar.setTimeInMillis(tomorrowWakeTimeLong);
						tomorrowWakeTimeCalendar.set(Calendar.SECOND, 0);
					}
					
					// Hour of the stored wake instant, before the change.
					int tmpWakeHour = tomorrowWakeTimeCalendar.get(Calendar.HOUR_OF_DAY);
					int tmpWakeMinute = tomorrowWakeTimeCalendar.get(Calendar.MINUTE);
					
					int wakeHourChange = wakeHour - tmpWakeHour;
					int wakeMinuteChange = wakeMinute - tmpWakeMinute;
					
					// Keeps the stored day and swaps in the new hour and minute.
					tomorrowWakeTimeCalendar.set(tomorrowWakeTimeCalendar.get(Calendar.YEAR), tomorrowWakeTimeCalendar.get(Calendar.MONTH),
											     tomorrowWakeTimeCalendar.get(Calendar.DAY_OF_MONTH), wakeHour, wakeMinute, 0);
					
					// Crossing midnight forward: an old evening wake (18 or later) replaced by a
					// morning one moves to the next day. Example: old 22:00, new 6:00 gives 6:00
					// the day after. The lenient Calendar carries a day past the month end into
					// the next month.
					if (tmpWakeHour >= 18) {
						if (wakeHour >= 0) {
							if (wakeHour < 12) {
								tomorrowWakeTimeCalendar.set(tomorrowWakeTimeCalendar.get(Calendar.YEAR), tomorrowWakeTimeCalendar.get(Calendar.MONTH),
										tomorrowWakeTimeCalendar.get(Calendar.DAY_OF_MONTH) + 1, wakeHour, wakeMinute, 0);
							}
						}
					}
					
					// Crossing back: an old morning wake replaced by an evening one (18 or later)
					// moves to the day before. Example: old 6:00, new 20:00 gives 20:00 the
					// previous day.
					if (tmpWakeHour >= 0 && tmpWakeHour < 12) {
						if (wakeHour >= 18) {
							tomorrowWakeTimeCalendar.set(tomorrowWakeTimeCalendar.get(Calendar.YEAR), tomorrowWakeTimeCalendar.get(Calendar.MONTH),
									tomorrowWakeTimeCalendar.get(Calendar.DAY_OF_MONTH) - 1, wakeHour, wakeMinute, 0);
						}
					}
					
					tomorrowWakeTimeLong = tomorrowWakeTimeCalendar.getTimeInMillis();
					
					
					// Stored before the broadcast, so any receiver reading the key sees the new
					// instant.
					editor.putLong("storedTomorrowWakeTimeLong", tomorrowWakeTimeLong);
					editor.commit();
					
					Intent wakeTimeChangedIntent = new Intent(WAKE_TIME_CHANGED);
					sendBroadcast(wakeTimeChangedIntent);
					
					// Runs only when the reminder flag is set. It cancels the reminder armed when
					// the schedule began, matched by action and request code 0, then arms a new
					// one 20 minutes before the new wake instant. Every pass of the loop builds
					// the same PendingIntent.
					if (mySharedPreferences.getBoolean("storedRemindMeTomorrow", false) == true) {
						for(int x = 0; x < 4; x++) {
							 AlarmManager cancelPendingAlarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							 Intent restartActivity = new Intent("com.fenvebex.smokerreducer.ACTION_SET_WAKEUP");
							 PendingIntent cancelAlarmPI = PendingIntent.getBroadcast(getApplicationContext(), 0, restartActivity, PendingIntent.FLAG_ONE_SHOT);
							 cancelPendingAlarms.cancel(cancelAlarmPI);
						}
						
						Intent startWakeupReminderClass = new Intent("com.fenvebex.smokerreducer.ACTION_SET_WAKEUP");
						AlarmManager wakeupAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						PendingIntent setNewWakeupPI = PendingIntent.getBroadcast(getApplicationContext(), 0, startWakeupReminderClass, PendingIntent.FLAG_ONE_SHOT);
						
						wakeupAlarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowWakeTimeLong - 1200000L, setNewWakeupPI);
					}

				}
			}
		};
		
		private TimePickerDialog.OnTimeSetListener SleepTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Follows the same storage steps as the wake listener, applied to bed time.
				sleepHour = hourOfDay;
				sleepMinute = minute;

				sleepHourText = Integer.toString(sleepHour);
				sleepMinuteText = Integer.toString(sleepMinute);

				String preftime = hourOfDay + ":" + minute;
				SimpleDateFormat df = new SimpleDateFormat("HH:mm");
				SimpleDateFormat dfOut = new SimpleDateFormat("hh:mm a");
				

				try {
					sleepDate = df.parse(preftime);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				
				sleepTimeText = dfOut.format(sleepDate);
				
				dataExists = true;
				SharedPreferences.Editor editor =  mySharedPreferences
						.edit();
				editor.putString("storedSleepHourText",
						sleepHourText);
				editor.putString("storedSleepMinuteText",
						sleepMinuteText);
				editor.putString("storedSleepTimeText",
						sleepTimeText);
				editor.putBoolean("storedDoesDataExist", dataExists);
				editor.commit();

				populateList(
						settingsList,
						settingsListDetails = getAndSetDetails(settingsList.length));
				adapter.notifyDataSetChanged();
				
				// While a schedule runs, the daily reset alarm moves to the new bed time.
				if (mySharedPreferences.getBoolean("storedSmokerReducerStarted", false) == true) {
					
					long tomorrowSleepTimeLong = mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0);
					// With no stored bed instant (0), any reset alarm with request code 0 is
					// cancelled before a new one is set below.
					if (tomorrowSleepTimeLong < 1) {
						for(int x = 0; x < 4; x++) {
						AlarmManager dailyResetAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						Intent killResetAlarmIntent = new Intent("com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA");
						PendingIntent killPI = PendingIntent.getBroadcast(getApplicationContext(), 0, killResetAlarmIntent, PendingIntent.FLAG_ONE_SHOT);
						dailyResetAlarmManager.cancel(killPI);
						}
					}
					
					Calendar currentHourCalendar = Calendar.getInstance();
					currentHourCalendar.setTimeInMillis(System.currentTimeMillis());
					int currentHour = currentHourCalendar.get(Calendar.HOUR_OF_DAY);
					
					tomorrowSleepTimeLong = mySharedPreferences.getLong("storedTomorrowSleepTimeLong", 0);
					
					Calendar tomorrowSleepTimeCalendar = Calendar.getInstance();
					
					// A stored 0 falls back to today at the new bed time.
					if (tomorrowSleepTimeLong == 0) {
						tomorrowSleepTimeCalendar.set(tomorrowSleepTimeCalendar.get(Calendar.YEAR), tomorrowSleepTimeCalendar.get(Calendar.MONTH),
								tomorrowSleepTimeCalendar.get(Calendar.DAY_OF_MONTH), sleepHour, sleepMinute);
						tomorrowSleepTimeCalendar.set(Calendar.SECOND, 0);
					} else {
						tomorrowSleepTimeCalendar.setTimeInMillis(tomorrowSleepTimeLong);
						tomorrowSleepTimeCalendar.set(Calendar.SECOND, 0);
					}
					
					int tmpSleepHour = tomorrowSleepTimeCalendar.get(Calendar.HOUR_OF_DAY);
					int tmpSleepMinute = tomorrowSleepTimeCalendar.get(Calendar.MINUTE);
					
					int sleepHourChange = sleepHour - tmpSleepHour;
					int sleepMinuteChange = sleepMinute - tmpSleepMinute;
					
					
					tomorrowSleepTimeCalendar.set(tomorrowSleepTimeCalendar.get(Calendar.YEAR), tomorrowSleepTimeCalendar.get(Calendar.MONTH),
							tomorrowSleepTimeCalendar.get(Calendar.DAY_OF_MONTH), sleepHour, sleepMinute, 0);
					
					// Same day-crossing rules as for wake time: evening to morning moves forward a
					// day, morning to evening moves back a day. Example: stored bed 23:30, new
					// 0:30 gives 0:30 the following day.
					if (tmpSleepHour >= 18) {
						if (sleepHour >= 0) {
							if (sleepHour < 12) {
								tomorrowSleepTimeCalendar.set(tomorrowSleepTimeCalendar.get(Calendar.YEAR), tomorrowSleepTimeCalendar.get(Calendar.MONTH),
										tomorrowSleepTimeCalendar.get(Calendar.DAY_OF_MONTH) + 1, sleepHour, sleepMinute, 0);
							}
						}
					}
					
					if (tmpSleepHour >= 0 && tmpSleepHour < 12) {
						if (sleepHour >= 18) {
							tomorrowSleepTimeCalendar.set(tomorrowSleepTimeCalendar.get(Calendar.YEAR), tomorrowSleepTimeCalendar.get(Calendar.MONTH),
									tomorrowSleepTimeCalendar.get(Calendar.DAY_OF_MONTH) - 1, sleepHour, sleepMinute, 0);
						}
					}
					
					tomorrowSleepTimeLong = tomorrowSleepTimeCalendar.getTimeInMillis();
					
					
					// The new instant is stored, then the reset alarm is set to fire at it.
					editor.putLong("storedTomorrowSleepTimeLong", tomorrowSleepTimeLong);
					editor.commit();
					
					Intent startDailyResetService = new Intent("com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA");
					AlarmManager dailyResetAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, startDailyResetService, PendingIntent.FLAG_ONE_SHOT);
					
					dailyResetAlarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowSleepTimeLong, pi);
				}
			}
		};

	/**
	 * Checks stored and computed inputs, showing toasts for each failure, and returns true only if
	 * all four checks pass. Each check runs regardless of the others.
	 */
	private boolean checkAllData() {
		boolean timesCheck = true;
		boolean cigsPerDayCheck = true;
		boolean pricePerPackCheck = true;
		boolean cigsPerPackCheck = true;
		boolean goodToGo = true;

		// 1,200,000 ms times 12 is 14,400,000 ms, or four hours. Example: wake 7:00 and bed 10:00
		// gives three hours and fails.
		if (wakingTimeInMillisecondsLong < 1200000L*12) {
			Context context = getApplicationContext();
			CharSequence text = "You must be awake for at least 4 hours in the day. " +
					" Please check the time you smoke your first cigarette and your bed time.";
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, text, duration);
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
			toast.show();
			
			timesCheck = false;
		}
		
		try {
			// Cigarettes per day must be a whole number from 3 to 75. Example: "2" shows the
			// too-few toast and "80" the too-many toast. "2.5" contains a dot, so the inner parse
			// throws and the catch below fails the check.
			if (mySharedPreferences.getString("storedCigsPerDayText", "0").contains(".")
					|| Integer.parseInt(mySharedPreferences.getString(
							"storedCigsPerDayText", "0")) < 3
					|| Integer.parseInt(mySharedPreferences.getString(
							"storedCigsPerDayText", "0")) > 75
					) {
				if (Integer.parseInt(
						mySharedPreferences.getString("storedCigsPerDayText",
								"0")) < 3
								) {
					Context context = getApplicationContext();
					CharSequence text = "You must smoke at least 3 cigarettes per day in order to even use this schedule.";
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
					toast.show();
					toast.show();
				}
				if (Integer.parseInt(
						mySharedPreferences.getString("storedCigsPerDayText",
								"0")) >= 3
								&& Integer.parseInt(
										mySharedPreferences.getString("storedCigsPerDayText",
												"0")) > 75
												) {
					Context context = getApplicationContext();
					CharSequence text = "Cigarettes per day cannot be more than 75.";
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
					toast.show();
					toast.show();
					
				}
				cigsPerDayCheck = false;
				
			} 
		} catch (RuntimeException e) {
			// Any parse failure, e.g. non-digit text, fails this check.
			cigsPerDayCheck = false;
			Context context = getApplicationContext();
			CharSequence text = "Stop shifting off!!!";
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			toast.show();
			toast.show();
		} 
		
		// The price must lie from 1 to 100 inclusive, compared as a float. The pre-start dialog
		// stores only digits with at most one dot.
		if (Float.parseFloat(mySharedPreferences.getString("storedPricePerPackText", "0")) < 1
				|| Float.parseFloat(mySharedPreferences
				.getString("storedPricePerPackText", "0")) > 100) {
			// Get currency information
			Locale thisCountry = Locale.getDefault();
			// The symbol comes from the default locale's currency, not from anything the user
			// entered.
			Currency currentCurrency = NumberFormat.getCurrencyInstance(thisCountry).getCurrency();
			String thisCurrencySymbol = currentCurrency.getSymbol();
			
			if (Float.parseFloat(mySharedPreferences.getString(
					"storedPricePerPackText", "0")) < 1) {
				Context context = getApplicationContext();
				CharSequence text = "A place where a pack of cigarettes is less than " 
						+ thisCurrencySymbol + Integer.toString(1) + ".00" +
						" doesn't exist.";
				int duration = Toast.LENGTH_LONG;
				
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				toast.show();
				toast.show();
				
				text = "Please set a real price for a pack of cigarettes.";
				toast = Toast.makeText(context, text, duration);
				
				toast.show();
				toast.show();
				
				
			}
			if (Float.parseFloat(mySharedPreferences.getString(
					"storedPricePerPackText", "0")) > 100) {
				Context context = getApplicationContext();
				CharSequence text = "There's no way you're paying more than "
						+ thisCurrencySymbol + Integer.toString(100) + ".00"
						+ " for a pack of cigarettes.";
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				toast.show();
				toast.show();

				text = "Please set a real price for a pack of cigarettes.";
				toast = Toast.makeText(context, text, duration);

				toast.show();
				toast.show();

			}
			pricePerPackCheck = false;
		}
		
		try {
			
			// No number equals all seven values, so this test holds for every parsed count and the
			// flag is first cleared. The test below sets it back for the seven accepted counts.
			// Example: "20" passes, while "12" shows both toasts, the second one echoing the
			// stored text.
			if (Integer.parseInt(cigsPerPackText) != 10 ||
					Integer.parseInt(cigsPerPackText) != 14 ||
					Integer.parseInt(cigsPerPackText) != 20 ||
					Integer.parseInt(cigsPerPackText) != 25 ||
					 Integer.parseInt(cigsPerPackText) != 30 ||
					Integer.parseInt(cigsPerPackText) != 40 ||
					Integer.parseInt(cigsPerPackText) != 50) {
				cigsPerPackCheck = false;
				
				if  (Integer.parseInt(cigsPerPackText) == 10 ||
						Integer.parseInt(cigsPerPackText) == 14 ||
						Integer.parseInt(cigsPerPackText) == 20 ||
						Integer.parseInt(cigsPerPackText) == 25 ||
						 Integer.parseInt(cigsPerPackText) == 30 ||
						Integer.parseInt(cigsPerPackText) == 40 ||
						Integer.parseInt(cigsPerPackText) == 50) {
					cigsPerPackCheck = true;
				}
				if (!cigsPerPackCheck) {
					Context context = getApplicationContext();
					CharSequence text = "The amount of cigarettes per pack should be either 10 or 20.";
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
					toast.show();
					toast.show();
					Toast toast2 = Toast.makeText(context, cigsPerPackText, duration);
					toast2.show();
					toast2.show();
					toast2.show();
				}
			}
			} catch (RuntimeException e) {
				// A count that does not parse lands here and gets its own toast.
				Context context = getApplicationContext();
				CharSequence text = "Stop shifting off!!";
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				toast.show();
				toast.show();
		}

		// One failed check is enough to block the start.
		if (timesCheck == false || cigsPerDayCheck == false
				|| pricePerPackCheck == false || cigsPerPackCheck == false) {
			goodToGo = false;
		}

		return goodToGo;

	}
	
	/**
	 * Builds today's waking window around the current hour. It reports late when now is more than
	 * 20 minutes past the window's wake time and still before its bed time.
	 */
	private boolean checkStartTimeLate() {
		boolean startingScheduleLate = false;
		
		// Stored hour and minute texts, with fallbacks used only when a key is missing.
		int wakeHourFromPrefs = Integer.parseInt(mySharedPreferences.getString("storedWakeHourText", "13"));
		int wakeMinuteFromPrefs = Integer.parseInt(mySharedPreferences.getString("storedWakeMinuteText", "0"));
		int sleepHourFromPrefs = Integer.parseInt(mySharedPreferences.getString("storedSleepHourText", "13"));
		int sleepMinuteFromPrefs = Integer.parseInt(mySharedPreferences.getString("storedSleepMinuteText", "13"));
		
		Calendar wakeTimeTodayCalendar = Calendar.getInstance();
		wakeTimeTodayCalendar.set(wakeTimeTodayCalendar.get(Calendar.YEAR), wakeTimeTodayCalendar.get(Calendar.MONTH),
									wakeTimeTodayCalendar.get(Calendar.DAY_OF_MONTH), wakeHourFromPrefs, wakeMinuteFromPrefs);
		
		int wakeHour = wakeTimeTodayCalendar.get(Calendar.HOUR_OF_DAY);
		
		Calendar sleepTimeTodayCalendar = Calendar.getInstance();
		sleepTimeTodayCalendar.set(sleepTimeTodayCalendar.get(Calendar.YEAR), sleepTimeTodayCalendar.get(Calendar.MONTH),
									sleepTimeTodayCalendar.get(Calendar.DAY_OF_MONTH), sleepHourFromPrefs, sleepMinuteFromPrefs);
		
		int sleepHour = sleepTimeTodayCalendar.get(Calendar.HOUR_OF_DAY);
		
		Calendar currentTimeCalendar = Calendar.getInstance();
		currentTimeCalendar.set(currentTimeCalendar.get(Calendar.YEAR), currentTimeCalendar.get(Calendar.MONTH)
				, currentTimeCalendar.get(Calendar.DAY_OF_MONTH), currentTimeCalendar.get(Calendar.HOUR_OF_DAY), currentTimeCalendar.get(Calendar.MINUTE));

		long currentTimeAndDateLong = currentTimeCalendar.getTimeInMillis();
		
		int currentHour = currentTimeCalendar.get(Calendar.HOUR_OF_DAY);
		
		// Start from today's wake and bed instants; the cascade below may move either one a day
		// back or forward. The blocks are tested in order, and a later match overwrites an earlier
		// one.
		long todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
		long todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
		
		// Shift today's wake and sleep times by a day depending on the current hour
			
		Context context = getApplicationContext();
		
		// Both times at or before noon with wake after bed, e.g. wake 9, bed 1, in the afternoon:
		// bed moves to tomorrow, so the window runs from today's wake.
		if (currentHour >= 12) {
			if (wakeHour <= 12) {
				if (sleepHour <= 12) {
						if (wakeHour > sleepHour) {
							todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
							todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
						}
				}
			}
		}
		
		if (currentHour >= 12 && wakeHour >= 12) {
			if (sleepHour < 12) {
				if (wakeHour > sleepHour) {
					todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
					todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
				}
			}
		}
		
		// Evening wake and early-morning bed, e.g. wake 14, bed 2. At hour 9 the window runs from
		// today 14:00 to tomorrow 2:00. At hour 1, before bed, it runs from yesterday 14:00 to
		// today 2:00, so now lies inside it.
		if (currentHour < 12 && wakeHour >= 12) {
			if (sleepHour < 12) {
				if (wakeHour > sleepHour) {
					todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
					todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
					
					if (currentHour < 12 && currentHour < sleepHour) { 
						todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
						todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() - 86400000L;
					}
					
				}
			}
		}
		
		if (currentHour < 12 && wakeHour <= 12) {
			if (sleepHour <= 12) {
				if (wakeHour > sleepHour) {
					if (currentHour < sleepHour) {
						todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
						todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() - 86400000L;
					}
				}
			}
		}
		
		if (currentHour < 12 && wakeHour < 12) {
			if (sleepHour < 12) {
				if (wakeHour > sleepHour) {
					if (currentHour >= sleepHour) {
						todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
						todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
						if (wakeHour < 12 && sleepHour < 12)
						{
							todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
						}
					}	
				}
			}
		}
		
		// Morning wake, evening bed and an afternoon hour, e.g. wake 7, bed 23: today's window is
		// used, unless the current hour has reached the bed hour, in which case tomorrow's is
		// used.
		if (currentHour >= 12 && wakeHour < 12) {
			if (sleepHour >= 12) {
				if (wakeHour < sleepHour) {
					todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
					todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
					if (currentHour >= sleepHour) {
						todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
						todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() + 86400000L;
					}
				}
			}
		}
		
		// The same pair in the morning gives today's window either way. Example: at 10:00 with a
		// 7:00 wake, now is past 7:20 and before 23:00, so the start is late; at 7:10 it is not.
		if (currentHour < 12 && wakeHour < 12) {
				if (sleepHour >= 12) {
					if (wakeHour < sleepHour) {
						if (currentHour < wakeHour) {
							todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
							todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
						}
						if (currentHour >= wakeHour) {
							todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
							todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
						}
					}
				}
		}
		
		// An evening pair with wake after bed, e.g. wake 20, bed 14, in the morning: the window
		// starts yesterday evening and ends today.
		if (currentHour < 12 && wakeHour >= 12) {
			if (sleepHour >= 12) {
				if (wakeHour > sleepHour) {
					todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
					todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() - 86400000L;
				}
			}
		}
		
		if (currentHour >= 12 && wakeHour >= 12 ) {
				if (sleepHour >= 12) {
					if (wakeHour > sleepHour) {
						if (currentHour < wakeHour) {
							todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
							todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
							if (currentHour >= wakeHour) {
								todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
								todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
							}
							if (currentHour < sleepHour) {
								todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
								todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() - 86400000L;
							}
						}
					}
				}
		}
		
		if (currentHour >= 12 && wakeHour >= 12 ) {
			if (sleepHour >= 12) {
				if (wakeHour > sleepHour) {
					if (currentHour >= wakeHour) {
						todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
						todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
					}
				}
			}
		}
		
		// The 20-minute grace after wake time (1,200,000 ms) keeps a start just after waking from
		// counting as late.
		if (System.currentTimeMillis() > todayWakeTimeLong + 1200000L && System.currentTimeMillis() < todaySleepTimeLong) {
			startingScheduleLate = true;
		}
		
		return startingScheduleLate;
	}
	
	/**
	 * Uses the same cascade as checkStartTimeLate. It reports early when now is past bed time or
	 * more than 20 minutes before wake time.
	 */
	private boolean checkStartTimeEarly() {
		boolean startingScheduleEarly = false;
		
		int wakeHourFromPrefs = Integer.parseInt(mySharedPreferences.getString("storedWakeHourText", "13"));
		int wakeMinuteFromPrefs = Integer.parseInt(mySharedPreferences.getString("storedWakeMinuteText", "0"));
		int sleepHourFromPrefs = Integer.parseInt(mySharedPreferences.getString("storedSleepHourText", "13"));
		int sleepMinuteFromPrefs = Integer.parseInt(mySharedPreferences.getString("storedSleepMinuteText", "13"));
		
		Calendar wakeTimeTodayCalendar = Calendar.getInstance();
		wakeTimeTodayCalendar.set(wakeTimeTodayCalendar.get(Calendar.YEAR), wakeTimeTodayCalendar.get(Calendar.MONTH),
									wakeTimeTodayCalendar.get(Calendar.DAY_OF_MONTH), wakeHourFromPrefs, wakeMinuteFromPrefs);
		
		int wakeHour = wakeTimeTodayCalendar.get(Calendar.HOUR_OF_DAY);
		
		Calendar sleepTimeTodayCalendar = Calendar.getInstance();
		sleepTimeTodayCalendar.set(sleepTimeTodayCalendar.get(Calendar.YEAR), sleepTimeTodayCalendar.get(Calendar.MONTH),
									sleepTimeTodayCalendar.get(Calendar.DAY_OF_MONTH), sleepHourFromPrefs, sleepMinuteFromPrefs);
		
		int sleepHour = sleepTimeTodayCalendar.get(Calendar.HOUR_OF_DAY);
		
		Calendar currentTimeCalendar = Calendar.getInstance();
		currentTimeCalendar.set(currentTimeCalendar.get(Calendar.YEAR), currentTimeCalendar.get(Calendar.MONTH)
				, currentTimeCalendar.get(Calendar.DAY_OF_MONTH), currentTimeCalendar.get(Calendar.HOUR_OF_DAY), currentTimeCalendar.get(Calendar.MINUTE));

		long currentTimeAndDateLong = currentTimeCalendar.getTimeInMillis();
		
		int currentHour = currentTimeCalendar.get(Calendar.HOUR_OF_DAY);
		
		long todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
		long todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
		
		// Shift today's wake and sleep times by a day depending on the current hour
			
		Context context = getApplicationContext();
		
		if (currentHour >= 12) {
			if (wakeHour <= 12) {
				if (sleepHour <= 12) {
						if (wakeHour > sleepHour) {
							todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
							todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
						}
				}
			}
		}
		
		if (currentHour >= 12 && wakeHour >= 12) {
			if (sleepHour < 12) {
				if (wakeHour > sleepHour) {
					todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
					todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
				}
			}
		}
		
		if (currentHour < 12 && wakeHour >= 12) {
			if (sleepHour < 12) {
				if (wakeHour > sleepHour) {
					todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
					todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
					
					if (currentHour < 12 && currentHour < sleepHour) { 
						todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
						todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() - 86400000L;
					}
					
				}
			}
		}
		
		if (currentHour < 12 && wakeHour <= 12) {
			if (sleepHour <= 12) {
				if (wakeHour > sleepHour) {
					if (currentHour < sleepHour) {
						todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
						todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() - 86400000L;
					}
				}
			}
		}
		
		if (currentHour < 12 && wakeHour < 12) {
			if (sleepHour < 12) {
				if (wakeHour > sleepHour) {
					if (currentHour >= sleepHour) {
						todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() - 86400000L;
						todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
						if (wakeHour < 12 && sleepHour < 12)
						{
							todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
						}
					}
				}
			}
		}
		
		if (currentHour >= 12 && wakeHour < 12) {
			if (sleepHour >= 12) {
				if (wakeHour < sleepHour) {
					todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
					todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
					if (currentHour >= sleepHour) {
						todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
						todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() + 86400000L;
					}
				}
			}
		}
		
		if (currentHour < 12 && wakeHour < 12) {
				if (sleepHour >= 12) {
					if (wakeHour < sleepHour) {
						if (currentHour < wakeHour) {
							todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
							todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
						}
						if (currentHour >= wakeHour) {
							todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
							todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
						}
					}
				}
		}
		
		if (currentHour < 12 && wakeHour >= 12) {
			if (sleepHour >= 12) {
				if (wakeHour > sleepHour) {
					todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
					todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() - 86400000L;
				}
			}
		}
		
		if (currentHour >= 12 && wakeHour >= 12 ) {
				if (sleepHour >= 12) {
					if (wakeHour > sleepHour) {
						if (currentHour < wakeHour) {
							todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
							todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
							if (currentHour >= wakeHour) {
								todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
								todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
							}
							if (currentHour < sleepHour) {
								todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis();
								todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis() - 86400000L;
							}
						}
					}
				}
		}
		
		if (currentHour >= 12 && wakeHour >= 12 ) {
			if (sleepHour >= 12) {
				if (wakeHour > sleepHour) {
					if (currentHour >= wakeHour) {
						todaySleepTimeLong = sleepTimeTodayCalendar.getTimeInMillis() + 86400000L;
						todayWakeTimeLong = wakeTimeTodayCalendar.getTimeInMillis();
					}
				}
			}
		}
		
		// Example: wake 7:00, bed 23:00, now 6:30 lies before 6:40, so the start is early. At
		// 6:50, neither this check nor the late check fires, and the plain confirmation opens.
		if (System.currentTimeMillis() > todaySleepTimeLong || System.currentTimeMillis() < todayWakeTimeLong - 1200000L) {
			startingScheduleEarly = true;
		}
		
		return startingScheduleEarly;
	}
	
	
	/**
	 * Derives price per cigarette, daily spend, waking span and the average gap between cigarettes
	 * from the text fields, then stores them. Every input text must be a number and both dates
	 * must be set, so callers run it only after the all-data check.
	 */
	public void getHabits() {

		// new BigDecimal throws NumberFormatException on empty text, which is why callers check
		// all data first.
		BigDecimal pricePerPackBigDecimal = new BigDecimal(pricePerPackText);
		BigDecimal cigsPerPackBigDecimal = new BigDecimal(cigsPerPackText);
		BigDecimal cigsPerDayBigDecimal = new BigDecimal(cigsPerDayText);
		BigDecimal cigMoneyPerDayBigDecimal;
		BigDecimal pricePerCigBigDecimal;

		try {
			// Exact division throws ArithmeticException when the quotient does not terminate,
			// which sends the calculation to the catch. Example: 5.00 / 20 = 0.25 exactly, and
			// times 20 gives 5.00 for the day.
			cigMoneyPerDayBigDecimal = (pricePerPackBigDecimal.divide(cigsPerPackBigDecimal)).multiply(cigsPerDayBigDecimal).setScale(2, RoundingMode.HALF_UP);
			pricePerCigBigDecimal = pricePerPackBigDecimal.divide(cigsPerPackBigDecimal).setScale(2, RoundingMode.HALF_UP);
		}
		catch (java.lang.ArithmeticException e) {
			// The division did not terminate; divide to 4 decimal places instead
			pricePerCigBigDecimal = pricePerPackBigDecimal.divide(cigsPerPackBigDecimal, 4, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
			// As above, the daily money is built from the per-cig price before it is rounded to
			// cents. For example, 10.00 / 14 = 0.7143 per cig, and 0.7143 x 20 = 14.29 for the day.
			cigMoneyPerDayBigDecimal = (pricePerPackBigDecimal.divide(cigsPerPackBigDecimal, 4, RoundingMode.HALF_UP)).multiply(cigsPerDayBigDecimal).setScale(2, RoundingMode.HALF_UP);
			pricePerCigBigDecimal = pricePerPackBigDecimal.divide(cigsPerPackBigDecimal, 4, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
		}
		
		pricePerCigText = pricePerCigBigDecimal.toString();
		// Normalises the pack price to two places, e.g. "4.5" becomes "4.50"; that form is stored
		// below.
		pricePerPackText = pricePerPackBigDecimal.setScale(2, RoundingMode.HALF_UP).toString();
		cigMoneyPerDayText = cigMoneyPerDayBigDecimal.setScale(2, RoundingMode.HALF_UP).toString();

		//Calculations for Total Awake Time
		
		if (sleepDate.getTime() == wakeDate.getTime()) {
			wakingTimeInMillisecondsLong = 0;
		} else if (sleepDate.getTime() < wakeDate.getTime()) {
			Long sleepLong = sleepDate.getTime() + 86400000L;
			Long wakeLong = wakeDate.getTime();
			wakingTimeInMillisecondsLong = (sleepLong - wakeLong);
		} else {
			Long sleepLong = sleepDate.getTime();
			Long wakeLong = wakeDate.getTime();
			wakingTimeInMillisecondsLong = (sleepLong - wakeLong);
		}
		// Splits milliseconds into zero-padded HH:MM:SS, e.g. 16 hours gives "16:00:00". A span
		// under one day fits easily in an int of seconds.
		int timeInSeconds = (int) (wakingTimeInMillisecondsLong / 1000);
		int hours = timeInSeconds / 3600;
		timeInSeconds = timeInSeconds - (hours * 3600);
		int minutes = timeInSeconds / 60;
		timeInSeconds = timeInSeconds - (minutes * 60);
		int seconds = timeInSeconds;
		totalWakingTimeText = (hours < 10 ? "0" + hours : hours) + ":"
				+ (minutes < 10 ? "0" + minutes : minutes) + ":"
				+ (seconds < 10 ? "0" + seconds : seconds);
		
		SimpleDateFormat df = new SimpleDateFormat("hh:mm");
		try {
			totalWakingTimeDate = df.parse(totalWakingTimeText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		//Calculations for Initial Time Between Cigs
		
		initialAverageTimeBetweenCigsLong = (long) (wakingTimeInMillisecondsLong/Float.parseFloat(cigsPerDayText));
		
		timeInSeconds = (int) (initialAverageTimeBetweenCigsLong / 1000);
		hours = timeInSeconds / 3600;
		timeInSeconds = timeInSeconds - (hours * 3600);
		minutes = timeInSeconds / 60;
		timeInSeconds = timeInSeconds - (minutes * 60);
		seconds = timeInSeconds;
		initialAverageTimeBetweenCigsText = (hours < 10 ? "0" + hours : hours) + ":"
				+ (minutes < 10 ? "0" + minutes : minutes) + ":"
				+ (seconds < 10 ? "0" + seconds : seconds);
		
		// Set the sharedPreferences		
		
		SharedPreferences.Editor editor = mySharedPreferences.edit();	
		// cigsPerDayText is not written here, because its dialog has already stored it.
		editor.putString("storedPricePerCigText", pricePerCigText);
		editor.putString("storedPricePerPackText", pricePerPackText);
		editor.putString("storedTotalWakingTimeText", totalWakingTimeText);
		editor.putString("storedCigsPerPackText", cigsPerPackText);
		editor.putString("storedCigMoneyPerDayText", cigMoneyPerDayText);
		editor.putString("storedInitialAverageTimeBetweenCigsText", initialAverageTimeBetweenCigsText);
		editor.commit();
	}

	/**
	 * Cancels alarms by rebuilding matching PendingIntents, resets the fields and overwrites the
	 * stored keys with starting values. It does not stop the service; the reset dialog does that
	 * separately.
	 */
	public void clearSharedData() {
		
		try {
			Context context = getApplicationContext();
			// Request codes 0 to n - 2 are cancelled as ACTION_SET_ALARMS broadcasts and code n -
			// 1 as the daily reset, with n taken from storedOriginalNumberOfAlarmsToday (10 when
			// missing). Example: n = 10 cancels cigarette alarms 0 to 8 and reset alarm 9, and
			// zeroes todaysAlarm0 to todaysAlarm9.
			int numberOfOriginalAlarmsInt = mySharedPreferences.getInt("storedOriginalNumberOfAlarmsToday", 10);
			AlarmManager cancelPendingAlarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent[] pi = new PendingIntent[numberOfOriginalAlarmsInt];
			
			Intent killCigAlarmsIntent = new Intent("com.fenvebex.smokerreducer.ACTION_SET_ALARMS");
			Intent killDailyResetAlarmIntent = new Intent("com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA");
			
			for (int count = 0; numberOfOriginalAlarmsInt > count; count++) {
				if (count == numberOfOriginalAlarmsInt - 1) {
					pi[count] = PendingIntent.getBroadcast(getApplicationContext(), count, killDailyResetAlarmIntent, PendingIntent.FLAG_ONE_SHOT);
					cancelPendingAlarms.cancel(pi[count]);
					
					String toStoreAlarmsWithCountInName = "todaysAlarm"+count;
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putLong(toStoreAlarmsWithCountInName, 0);
					editor.commit();
				} else { 
					pi[count] = PendingIntent.getBroadcast(getApplicationContext(), count, killCigAlarmsIntent, PendingIntent.FLAG_ONE_SHOT);
					cancelPendingAlarms.cancel(pi[count]);
					
					String toStoreAlarmsWithCountInName = "todaysAlarm"+count;
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putLong(toStoreAlarmsWithCountInName, 0);
					editor.commit();
				}
			}
		} catch (Exception e) {
			// Any failure in the loop, such as a negative stored count used as an array size, ends
			// it with a generic toast. The cancels after it still run.
			Context context = getApplicationContext();
			CharSequence text = "Exception Thrown";
			int duration = Toast.LENGTH_SHORT;
			Toast.makeText(context, text, duration).show();
		}
		
		// The reminder and reset alarms armed in this class use request code 0. Each pass of these
		// loops rebuilds the same PendingIntent.
		for (int x = 0; x < 6; x++) { // Cancel pending wakeup reminder alarms
			 AlarmManager cancelPendingAlarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			 Intent restartActivity = new Intent("com.fenvebex.smokerreducer.ACTION_SET_WAKEUP");
			 PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, restartActivity, PendingIntent.FLAG_ONE_SHOT);
			 cancelPendingAlarms.cancel(pi);
		}
		
		for (int x = 0; x < 6; x++) { // Cancel pending daily reset alarms
			AlarmManager dailyResetAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent killResetAlarmIntent = new Intent("com.fenvebex.smokerreducer.ACTION_RESET_DAILY_DATA");
			PendingIntent killPI = PendingIntent.getBroadcast(getApplicationContext(), 0, killResetAlarmIntent, PendingIntent.FLAG_ONE_SHOT);
			dailyResetAlarmManager.cancel(killPI);
		}
		
		// The field values match the stored values written next, so the screen and the stored
		// state agree without a reload.
		sleepHourText = "";
		sleepMinuteText = "";
		sleepTimeText = "";
		wakeHourText = "";
		wakeMinuteText = "";
		wakeTimeText = "";
		cigsPerDayText = "";
		pricePerPackText = "";
		newCurrentPricePerPackText = "";
		cigsPerPackText = "";
		pricePerCigText = "";
		scheduleStartTimeAndDate = "";
		totalWakingTimeText = "";
		cigMoneyPerDayText = "";
		cigMoneySpentToday = "0";
		autoUpdateBoolean = false;
		initialAverageTimeBetweenCigsText = "";
		wakingTimeInMillisecondsLong = 0;
		alarmsGoneByInt = 0;
		alarmsForToday = 0;
		numberOfAlarmsLeftToday = 0;
		dataExists = false;
		allDataExists = false;
		sleepDate = null;
		wakeDate = null;
		
		// Reset stored values
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Writes serviceStarted as it stands. In both reset paths that call this method, the field
		// is false by now.
		editor.putBoolean("storedIsServiceStarted", serviceStarted);
		editor.putString("storedSleepHourText", sleepHourText);
		editor.putString("storedSleepMinuteText", sleepMinuteText);
		editor.putString("storedSleepTimeText", sleepTimeText);
		editor.putString("storedWakeHourText", wakeHourText);
		editor.putString("storedWakeMinuteText", wakeMinuteText);
		editor.putString("storedWakeTimeText", wakeTimeText);
		editor.putString("storedCigsPerDayText", cigsPerDayText);
		editor.putString("storedPricePerPackText", pricePerPackText);
		editor.putString("storedPricePerCigText", pricePerCigText);
		editor.putString("storedCigsPerPackText", cigsPerPackText);
		editor.putString("storedScheduleStartTimeAndDate", scheduleStartTimeAndDate);
		editor.putString("storedTotalWakingTimeText", totalWakingTimeText);
		editor.putString("storedCigMoneyPerDayText", cigMoneyPerDayText);
		editor.putString("storedCigMoneySpentToday", cigMoneySpentToday);
		editor.putString("storedTotalMoneySpentOnCigsRunningText", "0");
		editor.putString("storedInitialAverageTimeBetweenCigsText", initialAverageTimeBetweenCigsText);
		editor.putString("storedCurrentAverageTimeBetweenCigsText", initialAverageTimeBetweenCigsText);
		editor.putInt("storedNumberOfAlarmsGoneBy", alarmsGoneByInt);
		editor.putInt("storedNumberOfAlarmsLeftToday", numberOfAlarmsLeftToday);
		editor.putInt("storedOriginalNumberOfAlarmsToday", alarmsForToday);
		editor.putInt("storedNumberOfAlarmsReducedTodayAlready", 0);
		editor.putInt("storedDaysGoneBySinceStart", 0);
		editor.putInt("storedCurrentCigsPerDayInt", 0);
		editor.putInt("storedNumberOfCigsLeftToday", 0);
		editor.putLong("storedTimeTodayScheduleStarted", 0);
		editor.putLong("storedTodayWakeTimeInMillis", 0);
		editor.putLong("storedNewCigIntervalLong", 0);
		editor.putFloat("storedDampnerFloat", 0.925f);
		editor.putFloat("storedCigMoneySpentRunningTotalFloat", 0);
		editor.putBoolean("storedDoesDataExist", dataExists);
		editor.putBoolean("storedDoesAllDataExist", allDataExists);
		editor.putBoolean("storedAutoUpdateBoolean", autoUpdateBoolean);
		editor.putBoolean("storedAlarmsReduced", false);
		editor.putBoolean("storedIsTodayRunning", false);
		editor.putBoolean("storedIsButtonPressPending", false);
		editor.putInt("storedCigsInBankToday", 0);
		editor.putBoolean("storedIsFirstRunComplete", false);
		editor.putBoolean("storedWasScheduleStartedEarly", false);
		editor.putBoolean("storedSmokerReducerStarted", false);
		editor.putBoolean("storedPackPriceChanged", false);
		editor.putString("storedNewCurrentPricePerPackText", "");
		editor.putBoolean("storedAchievementHabitBuster", false);
		editor.putBoolean("storedAchievementMoneySaver", false);
		editor.putBoolean("storedAchievementHalfwayTrooper", false);
		editor.putBoolean("storedAchievementFaithful", false);
		editor.putBoolean("storedAchievementDeterminedOne", false);
		editor.putBoolean("storedAchievementManifestDestiny", false);
		editor.putBoolean("storedQuitSmoking", false);
		editor.putBoolean("storedUserDefinedInitialSmokedAlreadyToday", false);
		editor.putInt("storedUserDefinedCigsAlreadySmokedTodayInt", 0);
		editor.putLong("storedTomorrowWakeTimeLong", 0);
		// Starting values: reminders on, sounds on, and "NONE" for the ringtone, which the
		// ringtone row shows as DEFAULT.
		editor.putBoolean("storedRemindMeTomorrow", true);
		editor.putLong("storedTomorrowSleepTimeLong", 0);
		editor.putBoolean("storedFirstDialogShown", false);
		editor.putBoolean("storedPauseReduction", false);
		editor.putBoolean("storedStartedLateButItsFirstCigToday", false);
		editor.putBoolean("storedSoundsOn", true);
		editor.putString("storedRingtoneLocation", "NONE");
		editor.putBoolean("storedStartedLateNotFirstCig", false);
		editor.commit();
		
		Context context = getApplicationContext();
		CharSequence text = "All Data and Alarms Cleared";
		int duration = Toast.LENGTH_SHORT;
		Toast.makeText(context, text, duration).show();
	
		
	}
	
	public void startAlarmScheduler() {

		 // Sends a start command to ServiceSetAlarms each time it is called.
		 startService(new Intent(this, ServiceSetAlarms.class));
		 
	}
	
	public void stopScheduleService() {
		
		// Stops the service named by the intent built in onCreate, and records the stopped state
		// both in the field and in storedIsServiceStarted.
		stopService(startSmokerReducerServiceIntent);
		serviceStarted = false;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("storedIsServiceStarted", serviceStarted);
		editor.commit();
		
		Context context = getApplicationContext();
		CharSequence text = "Smoker Reducer Monitoring has been stopped.";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();		
	}
	
	/**
	 * The parameters shadow the fields of the same names; every caller passes those fields.
	 */
	public void writeOriginalDataToFile(String wakeHourText, String wakeMinuteText,
			String wakeTimeText, String sleepMinuteText, String sleepHourText,
			String sleepTimeText, String cigsPerDayText, String pricePerPackText,
			String pricePerCigText, String scheduleStartTimeAndDate,
			String totalWakingTimeText, String cigMoneyPerDayText,
			String initialAverageTimeBetweenCigsText) throws IOException {

		// The day number is the stored count plus one, so a fresh start writes DAY1.
		String daysGoneBySinceStart = Integer.toString(mySharedPreferences
				.getInt("storedDaysGoneBySinceStart", 0) + 1);
		
		// Record layout:
		// "::DAY1::wakeHourText=7;...;initialAverageTimeBetweenCigsText=00:48:00;::END::", with
		// each key=value pair ended by a semicolon.
		String entryString = new String("::DAY" + daysGoneBySinceStart + "::" +
				"wakeHourText=" + wakeHourText + ";" +
				"wakeMinuteText=" + wakeMinuteText + ";" + 
				"wakeTimeText=" + wakeTimeText + ";" +
				"sleepMinuteText=" + sleepMinuteText + ";" + 
				"sleepHourText=" + sleepHourText + ";" +
				"sleepTimeText=" + sleepTimeText + ";" + 
				"cigsPerDayText=" + cigsPerDayText + ";" + 
				"pricePerPackText=" + pricePerPackText + ";" +
				"pricePerCigText=" + pricePerCigText + ";" + 
				"scheduleStartTimeAndDate=" +  scheduleStartTimeAndDate + ";" +
				"totalWakingTimeText=" + totalWakingTimeText + ";" +
				"cigMoneyPerDayText=" + cigMoneyPerDayText + ";" +
				"initialAverageTimeBetweenCigsText=" + initialAverageTimeBetweenCigsText + ";" + "::END::");

		// MODE_PRIVATE replaces any earlier content, so the file holds only the latest record.
		FileOutputStream fOut = openFileOutput("originalData.txt",
				MODE_PRIVATE);
		OutputStreamWriter osw = new OutputStreamWriter(fOut);

		osw.write(entryString);
		osw.flush();
		osw.close();
	}
	
	/**
	 * Overwrites the same file with a one-line reset note built from Time.toString and
	 * Date.toString.
	 */
	public void clearOriginalDataToFile() throws IOException {
		
		Time currentTime = new Time();
		Date currentDate = new Date();
		currentTime.setToNow();

		currentDate.getDate();
		
		String currentTimeString = currentTime.toString();
		String currentDateString = currentDate.toString();
		
		String entryString = new String("schedule reset on: " + currentDateString + 
				" at " + currentTimeString);

		FileOutputStream fOut = openFileOutput("originalData.txt",
				MODE_PRIVATE);
		OutputStreamWriter osw = new OutputStreamWriter(fOut);

		osw.write(entryString);
		osw.flush();
		osw.close();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the fields each time the screen comes back, so values stored elsewhere while it
		// was hidden are seen by the handlers.
		assignVariables();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Builds one detail line per row from stored preferences, never from fields, so its output is
	 * current right after a commit.
	 */
	private String[] getAndSetDetails(int numberOfItemsInArray) {

		// Set up the shared preferences
		mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// The array size comes from the caller. Indexes 0 to 8 are filled, so at least nine
		// entries are needed.
		String[] settingsListDetails = new String[numberOfItemsInArray];
		
		// Get currency information
		Locale thisCountry = Locale.getDefault();
		Currency currentCurrency = NumberFormat.getCurrencyInstance(thisCountry).getCurrency();
		String thisCurrencySymbol = currentCurrency.getSymbol();

		// The loop runs to numberOfItemsInArray inclusive, but only indexes 0 to 8 are written, so
		// any pass beyond them writes nothing.
		for (int i = 0; i <= numberOfItemsInArray; i++) {

			if (i == WAKE_TIME) {
				if (mySharedPreferences.getString("storedWakeTimeText", "")
						.matches("")) {
					// Empty stored text shows NOT SET; the same rule applies to the next four
					// rows.
					settingsListDetails[i] = "First Cig Time Set To : NOT SET";
				} else {
					settingsListDetails[i] = "First Cig Time Set To : "
							+ mySharedPreferences.getString(
									"storedWakeTimeText", "YUCK!");
				}
			}

			if (i == SLEEP_TIME) {
				if (mySharedPreferences.getString("storedSleepTimeText", "")
						.matches("")) {
					settingsListDetails[i] = "Bed Time Set To : NOT SET";
				} else {
					settingsListDetails[i] = "Bed Time Set To : "
							+ mySharedPreferences.getString("storedSleepTimeText",
									"YUCK");
				}
			}

			if (i == CIGS_PER_DAY) {
				if (mySharedPreferences.getString("storedCigsPerDayText", "")
						.matches("")) {
					settingsListDetails[i] = "Cigarettes Per Day Set To : NOT SET";
				} else {
					settingsListDetails[i] = "Cigarettes Per Day Set To : "
							+ mySharedPreferences.getString("storedCigsPerDayText",
									"YUCK");
				}
			}

			if (i == PRICE_PER_PACK) {
				if (mySharedPreferences.getString("storedPricePerPackText", "")
						.matches("")) {
					settingsListDetails[i] = "Price Per Pack Set To : NOT SET";
				} else {
					// The price is prefixed with the default locale's currency symbol.
					settingsListDetails[i] = "Price Per Pack Set To : "
							+ thisCurrencySymbol + mySharedPreferences.getString(
									"storedPricePerPackText", "YUCK");
				}
			}

			if (i == CIGS_PER_PACK) {
				if (mySharedPreferences.getString("storedCigsPerPackText", "")
						.matches("")) {
					settingsListDetails[i] = "Cigarettes Per Pack Set To : NOT SET";
				} else {
					settingsListDetails[i] = "Cigarettes Per Pack Set To : "
							+ mySharedPreferences.getString(
									"storedCigsPerPackText", "YUCK");
				}
			}

			// The default of true matches the value master reset stores.
			if (i == 5) {
				if (mySharedPreferences.getBoolean("storedSoundsOn",
						true)) {
					settingsListDetails[i] = "Play Media Sounds Currently : ON";
				} else {
					settingsListDetails[i] = "Play Media Sounds Currently : OFF";
				}
			}
			
			if (i == 6) {
				// Any stored location other than "NONE" counts as custom.
				if (mySharedPreferences.getString("storedRingtoneLocation", "NONE")
						.matches("NONE")) {
					settingsListDetails[i] = "Current Notification Sound : DEFAULT";
				} else {
					settingsListDetails[i] = "Current Notification Sound : CUSTOM";
				}
			}
			
			// Row 7 follows storedSmokerReducerStarted, and row 8 follows storedDoesDataExist.
			if (i == 7) {
				if (!mySharedPreferences.getBoolean("storedSmokerReducerStarted", false)) {
					settingsListDetails[i] = "Tap to Begin Smoker Reducer";
				} else {
					settingsListDetails[i] = "Smoker Reducer is Running!" +
							" - Option now disabled!";
				}
			}
			if (i == 8) {
				if (!mySharedPreferences.getBoolean("storedDoesDataExist", false)) {
					settingsListDetails[i] = "No Data to Reset.";
				} else {
					settingsListDetails[i] = "Click to Reset All Data and Start Over";
				}
			}
		}

		return settingsListDetails;
	}
		
	/**
	 * Rebuilds the shared list in place; the adapter sees the change only after
	 * notifyDataSetChanged.
	 */
	private void populateList(String[] settingsList, String[] settingsListDetails) {
		// removeAll with the list itself as the argument empties it.
		list.removeAll(list);
		
		HashMap<String, String> temp = new HashMap<String, String>();
		// The row order here fixes the positions that the click listener compares.
		temp.put("Title", settingsList[WAKE_TIME]);
		temp.put("Desc", settingsListDetails[WAKE_TIME]);
		list.add(temp);
		
		HashMap<String, String> temp1 = new HashMap<String, String>();
		temp1.put("Title", settingsList[SLEEP_TIME]);
		temp1.put("Desc", settingsListDetails[SLEEP_TIME]);
		list.add(temp1);
		
		HashMap<String, String> temp2 = new HashMap<String, String>();
		temp2.put("Title", settingsList[CIGS_PER_DAY]);
		temp2.put("Desc", settingsListDetails[CIGS_PER_DAY]);
		list.add(temp2);
		
		HashMap<String, String> temp3 = new HashMap<String, String>();
		temp3.put("Title", settingsList[PRICE_PER_PACK]);
		temp3.put("Desc", settingsListDetails[PRICE_PER_PACK]);
		list.add(temp3);
		
		HashMap<String, String> temp4 = new HashMap<String, String>();
		temp4.put("Title", settingsList[CIGS_PER_PACK]);
		temp4.put("Desc", settingsListDetails[CIGS_PER_PACK]);
		list.add(temp4);
		
		HashMap<String, String> temp5 = new HashMap<String, String>();
		temp5.put("Title", settingsList[5]);
		temp5.put("Desc", settingsListDetails[5]);
		list.add(temp5);
		
		HashMap<String, String> temp6 = new HashMap<String, String>();
		temp6.put("Title", settingsList[6]);
		temp6.put("Desc", settingsListDetails[6]);
		list.add(temp6);
		
		HashMap<String, String> temp7 = new HashMap<String, String>();
		temp7.put("Title", settingsList[7]);
		temp7.put("Desc", settingsListDetails[7]);
		list.add(temp7);
		
		HashMap<String, String> temp8 = new HashMap<String, String>();
		temp8.put("Title", settingsList[8]);
		temp8.put("Desc", settingsListDetails[8]);
		list.add(temp8);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Two items with ids 1 and 2, both in group 0 with order 0, so they appear in insertion
		// order.
		menu.add(0, EMAIL_DEVELOPER, 0, R.string.emailDeveloper)
		.setIcon(R.drawable.ic_menu_send);
		
		menu.add(0, EXIT_APP, 0, R.string.exitApplication)
		.setIcon(R.drawable.ic_menu_close_clear_cancel);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);
		boolean result = true;

		switch (item.getItemId()) {
		case EMAIL_DEVELOPER:
			// Opens a chooser for an ACTION_SEND message with the recipient and subject filled in.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			emailIntent.setType("plain/text");

			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "developer@mail.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Smoker Reducer Premium Comment");

			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			break;
		
		case EXIT_APP:
			
			// Finishes only this activity.
			finish();
			break;
		
		default:
			result = super.onOptionsItemSelected(item);
		
		
		}

		return result;
	}
	
	public void ringtonePicker() {
		
		// The request code must match the one tested in onActivityResult.
		int requestCode = 999;
		
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        startActivityForResult(intent, requestCode);
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK is handled; any other result code skips the checks below.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 999) {
                // A null URI shows a toast and leaves the stored location unchanged.
                Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                if (uri != null) {
                	String ringTonePath = uri.toString();
                	
                	SharedPreferences.Editor editor =  mySharedPreferences.edit();
                	// Stored as a URI string, after which the ringtone row reads CUSTOM.
                	editor.putString("storedRingtoneLocation", ringTonePath);
					editor.commit();
                    
                	populateList(
							settingsList,
							settingsListDetails = getAndSetDetails(settingsList.length));
					adapter.notifyDataSetChanged();
					
                } else {
                    Toast.makeText(getApplicationContext(), "No Ringtone Path Found!", Toast.LENGTH_LONG).show();
                }
            } else {
            	Toast.makeText(getApplicationContext(), "Request Code is Bad", Toast.LENGTH_LONG).show();
            }

        // The base handler runs for every result, after the checks above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

	}

}
