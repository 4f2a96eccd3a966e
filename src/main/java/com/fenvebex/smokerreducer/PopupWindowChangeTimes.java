/*
 * Shows the change-times dialog from the popup_change_times layout, with an alert icon at the left
 * of its title and an OK and a Cancel button; Cancel closes the activity.
 */
package com.fenvebex.smokerreducer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class PopupWindowChangeTimes extends Activity {
	SharedPreferences mySharedPreferences;
	Button popupChangeTimesOkButton;
	Button popupChangeTimesCancelButton;
	View.OnClickListener popupChangeTimesOkButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	View.OnClickListener popupChangeTimesCancelButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FEATURE_LEFT_ICON has to be requested before setContentView, and its drawable can be set
		// only after the content view exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.popup_change_times);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);

		mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		popupChangeTimesOkButton = (Button) findViewById(R.id.popupChangeTimesOkButton);
		popupChangeTimesOkButton.setOnClickListener(popupChangeTimesOkButtonListener);
		popupChangeTimesCancelButton = (Button) findViewById(R.id.popupChangeTimesCancelButton);
		popupChangeTimesCancelButton.setOnClickListener(popupChangeTimesCancelButtonListener);

	}



}
