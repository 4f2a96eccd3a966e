/*
 * Shows the dialog that appears at a cigarette alarm and lets the user either smoke that cigarette
 * or put it in the bank, with both choices stored in the default shared preferences. onCreate
 * wires the two buttons and, when storedNumberOfAlarmsLeftToday is below one, turns the dialog
 * into a day-finished notice with a single OK button. Smoking adds the cost of one cigarette to
 * today's spend and to the running total through calculateMonies, while banking adds one to
 * storedCigsInBankToday. Banking always, and smoking when an alarm is left, clears
 * storedIsButtonPressPending before the activity closes; the daily reset later rounds
 * storedCigMoneySpentToday into its float total and sets it back to "0".
 */
package com.fenvebex.smokerreducer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PopupWindow extends Activity {
	SharedPreferences mySharedPreferences;
	TextView popupTextTitle;
	TextView popupTextSmokeCig;
	TextView popupTextBankCig;
	TextView popupTextBankCigDesc;
	Button smokeCigButton;
	Button cigBankButton;
	Boolean isTodayRunning;
	View.OnClickListener smokeCigButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences.Editor buttonPressPending = mySharedPreferences.edit();
			// The cost and the cleared pending flag are recorded only while an alarm is left; with
			// none left onCreate has relabelled this button OK, and it just closes the dialog.
			if (mySharedPreferences.getInt("storedNumberOfAlarmsLeftToday", 0) >= 1) {
				boolean isSoundOnBoolean = mySharedPreferences.getBoolean("storedSoundsOn", true);
				if (isSoundOnBoolean) {
					final MediaPlayer mp = MediaPlayer.create(PopupWindow.this, R.raw.smoke_cig_02);
					// Play
					mp.start();
					// Listen for end of playback
					mp.setOnCompletionListener(
							new MediaPlayer.OnCompletionListener() {
								// Release resources when complete
								public void onCompletion(MediaPlayer mp){
									// The activity finishes right after playback starts, so the
									// player frees itself when the sound completes instead of in
									// an activity callback.
									mp.release();
								}
							}
							);
				}
				calculateMonies();
				buttonPressPending.putBoolean("storedIsButtonPressPending", false);
				buttonPressPending.commit();
			}

			finish();
		}

	};
	/**
	 * Banks the cigarette instead of smoking it: the count goes up by one and the pending flag is
	 * cleared in one commit, whether or not any alarms are left today.
	 */
	View.OnClickListener cigBankButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			int cigsInBankInt = mySharedPreferences.getInt("storedCigsInBankToday", 0);
			cigsInBankInt = cigsInBankInt + 1;
			SharedPreferences.Editor setBankCigsCountPreference = mySharedPreferences.edit();
			setBankCigsCountPreference.putBoolean("storedIsButtonPressPending", false);
			setBankCigsCountPreference.putInt("storedCigsInBankToday", cigsInBankInt);
			setBankCigsCountPreference.commit();
			
			boolean isSoundOnBoolean = mySharedPreferences.getBoolean("storedSoundsOn", true);
			if (isSoundOnBoolean) {
				final MediaPlayer mp = MediaPlayer.create(PopupWindow.this, R.raw.banked_01);
				// Play
				mp.start();
				// Listen for end of playback
				mp.setOnCompletionListener(
						new MediaPlayer.OnCompletionListener() {
							// Release resources when complete
							public void onCompletion(MediaPlayer mp){
								mp.release();
							}
						}
						);
		
			}
			Context cigsInBankAlert1 = getApplicationContext();
			CharSequence cigsInBankTextString = "Press Menu to smoke a banked cigarette!";
			int duration = Toast.LENGTH_LONG;

			Toast cigsInBankToast = Toast.makeText(cigsInBankAlert1, cigsInBankTextString, duration);
			cigsInBankToast.show();
			cigsInBankToast.show();
			cigsInBankToast.show();
			cigsInBankToast.show();
			
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup);
		getWindow().setFeatureDrawableResource(Window.FEATURE_NO_TITLE, android.R.drawable.ic_dialog_alert);

		mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String popupTextTitleString;
		popupTextTitle = (TextView) findViewById(R.id.popupTextTitle);
		popupTextTitleString = getString(R.string.popupTextTitle);
		popupTextTitle.setText(popupTextTitleString);

		popupTextSmokeCig = (TextView) findViewById(R.id.popupTextSmokeCig);
		popupTextBankCig = (TextView) findViewById(R.id.popupTextBankCig);
		popupTextBankCigDesc = (TextView) findViewById(R.id.popupTextBankCigDesc);
		smokeCigButton = (Button) findViewById(R.id.popupSmokeCigButton);
		smokeCigButton.setOnClickListener(smokeCigButtonListener);
		cigBankButton = (Button) findViewById(R.id.putInCigBankButton);
		cigBankButton.setOnClickListener(cigBankButtonListener);

		// With no alarms left the smoke and bank texts are hidden, the title shows the two
		// day-finished strings joined by a blank line, and the bank button is removed.
		int numberOfAlarmsLeftTodayInt = mySharedPreferences.getInt("storedNumberOfAlarmsLeftToday", 0);
		if (numberOfAlarmsLeftTodayInt < 1) {
			popupTextSmokeCig.setVisibility(View.GONE);
			popupTextBankCig.setVisibility(View.GONE);
			popupTextBankCigDesc.setVisibility(View.GONE);
			
			popupTextTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
			String todayHasFinishedQuoteString = (this.getString(R.string.popupTodayHasFinishedDesc) + "\n\n" + this.getString(R.string.popupTodayHasFinishedDesc2));
			popupTextTitle.setText(todayHasFinishedQuoteString);
			popupTextTitle.setGravity(Gravity.CENTER_HORIZONTAL);

			
			smokeCigButton.setText("OK");
			smokeCigButton.setWidth(50);
			cigBankButton.setVisibility(View.GONE);


		}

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
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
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
	 * Adds the price of one cigarette to both today's spend and the running total, each kept as a
	 * decimal string. Example: pack 9.00 with 20 per pack gives 0.450, so today's 0.9 becomes
	 * 1.350 and a running total of 12.5 becomes 12.950. A cigs-per-pack value of 0 makes the
	 * division throw ArithmeticException.
	 */
	protected void calculateMonies() {
		SharedPreferences.Editor smoketimeMoneyCalculatorEditor = mySharedPreferences.edit();

		String pricePerPackWithoutCurrencySymbolText = getCurrentPricePerPack();
		String cigsPerPackText = mySharedPreferences.getString("storedCigsPerPackText", "20");
		String cigMoneyAlreadySpentToday = mySharedPreferences.getString("storedCigMoneySpentToday", "0");
		String totalMoneySpentOnCigsRunningText = mySharedPreferences.getString("storedTotalMoneySpentOnCigsRunningText", "0");

		// Convert these text values above into numbers that we can do math with.
		Double pricePerPackDouble = Double.valueOf(pricePerPackWithoutCurrencySymbolText);
		Double cigsPerPackDouble = Double.valueOf(cigsPerPackText);
		Double cigMoneyAlreadySpentTodayDouble = Double.valueOf(cigMoneyAlreadySpentToday);

		// START First perform addition of the money spent now
		BigDecimal pricePerPackBigDecimal = BigDecimal.valueOf(pricePerPackDouble);
		BigDecimal cigsPerPackBigDecimal = BigDecimal.valueOf(cigsPerPackDouble);
		BigDecimal cigMoneyAlreadySpentTodayBigDecimal = BigDecimal.valueOf(cigMoneyAlreadySpentTodayDouble);
		// The running total is parsed straight from its string rather than through double, so the
		// digits it was stored with are kept exactly.
		BigDecimal totalMoneySpentOnCigsRunningBigDecimal = new BigDecimal(totalMoneySpentOnCigsRunningText);

		// Divide the price of the pack by the number of cigs in the pack to find out the cost of one cig
		// HALF_UP rounds up if 5 (.9055 rounds up to .906)
		// newCigPriceBigDecimal will always be only 3 decimal points 
		BigDecimal newCigPriceBigDecimal = pricePerPackBigDecimal.divide(cigsPerPackBigDecimal, 3, RoundingMode.HALF_UP);

		BigDecimal newCigMoneySpentTodayBigDecimal = cigMoneyAlreadySpentTodayBigDecimal.add(newCigPriceBigDecimal);
		BigDecimal newRunningTotalBigDecimal = newCigPriceBigDecimal.add(totalMoneySpentOnCigsRunningBigDecimal);
		totalMoneySpentOnCigsRunningText = newRunningTotalBigDecimal.toString();
		String newCigMoneySpentTodayString = newCigMoneySpentTodayBigDecimal.toString();
		smoketimeMoneyCalculatorEditor.putString("storedCigMoneySpentToday", newCigMoneySpentTodayString);
		smoketimeMoneyCalculatorEditor.putString("storedTotalMoneySpentOnCigsRunningText", totalMoneySpentOnCigsRunningText); 

		smoketimeMoneyCalculatorEditor.commit(); 
		smoketimeMoneyCalculatorEditor.clear();

	}


	/**
	 * Chooses which stored pack price to charge: the new price when storedPackPriceChanged is set,
	 * otherwise storedPricePerPackText, which defaults to "1".
	 */
	private String getCurrentPricePerPack() {
		SharedPreferences mySharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Look to see if pack price has changed 
		// and if it has, pull the new current price
		String currentPricePerPackString = "";
		if (mySharedPreferences2.getBoolean("storedPackPriceChanged", false)) {
			// If pack price changed, get the new price
			currentPricePerPackString = mySharedPreferences2.getString("storedNewCurrentPricePerPackText", "");
		} else {
			// If pack price didn't change then grab the current.
			currentPricePerPackString = mySharedPreferences2.getString("storedPricePerPackText", "1");
		}
		return(currentPricePerPackString);
	}
}
