/*
 * Shows a confirmation popup for starting the schedule early. Tapping OK writes a started-early
 * flag and the current time as tomorrow's wake time to the default shared preferences, cancels the
 * pending wake-up alarm broadcast, and closes the popup. Cancel closes it without changes.
 */
package com.fenvebex.smokerreducer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class PopupWindowStartEarly extends Activity {

	SharedPreferences mySharedPreferences;
	
	Button startEarlyOkButton;
	Button startEarlyCancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_start_early);
		this.getWindow().setFeatureDrawableResource(Window.FEATURE_NO_TITLE,android.R.drawable.ic_dialog_alert);
		// The default preferences are the app-wide file, so other screens that read these keys see
		// the values written on OK.
		mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		startEarlyOkButton = (Button) findViewById(R.id.popupStartEarlyOkButton);
		startEarlyOkButton.setOnClickListener(startEarlyOkButtonListener);
		startEarlyCancelButton = (Button) findViewById(R.id.popupStartEarlyCancelButton);
		startEarlyCancelButton.setOnClickListener(startEarlyCancelButtonListener);
	}

	OnClickListener startEarlyOkButtonListener = new OnClickListener() {
		public void onClick(View v) {
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putBoolean("storedWasScheduleStartedEarly",true);
			// The wake time becomes the moment OK was tapped, in epoch milliseconds.
			editor.putLong("storedTomorrowWakeTimeLong",System.currentTimeMillis());
			// commit writes synchronously, so the values are stored before the alarm is cancelled
			// and the popup closes.
			editor.commit();
			// Cancel any pending wake-up alarm broadcast
			for(int x = 0; x < 4; x++) {
				AlarmManager cancelPendingAlarms = (AlarmManager) getSystemService(ALARM_SERVICE);
				Intent restartActivity = new Intent("com.fenvebex.smokerreducer.ACTION_SET_WAKEUP");
				// Cancelling matches only an alarm whose PendingIntent has the same action and
				// request code 0. An alarm set with a different action or request code stays
				// scheduled.
				PendingIntent cancelAlarmPI = PendingIntent.getBroadcast(PopupWindowStartEarly.this.getApplicationContext(), 0, restartActivity, PendingIntent.FLAG_ONE_SHOT);
				cancelPendingAlarms.cancel(cancelAlarmPI);
			}
			finish();
		}
	};

	OnClickListener startEarlyCancelButtonListener = new OnClickListener() {
		public void onClick(View v) {
			// Preferences and alarms are left untouched.
			finish();
		}
	};
}
