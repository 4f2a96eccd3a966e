/*
 * Shows smoking-reduction statistics built entirely from values in the default SharedPreferences:
 * cigarettes per day and time between them at the start and now, money spent and saved per day,
 * week, month and year, earned achievement badges, and a lung picture whose dark overlay gets
 * lighter as the current daily count falls below the original one. onResume and onRestart each run
 * the same four steps in a fixed order: getUIControls binds the views, assignVariables reads
 * preferences and derives prices as decimal strings, setViews writes the text and badges, and
 * setImageTransparency sets the overlay alpha from the ratio computed in assignVariables. From the
 * options menu, a confirmation dialog can start a background task that downloads an XML coupon
 * feed into four parallel arrays and then, back on the UI thread, hands them to an e-mail chooser.
 */
package com.fenvebex.smokerreducer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All its state lives in fields that are refilled on every resume, so nothing here depends on
 * onSaveInstanceState or onRestoreInstanceState, which only call through to the base class.
 */
public class StatisticsActivity extends Activity {
	//this class is used to popup a window to show statics when the user clicks on the appropriate button
	//Use the back button on the bottom of your device to get back to the main window of the program for settings/resets/updates/etc.
	
	//loads the coupon feed in the background and then opens the coupon e-mail
	private class CouponsLookupTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Created and shown in the constructor, so the spinner is already up when execute is
		 * called; onPostExecute dismisses this same instance.
		 */
		ProgressDialog dialogProgress;
		
		/**
		 * The constructor runs on the thread that creates the task; refreshXML creates it from the
		 * dialog's OK click, which is the UI thread, as ProgressDialog.show needs.
		 */
		public CouponsLookupTask() {
            this.dialogProgress = ProgressDialog.show(StatisticsActivity.this,
                "", "Loading. Please wait...", true);
        }
		
		@Override
		protected Void doInBackground(final Void... params) {
			// Runs on a background thread; parseXML writes the coupon arrays into activity fields,
			// and AsyncTask makes those writes visible to onPostExecute, which reads them after
			// this returns.
			parseXML();
			return null;
			}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		    super.onProgressUpdate(values);
		    // Called on the UI thread only for publishProgress calls, and just re-shows the dialog
		    // created in the constructor.
		    dialogProgress.show();   
		}

			     @Override
			     protected void onPostExecute(Void result) 
			     {
			            // Runs on the UI thread after doInBackground; the progress dialog is
			            // closed before the chooser opens so it does not sit over it.
			            super.onPostExecute(result);
			    		            	
			            //close the progress dialog
			            dialogProgress.dismiss();
			            // If no lookup has ever filled the arrays, couponTitle is still null after
			            // a failed connection or a non-200 response (parseXML swallows both), so
			            // setArrayListforEmail throws NullPointerException and the user gets this
			            // toast instead. After an earlier successful lookup, a failed one leaves
			            // the old arrays in place and those coupons are e-mailed.
			            try{
			            sendCouponsEmail();	
			            }
			            catch (NullPointerException e){
			            	Toast.makeText(getApplicationContext(), "NO INTERNET CONNECTION DETECTED!", Toast.LENGTH_LONG).show();
			            }
			}
	}
						


	
	/**
	 * Item ids handed to menu.add in onCreateOptionsMenu and matched in onOptionsItemSelected;
	 * they only need to differ from each other within this menu.
	 */
	private static final int EMAIL_DEVELOPER = 1;
	private static final int EXIT_APP = 2;
	private static final int ECIG_COUPONS = 3;
	
	RelativeLayout statisticsRelativeRoot;
	RelativeLayout statisticsTopLayout;
	String moneyPerDayString;
	String moneyPerWeekString;
	String moneyPerMonthString;
	String moneyPerYearString; 
	String statisticsMoneyInfoString;
	String pricePerPackStringInResource;
	String pricePerCigStringInResource;
	String runningTotalSpentOnCigsStringInResource;
	/**
	 * currentCigsPerDay divided by the original count, as a float; setImageTransparency scales the
	 * overlay alpha by it once a day has passed.
	 */
	float currentRatio;
	
	//all layouts are involved here:
	TextView statisticsTextViewTapToSeeLungs;
	RelativeLayout statisticsMiddleLayout;
	ImageView statisticsImageViewLungsNoBlack;
	ImageView statisticsImageViewLungsBlackness;
	RelativeLayout statisticsMiddleTextTitleLayout;
	TableLayout statisticsMiddleTableLayout;
	TableRow tableRow1Statistics;
	TextView statisticsTableR1CLText;
	TextView statisticsTableR1CRText;
	TableRow tableRow2Statistics;
	TableRow tableRow3Statistics;
	TextView statisticsTableR3CLText;
	TextView statisticsTableR3CRText;
	TableRow tableRow5Statistics;
	TextView statisticsTableR5CLText;
	TextView statisticsTableR5CRText;
	TableRow tableRow7Statistics;
	TextView statisticsTableR7CLText;
	TextView statisticsTableR7CRText;
	TextView statisticsMoneySavedText;
	
	
	
	RelativeLayout statisticsBottomLayout;
	FrameLayout statisticsTapTextFrameLayout;
	View divider;
	
	TextView statisticsMoneyInfoBodyText;
	TextView achievementHintTextView;
	
	TableRow tableRow8AchievementsHabitBuster;
	RelativeLayout statisticsHabitBustAchievementRelativeLayout;
	ImageButton achievementBadgeHabitBustImageButton;
	TextView statisticsAchievementHabitBusterTitle;
	
	RelativeLayout statisticsMoneySaveAchievementRelativeLayout;
	TextView statisticsAchievementMoneySaverTitle;
	ImageButton achievementBadgeMoneySaveImageButton; 
	
	RelativeLayout statisticsFaithfulAchievementRelativeLayout;
	TextView statisticsAchievementFaithfulTitle;
	ImageButton achievementBadgeFaithfulImageButton;
	
	RelativeLayout statisticsHalfwayTroopAchievementRelativeLayout;
	TextView statisticsAchievementHalfwayTrooperTitle;
	ImageButton achievementBadgeHalfwayTroopImageButton;
	
	RelativeLayout statisticsDeterminedAchievementRelativeLayout;
	TextView statisticsAchievementDeterminedOneTitle;
	ImageButton achievementBadgeDeterminedImageButton; 
	
	RelativeLayout statisticsManifestAchievementRelativeLayout;
	TextView statisticsAchievementManifestDestinyTitle;
	ImageButton achievementManifestImageButton;
	
	Drawable drawableLungBlackness;
	/**
	 * Alpha used for the full-strength overlay; 255 is the largest value Drawable.setAlpha takes.
	 */
	int fullOpacity;
	
	NotificationManager notificationManager; //used for getting notification manager from the OS.
	
	/**
	 * Parsed from the stored text in assignVariables; if parsing fails it keeps whatever it held
	 * before, which is 0 the first time.
	 */
	int originalNumberOfCigsPerDayInt;
	String originalNumberOfCigsPerDayString;
	boolean smokerReducerStarted;
	/**
	 * Tracks whether the overlay is showing; the lung click listener flips it, and assignVariables
	 * resets it to true on each resume to match getUIControls making the overlay visible again.
	 */
	boolean areLungsBlack;
	String cigsPerPackString;
	String pricePerPackString;
	String statisticsTextCurrentCigsPerDayString;
	String originalAvgTimeBetweenCigsString;
	String currentAvgTimeBetweenCigsString;
	String originalPricePerCigString;
	String currentPricePerCigString;
	int currentCigsPerDay;
	int numberOfDaysGoneBy;
	String originalMoneySpentPerDayString;
	String currentMoneySpentPerDayString;
	String thisCurrencySymbol;
	
	SharedPreferences mySharedPreferences; //used to extract all settings
	
	
	//Internet coupons
	CouponsLookupTask lastLookup = null;
	/**
	 * Four arrays filled side by side by parseXML, one slot per feed entry, so index i in each
	 * refers to the same coupon; all four are replaced together with the same length.
	 */
	private String[] couponTitle;
	private String[] expirationString;
	private String[] couponLinkString;
	private String[] couponDesc;
	
	/**
	 * Only sets the layout and fetches preferences and the notification manager; binding and
	 * filling the views is left to onResume, which runs after this and again each time the
	 * activity comes back, so changed preferences are picked up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
		
		//shared preferences hold the values stored by the main activity
		mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		String svcName=NOTIFICATION_SERVICE;
		// NOTIFICATION_SERVICE is the Context key for the system NotificationManager, used to
		// cancel this app's notification in onStart and onResume.
		notificationManager=(NotificationManager)getSystemService(svcName);
		
	}
	
	/**
	 * Reads every stored setting into fields and derives the strings setViews prints. The order
	 * matters: originalAvgTimeBetweenCigsString must be set before getCurrentTimeIntervalString,
	 * which may fall back to it, and the pack strings must be read before the price-per-cigarette
	 * helpers, whose results the money-per-day helpers then parse.
	 */
	private void assignVariables(){
		
		//first get a currency instance for the current locale
		Locale thisCountry = Locale.getDefault();
		// The currency that the locale's NumberFormat uses; a locale with no country gets the
		// "no currency" code.
		Currency currentCurrency = NumberFormat.getCurrencyInstance(thisCountry).getCurrency();
		
		//get the symbol out and store it for later
		thisCurrencySymbol=currentCurrency.getSymbol();
		
		// Reset on each pass so the flag agrees with getUIControls, which makes the overlay
		// visible and labels it black.
		areLungsBlack = true;
		
		fullOpacity = 255;
		
		// Gate for every price calculation below: while false, the price helpers return "0" and
		// the money helpers return null.
		smokerReducerStarted=mySharedPreferences.getBoolean("storedSmokerReducerStarted", false);
		
		// Stored as text; a missing key reads as "0".
		originalNumberOfCigsPerDayString=mySharedPreferences.getString("storedCigsPerDayText", "0");
		
		//if the stored value is empty, fall back to a non-zero number
		if (originalNumberOfCigsPerDayString.equals("")){
			// Only the empty string is replaced; a stored "0" passes through and later makes the
			// float ratio Infinity, or NaN when the current count is 0 too, instead of throwing.
			originalNumberOfCigsPerDayString="1";
		}
		
		//pulling off a trick! to stop people from shifting off!!
		try{
			// Integer.parseInt throws NumberFormatException, a RuntimeException, for text such as
			// "12.5" or " 12"; the catch only shows a toast and leaves the field at its previous
			// value.
			originalNumberOfCigsPerDayInt=Integer.parseInt(originalNumberOfCigsPerDayString);
		}catch(RuntimeException e){
			Context context=getApplicationContext();
			int duration=Toast.LENGTH_LONG;
    		CharSequence shiftOffNonsence="Stop shifting off!!";
 		   	Toast toast=Toast.makeText(context, shiftOffNonsence, duration);
 		   	toast.show();
 		   	toast.show();
 		   	toast.show();
		}
		
		// A missing value reads as 1. Together with the original count it gives currentRatio just
		// below: for example 10 now against 20 at the start gives 10f/20f = 0.5.
		currentCigsPerDay=mySharedPreferences.getInt("storedCurrentCigsPerDayInt", 1);
		
		// Days since the start; setImageTransparency keeps the overlay fully opaque while this is
		// below 1, and setViews uses it to choose what the left money column shows.
		numberOfDaysGoneBy=mySharedPreferences.getInt("storedDaysGoneBySinceStart", 0);
		
		//current ratio is current/original
		currentRatio=(float)currentCigsPerDay/(float)originalNumberOfCigsPerDayInt;
		
		// "N/A" when no starting interval was stored; this text is also the fallback for the
		// current interval.
		originalAvgTimeBetweenCigsString=mySharedPreferences.getString("storedInitialAverageTimeBetweenCigsText", "N/A");
				
		// Must follow the line above, since the helper returns originalAvgTimeBetweenCigsString
		// when no new interval is stored.
		currentAvgTimeBetweenCigsString=getCurrentTimeIntervalString();
		
		// The four labels put in front of the four lines of each money text in setViews.
		moneyPerDayString=getString(R.string.perDayText);
		
		moneyPerWeekString=getString(R.string.perWeekText);
		
		moneyPerMonthString=getString(R.string.perMonthText);
		
		moneyPerYearString=getString(R.string.perYearText);
		
		pricePerPackStringInResource=getString(R.string.currentPricePerPack);
		
		pricePerCigStringInResource=getString(R.string.currentPricePerCig);
		
		runningTotalSpentOnCigsStringInResource=getString(R.string.runningTotalSpentOnCigs);
		
		// Both pack values are stored as decimal text and are parsed with BigDecimal only once the
		// reducer has started.
		cigsPerPackString=mySharedPreferences.getString("storedCigsPerPackText", "0");
		
		pricePerPackString=mySharedPreferences.getString("storedPricePerPackText", "0");
		
		// Must come after the two pack strings above; both money-per-day helpers parse these
		// results, so they must come after these two calls.
		originalPricePerCigString=getOriginalPricePerCig();
		
		currentPricePerCigString=getCurrentPricePerCig();
		
		originalMoneySpentPerDayString=getOriginalMoneySpentPerDay();
		
		currentMoneySpentPerDayString=getcurrentMoneySpentPerDay();
		
	}

	/**
	 * Formats the stored new interval as hh:mm:ss, or returns the original interval text when none
	 * is stored; a stored 0 counts as none.
	 */
	private String getCurrentTimeIntervalString(){
		
	String currentTimeIntervalStringInternal="";	
		
	//new time interval	
		
		if (mySharedPreferences.getLong("storedNewCigIntervalLong", 0)!=0){
			//the stored interval is in milliseconds
			int totalIntervalSeconds;
			
			// Stored in milliseconds; integer division drops the leftover milliseconds, so
			// 5,025,999 ms gives 5025 s.
			totalIntervalSeconds=(int) (mySharedPreferences.getLong("storedNewCigIntervalLong", 0)/1000);
			
			// Example: 5025 s gives hours 1, leaving 1425 s; then minutes 23, leaving 45 s; the
			// result is "01:23:45".
			int hours=totalIntervalSeconds/3600;
			
			totalIntervalSeconds=totalIntervalSeconds-hours*3600;
			
			int minutes=totalIntervalSeconds/60;
			
			totalIntervalSeconds=totalIntervalSeconds-minutes*60;
			
			int seconds=totalIntervalSeconds;
			
			// Each part is padded to two digits only when below 10; hours are not wrapped at 24,
			// so 100 hours prints as "100".
			currentTimeIntervalStringInternal=(hours<10?"0"+hours:hours)+":"+(minutes<10?"0"+minutes:minutes)+":"+(seconds<10?"0"+seconds:seconds);
								
			}else{
				
				currentTimeIntervalStringInternal=originalAvgTimeBetweenCigsString;
				
			}
	
	return currentTimeIntervalStringInternal;
		
	}
	
/**
 * Pack price divided by cigarettes per pack, rounded half-up to 4 decimal places: "7.50" and "20"
 * give 0.375, printed as "0.3750". Returns "0" before the reducer starts.
 */
private String getOriginalPricePerCig(){
		
		String originalPricePerCig="0";
		
		//there has to be a smoker reducer started before you get your price per cigarette
				//it is assumed that a price per pack has been set
				if (smokerReducerStarted==true){
					
				    // new BigDecimal throws NumberFormatException for empty or non-numeric text,
				    // and divide throws ArithmeticException when cigarettes per pack is 0; neither
				    // is caught here.
				    BigDecimal originalPricePerPackBigDecimal =new BigDecimal(pricePerPackString);
					
					BigDecimal cigsPerPackBigDecimal=new BigDecimal(cigsPerPackString);
										
					originalPricePerCig=originalPricePerPackBigDecimal.divide(cigsPerPackBigDecimal,4,BigDecimal.ROUND_HALF_UP).toString();							
				
				}
			return originalPricePerCig;
		
	}
	
	/**
	 * Same division as getOriginalPricePerCig, but when storedPackPriceChanged is set it uses the
	 * newer pack price instead, read as "1" if that text is missing: "8.00" over "20" gives
	 * "0.4000".
	 */
	private String getCurrentPricePerCig(){
		
		String currentPricePerCig="0";
		
		//you need a smoker reducer started before you get price per cig
		if (smokerReducerStarted==true){
			
			if (mySharedPreferences.getBoolean("storedPackPriceChanged", false)){
				
				BigDecimal newPricePerPackBigDecimal =new BigDecimal(mySharedPreferences.getString("storedNewCurrentPricePerPackText", "1"));
				
				BigDecimal cigsPerPackBigDecimal=new BigDecimal(cigsPerPackString);
				
				currentPricePerCig=newPricePerPackBigDecimal.divide(cigsPerPackBigDecimal,4,BigDecimal.ROUND_HALF_UP).toString();
				
			}else{
				
				BigDecimal originalPricePerPackBigDecimal =new BigDecimal(pricePerPackString);
				
				BigDecimal cigsPerPackBigDecimal=new BigDecimal(cigsPerPackString);
				
				currentPricePerCig=originalPricePerPackBigDecimal.divide(cigsPerPackBigDecimal,4,BigDecimal.ROUND_HALF_UP).toString();
						
			}
				
		}
		
		return currentPricePerCig;
				
	}
	
	/**
	 * Per-cigarette price times the original daily count, rounded half-up to 2 places: 0.3750 × 20
	 * = 7.5000, printed "7.50". Returns null before the reducer starts.
	 */
	private String getOriginalMoneySpentPerDay(){
		String originalMoneySpentPerDay=null;
		
		// Parsed before the started check; in the not-started case the string is "0" from
		// getOriginalPricePerCig, so parsing still succeeds.
		BigDecimal originalPricePerCigBigDecimal=new BigDecimal(originalPricePerCigString);
		
		if (smokerReducerStarted==true){
			
			originalMoneySpentPerDay=(originalPricePerCigBigDecimal.multiply(new BigDecimal(originalNumberOfCigsPerDayInt))).setScale(2,BigDecimal.ROUND_HALF_UP).toString();
			
		}else{
			
			originalMoneySpentPerDay=null;
		}
		
		return originalMoneySpentPerDay;
	}
	
	/**
	 * Same as the original version but with the current price and the current daily count: 0.4000
	 * × 10 gives "4.00".
	 */
	private String getcurrentMoneySpentPerDay(){

		String currentMoneySpentPerDay=null;
		
		BigDecimal currentPricePerCigBigDecimal=new BigDecimal(currentPricePerCigString);
				
	if (smokerReducerStarted==true){
			
			currentMoneySpentPerDay=(currentPricePerCigBigDecimal.multiply(new BigDecimal(currentCigsPerDay))).setScale(2,BigDecimal.ROUND_HALF_UP).toString();
			
		}else{
			
			currentMoneySpentPerDay=null;
		}
				
		return currentMoneySpentPerDay;
		
	}
	
	//begin !!! this part toggles the lung blackness overlay !!!
	View.OnClickListener statisticsImageViewLungsNoBlackListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Toggles the overlay between visible and invisible and rewrites the hint text to
			// match; areLungsBlack holds which state is showing.
			if (areLungsBlack==true){
				
				statisticsImageViewLungsBlackness.setVisibility(View.INVISIBLE);
				
				areLungsBlack=false;
				
				String str;
				str=getString(R.string.statisticsTextViewTapToSeeLungs);
				statisticsTextViewTapToSeeLungs.setText(str +" "+getString(R.string.statiticsLungsRedText));
				
			}else{
				statisticsImageViewLungsBlackness.setVisibility(View.VISIBLE);
				
				
				areLungsBlack=true;
				
				String str;
				str=getString(R.string.statisticsTextViewTapToSeeLungs);
				statisticsTextViewTapToSeeLungs.setText(str +" "+getString(R.string.statisticsLungsBlackText));
							
			}
						
		}
	};
	//end !!! this part toggles the lung blackness overlay !!!
	
	
	private void getUIControls(){
		
		// Looks up every view by id and sets the gradient backgrounds and the lung click listener.
		// It runs on each resume, so it also puts the overlay and its hint back to the black
		// state.
		final Resources res=getResources(); 
		
		//This layout is for changing the color of the top of the activity
		statisticsRelativeRoot=(RelativeLayout)findViewById(R.id.statisticsRelativeRoot);
			
		// The five-stop vertical gradient set on this layout goes cyan, blue, transparent in the
		// middle, then back; the same colours are reused for the title layout and the first table
		// row.
		statisticsTopLayout=(RelativeLayout)findViewById(R.id.statisticsTopLayout);
		        
        //color part of code
        //OK this controls this layout
        statisticsTopLayout.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int [] {Color.CYAN, Color.BLUE, Color.TRANSPARENT, Color.BLUE, Color.CYAN}));
        
        //this layout is for the lung image and all its buttons etc
        statisticsMiddleLayout=(RelativeLayout)findViewById(R.id.statisticsMiddleLayout);
        
        
        
        statisticsTextViewTapToSeeLungs=(TextView)findViewById(R.id.statisticsTextViewTapToSeeLungs);
        
        String str1;
        str1=getString(R.string.statisticsTextViewTapToSeeLungs);
        statisticsTextViewTapToSeeLungs.setText(str1 +" "+getString(R.string.statisticsLungsBlackText));

        statisticsImageViewLungsNoBlack=(ImageView)findViewById(R.id.statisticsImageViewLungsNoBlack);
        statisticsImageViewLungsNoBlack.setOnClickListener(statisticsImageViewLungsNoBlackListener);
                
        statisticsImageViewLungsBlackness=(ImageView)findViewById(R.id.statisticsImageViewLungsBlackness);
        // Made visible on each rebind so the picture matches the hint text set above and the flag
        // reset in assignVariables.
        statisticsImageViewLungsBlackness.setVisibility(View.VISIBLE);
        
        // Loaded from resources so setImageTransparency can change its alpha.
        drawableLungBlackness = res.getDrawable(R.drawable.lung_blackness); 
        
        //This layout is for the text title of the upper middle of the page (obviously)
        statisticsMiddleTextTitleLayout=(RelativeLayout)findViewById(R.id.statisticsMiddleTextTitleLayout);
        statisticsMiddleTextTitleLayout.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int [] {Color.CYAN, Color.BLUE, Color.TRANSPARENT, Color.BLUE, Color.CYAN}));
        
        statisticsMiddleTableLayout=(TableLayout)findViewById(R.id.statisticsMiddleTableLayout);
        
        //shaded divider line made from a gradient
        divider = (View) findViewById(R.id.tableDividerView);
        // Horizontal gradient, transparent at both ends and cyan in the middle, giving a line that
        // fades out at its edges.
        divider.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int [] {Color.TRANSPARENT, Color.CYAN, Color.TRANSPARENT}));
                 
        tableRow1Statistics=(TableRow)findViewById(R.id.tableRow1Statistics);
        tableRow1Statistics.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int [] {Color.CYAN, Color.BLUE, Color.TRANSPARENT, Color.BLUE, Color.CYAN}));
        
        statisticsTableR1CLText=(TextView)findViewById(R.id.statisticsTableR1CLText);
        
        statisticsTableR1CRText=(TextView)findViewById(R.id.statisticsTableR1CRText);
        
        tableRow2Statistics=(TableRow)findViewById(R.id.tableRow2Statistics);
        
        tableRow3Statistics=(TableRow)findViewById(R.id.tableRow3Statistics);
        
        statisticsTableR3CLText=(TextView)findViewById(R.id.statisticsTableR3CLText);
        
        statisticsTableR3CRText=(TextView)findViewById(R.id.statisticsTableR3CRText);
        
        tableRow5Statistics=(TableRow)findViewById(R.id.tableRow5Statistics);
        
        statisticsTableR5CLText=(TextView)findViewById(R.id.statisticsTableR5CLText);
        
        statisticsTableR5CRText=(TextView)findViewById(R.id.statisticsTableR5CRText);
                
        tableRow7Statistics=(TableRow)findViewById(R.id.tableRow7Statistics);
                
        statisticsTableR7CLText=(TextView)findViewById(R.id.statisticsTableR7CLText);
        // Placeholder only; both branches of setViews replace this text.
        statisticsTableR7CLText.setText(moneyPerDayString);
        
        statisticsTableR7CRText=(TextView)findViewById(R.id.statisticsTableR7CRText);
        
        statisticsMoneySavedText=(TextView)findViewById(R.id.statisticsMoneySavedText);
   
        //this part needs to contain all the text for "Tap on badge" etc
        statisticsMoneyInfoBodyText=(TextView) findViewById(R.id.statisticsMoneyInfoBodyText);
    
        
        
        achievementHintTextView=(TextView)findViewById(R.id.achievementHintTextView);
        
        tableRow8AchievementsHabitBuster=(TableRow)findViewById(R.id.tableRow8AchievementsHabitBuster);
        
        statisticsHabitBustAchievementRelativeLayout=(RelativeLayout)findViewById(R.id.statisticsHabitBustAchievementRelativeLayout);
        
        achievementBadgeHabitBustImageButton=(ImageButton)findViewById(R.id.achievementBadgeHabitBustImageButton);
        
        statisticsAchievementHabitBusterTitle=(TextView)findViewById(R.id.statisticsAchievementHabitBusterTitle);
        
        statisticsMoneySaveAchievementRelativeLayout=(RelativeLayout)findViewById(R.id.statisticsMoneySaveAchievementRelativeLayout);
        
        statisticsAchievementMoneySaverTitle=(TextView)findViewById(R.id.statisticsAchievementMoneySaverTitle);
        
        achievementBadgeMoneySaveImageButton=(ImageButton)findViewById(R.id.achievementBadgeMoneySaveImageButton);
        
        statisticsFaithfulAchievementRelativeLayout=(RelativeLayout)findViewById(R.id.statisticsFaithfulAchievementRelativeLayout);
        
        statisticsAchievementFaithfulTitle=(TextView)findViewById(R.id.statisticsAchievementFaithfulTitle);
        
        achievementBadgeFaithfulImageButton=(ImageButton)findViewById(R.id.achievementBadgeFaithfulImageButton);
        
        statisticsHalfwayTroopAchievementRelativeLayout=(RelativeLayout)findViewById(R.id.statisticsHalfwayTroopAchievementRelativeLayout);
        
        statisticsAchievementHalfwayTrooperTitle=(TextView)findViewById(R.id.statisticsAchievementHalfwayTrooperTitle);
        
        achievementBadgeHalfwayTroopImageButton=(ImageButton)findViewById(R.id.achievementBadgeHalfwayTroopImageButton);
        
        statisticsDeterminedAchievementRelativeLayout=(RelativeLayout)findViewById(R.id.statisticsDeterminedAchievementRelativeLayout);
        
        statisticsAchievementDeterminedOneTitle=(TextView)findViewById(R.id.statisticsAchievementDeterminedOneTitle);
        
        achievementBadgeDeterminedImageButton=(ImageButton)findViewById(R.id.achievementBadgeDeterminedImageButton);
        
        statisticsManifestAchievementRelativeLayout=(RelativeLayout)findViewById(R.id.statisticsManifestAchievementRelativeLayout);
        
        statisticsAchievementManifestDestinyTitle=(TextView)findViewById(R.id.statisticsAchievementManifestDestinyTitle);
        
        achievementManifestImageButton=(ImageButton)findViewById(R.id.achievementManifestImageButton);
        
        
        statisticsBottomLayout=(RelativeLayout)findViewById(R.id.statisticsBottomLayout);
                    
	}
	
	/**
	 * Fills the table and badges. The branch depends only on storedAchievementHabitBuster: when
	 * set, all money figures are computed from the per-day strings made in assignVariables;
	 * otherwise every cell shows the not-applicable text and all badges are hidden.
	 */
	private void setViews(){
		
		if (mySharedPreferences.getBoolean("storedAchievementHabitBuster", false)){
			
			// Hides all six badge layouts first, so only those whose flags are set below become
			// visible again.
			clearAchievementViewsForReset();
			
			// Period totals are the daily figure times 7, 30.41 and 365, each rounded half-up to 2
			// places. With 7.50 a day: week 52.50, year 2737.50.
			BigDecimal originalSpentPerWeekBigDecimal=new BigDecimal(originalMoneySpentPerDayString).multiply(new BigDecimal(7)).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			// new BigDecimal(30.41) uses the double constructor, so the factor is the double's
			// exact binary value rather than exactly 30.41; the product is then rounded to cents.
			BigDecimal originalSpentPerMonthBigDecimal=new BigDecimal(originalMoneySpentPerDayString).multiply(new BigDecimal(30.41)).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			BigDecimal originalSpentPerYearBigDecimal=new BigDecimal(originalMoneySpentPerDayString).multiply(new BigDecimal(365)).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			// Same for the current spend: 4.00 a day gives week 28.00, month 121.64, year 1460.00.
			BigDecimal currentSpentPerWeekBigDecimal=new BigDecimal(currentMoneySpentPerDayString).multiply(new BigDecimal(7)).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			BigDecimal currentSpentPerMonthBigDecimal=new BigDecimal(currentMoneySpentPerDayString).multiply(new BigDecimal(30.41)).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			BigDecimal currentSpentPerYearBigDecimal=new BigDecimal(currentMoneySpentPerDayString).multiply(new BigDecimal(365)).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			//figure out how much you saved now
			BigDecimal currentSavedPerDayBigDecimal=new BigDecimal(originalMoneySpentPerDayString).subtract(new BigDecimal(currentMoneySpentPerDayString));
			
			// Savings per period subtract the already-rounded totals: week 52.50 − 28.00 = 24.50,
			// year 2737.50 − 1460.00 = 1277.50. The daily saving just above is 7.50 − 4.00 = 3.50,
			// already at 2 places since both inputs are.
			BigDecimal currentSavedPerWeekBigDecimal=originalSpentPerWeekBigDecimal.subtract(currentSpentPerWeekBigDecimal);
			
			BigDecimal currentSavedPerMonthBigDecimal=originalSpentPerMonthBigDecimal.subtract(currentSpentPerMonthBigDecimal);
			
			BigDecimal currentSavedPerYearBigDecimal=originalSpentPerYearBigDecimal.subtract(currentSpentPerYearBigDecimal);
			
			// Shown as the 4-place string from getCurrentPricePerCig, for example "0.4000".
			String pricePerCigText=currentPricePerCigString;
			
			// "0" when the running total was never stored; the rescale below turns "12.5" into
			// 12.50.
			String totalMoneySpentOnCigsRunningText=mySharedPreferences.getString("storedTotalMoneySpentOnCigsRunningText", "0");
			
			//set the scale to 2 so that e.g. 06 cents doesn't show up as 6 cents.
			BigDecimal totalMoneySpentOnCigsRunningBigDecimal=new BigDecimal(totalMoneySpentOnCigsRunningText).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			//used this for currency formating for the current country (based on current locale)
			NumberFormat currencyFormat=NumberFormat.getCurrencyInstance();
			
			// The locale's currency formatter adds its own symbol and grouping, so this text is
			// not prefixed with thisCurrencySymbol when it goes into the info text below.
			totalMoneySpentOnCigsRunningText=currencyFormat.format(totalMoneySpentOnCigsRunningBigDecimal);
			
			String pricePerPackText="";
			
			// Shows the newer pack price once storedPackPriceChanged is set, otherwise the
			// original one.
			if (mySharedPreferences.getBoolean("storedPackPriceChanged", false)){
				
				pricePerPackText=mySharedPreferences.getString("storedNewCurrentPricePerPackText", "jizzhut");
				
			}else{
				
				pricePerPackText=pricePerPackString;
				
			}
			
			//first set left side of table, just basic stuff for the left side of the table
			statisticsTableR3CLText.setText(Integer.toString(originalNumberOfCigsPerDayInt));
			
			statisticsTableR5CLText.setText(originalAvgTimeBetweenCigsString);
			
			// The left column holds the original daily spend and the period totals derived from
			// it.
			statisticsTableR7CLText.setText(moneyPerDayString+" "+thisCurrencySymbol+originalMoneySpentPerDayString+"\n"+moneyPerWeekString+" "+thisCurrencySymbol+originalSpentPerWeekBigDecimal.toString()+"\n"+moneyPerMonthString+" "+thisCurrencySymbol+originalSpentPerMonthBigDecimal+"\n"+moneyPerYearString+" "+thisCurrencySymbol+originalSpentPerYearBigDecimal.toString());
			
			//if the pack price changed before the first day has gone by, the left side of the table shows the current spending
			if(mySharedPreferences.getBoolean("storedPackPriceChanged", false) && numberOfDaysGoneBy < 1){
				// Replaces the left column with the current figures; both conditions are needed,
				// so from day 1 on the original figures stay.
				statisticsTableR7CLText.setText(moneyPerDayString+" "+thisCurrencySymbol+currentMoneySpentPerDayString+"\n"+moneyPerWeekString+" "+thisCurrencySymbol+currentSpentPerWeekBigDecimal.toString()+"\n"+moneyPerMonthString+" "+thisCurrencySymbol+currentSpentPerMonthBigDecimal.toString()+"\n"+moneyPerYearString+" "+thisCurrencySymbol+currentSpentPerYearBigDecimal.toString());
			}
			
			//set the "Now" column (right side of the table)
			statisticsTableR7CRText.setText(moneyPerDayString+" "+thisCurrencySymbol+currentMoneySpentPerDayString+"\n"+moneyPerWeekString+" "+thisCurrencySymbol+currentSpentPerWeekBigDecimal.toString()+"\n"+moneyPerMonthString+" "+thisCurrencySymbol+currentSpentPerMonthBigDecimal.toString()+"\n"+moneyPerYearString+" "+thisCurrencySymbol+currentSpentPerYearBigDecimal.toString());
			
			// The right column gets the current count and the interval text from
			// getCurrentTimeIntervalString.
			statisticsTableR3CRText.setText(Integer.toString(currentCigsPerDay));
			
			statisticsTableR5CRText.setText(currentAvgTimeBetweenCigsString);
			
			//fill out right side of the money saved row
			statisticsMoneySavedText.setText(moneyPerDayString+" "+thisCurrencySymbol+currentSavedPerDayBigDecimal.toString()+"\n"+moneyPerWeekString+" "+thisCurrencySymbol+currentSavedPerWeekBigDecimal.toString()+"\n"+moneyPerMonthString+" "+thisCurrencySymbol+currentSavedPerMonthBigDecimal.toString()+"\n"+moneyPerYearString+" "+thisCurrencySymbol+currentSavedPerYearBigDecimal.toString());
			
			// Made visible here because only this branch gives it content.
			statisticsMoneyInfoBodyText.setVisibility(View.VISIBLE);
			
			//needed for text to hold still at top
	        statisticsMoneyInfoBodyText.setGravity(Gravity.LEFT);
			
			statisticsMoneyInfoBodyText.setText(pricePerPackStringInResource+" "+thisCurrencySymbol+pricePerPackText+"\n"+pricePerCigStringInResource+" "+thisCurrencySymbol+pricePerCigText+"\n"+runningTotalSpentOnCigsStringInResource+" "+totalMoneySpentOnCigsRunningText);
			
			// Default hint; the test below reads the same flag that chose this branch, so the hint
			// is then replaced.
			achievementHintTextView.setText("No Achievements yet for you!");
					
			if(mySharedPreferences.getBoolean("storedAchievementHabitBuster", false)){
				
				achievementHintTextView.setText("Tap to see achievement");
				statisticsHabitBustAchievementRelativeLayout.setVisibility(View.VISIBLE);
				
				achievementBadgeHabitBustImageButton.setVisibility(View.VISIBLE);
				final String achievementHabitBusterTitle=getString(R.string.achievementHabitBusterTitle);
				
				statisticsAchievementHabitBusterTitle.setText(achievementHabitBusterTitle);
				
				// Each badge click opens AchievementActivity with the title as an extra. The
				// intent is started from the application context, which is not an Activity, so
				// FLAG_ACTIVITY_NEW_TASK is needed. setOnClickListener replaces any listener set
				// on an earlier resume.
				achievementBadgeHabitBustImageButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						//intent launch activity here
						Intent startAchievementActivtyIntent= new Intent(getApplicationContext(), AchievementActivity.class);
		    			startAchievementActivtyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			startAchievementActivtyIntent.putExtra("title", achievementHabitBusterTitle);
		    			getApplicationContext().startActivity(startAchievementActivtyIntent);
					}
				});
				
			}
			
			// Each further badge is shown only when its own stored flag is true; the flags are
			// read independently of each other, apart from this whole branch needing Habit Buster.
			if(mySharedPreferences.getBoolean("storedAchievementMoneySaver", false)){
				//show the achievement
				statisticsMoneySaveAchievementRelativeLayout.setVisibility(View.VISIBLE);
				
				statisticsAchievementMoneySaverTitle.setVisibility(View.VISIBLE);
				
				final String achievementMoneySaverTitle=getString(R.string.achievementMoneySaverTitle);
				
				// Yearly saving as it stood when setViews ran; the listener below sends this
				// captured text as the moneySaved extra.
				final String currentSavedPerYear=currentSavedPerYearBigDecimal.toString();
				
				statisticsAchievementMoneySaverTitle.setText(achievementMoneySaverTitle);
				
				achievementBadgeMoneySaveImageButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						//intent launch activity here
						Intent startAchievementActivtyIntent= new Intent(getApplicationContext(), AchievementActivity.class);
		    			startAchievementActivtyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			startAchievementActivtyIntent.putExtra("title", achievementMoneySaverTitle);
		    			startAchievementActivtyIntent.putExtra("moneySaved", currentSavedPerYear);
		    			getApplicationContext().startActivity(startAchievementActivtyIntent);
					}
				});
				
				
				
			}
			
			if(mySharedPreferences.getBoolean("storedAchievementFaithful", false)){
				//show the achievement
				statisticsFaithfulAchievementRelativeLayout.setVisibility(View.VISIBLE);
				
				statisticsAchievementFaithfulTitle.setVisibility(View.VISIBLE);
				
				final String achievementFaithfulTitle=getString(R.string.achievementFaithfulTitle);
				
				statisticsAchievementFaithfulTitle.setText(achievementFaithfulTitle);
				
				achievementBadgeFaithfulImageButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						//intent launch activity here
						Intent startAchievementActivtyIntent= new Intent(getApplicationContext(), AchievementActivity.class);
		    			startAchievementActivtyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			startAchievementActivtyIntent.putExtra("title", achievementFaithfulTitle);
		    			getApplicationContext().startActivity(startAchievementActivtyIntent);
					}
				});
				
			
			}
			
			if(mySharedPreferences.getBoolean("storedAchievementHalfwayTrooper", false)){
				//show the achievement
				statisticsHalfwayTroopAchievementRelativeLayout.setVisibility(View.VISIBLE);
				
				statisticsAchievementHalfwayTrooperTitle.setVisibility(View.VISIBLE);
				
				final String achievementHalfwayTrooperTitle=getString(R.string.achievementHalfwayTrooperTitle);
				
				statisticsAchievementHalfwayTrooperTitle.setText(achievementHalfwayTrooperTitle);
				
				achievementBadgeHalfwayTroopImageButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						//intent launch activity here
						Intent startAchievementActivtyIntent= new Intent(getApplicationContext(), AchievementActivity.class);
		    			startAchievementActivtyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			startAchievementActivtyIntent.putExtra("title", achievementHalfwayTrooperTitle);
		    			getApplicationContext().startActivity(startAchievementActivtyIntent);
					}
				});
				
				
			}
			
						
			if(mySharedPreferences.getBoolean("storedAchievementDeterminedOne", false)){
				//show the achievement
				statisticsDeterminedAchievementRelativeLayout.setVisibility(View.VISIBLE);
				
				statisticsAchievementDeterminedOneTitle.setVisibility(View.VISIBLE);
				
				final String achievementDeterminedOneTitle=getString(R.string.achievementDeterminedOneTitle);
				
				statisticsAchievementDeterminedOneTitle.setText(achievementDeterminedOneTitle);
				
				achievementBadgeDeterminedImageButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						//intent launch activity here
						Intent startAchievementActivtyIntent= new Intent(getApplicationContext(), AchievementActivity.class);
		    			startAchievementActivtyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			startAchievementActivtyIntent.putExtra("title", achievementDeterminedOneTitle);
		    			getApplicationContext().startActivity(startAchievementActivtyIntent);
					}
				});
			}
								
			if(mySharedPreferences.getBoolean("storedAchievementManifestDestiny", false)){
				
				//show the achievement
				statisticsManifestAchievementRelativeLayout.setVisibility(View.VISIBLE);
				
				statisticsAchievementManifestDestinyTitle.setVisibility(View.VISIBLE);
				
				final String achievementManifestDestinyTitle=getString(R.string.achievementManifestDestinyTitle);
				
				statisticsAchievementManifestDestinyTitle.setText(achievementManifestDestinyTitle);
				
				achievementManifestImageButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						//intent launch activity here
						Intent startAchievementActivtyIntent= new Intent(getApplicationContext(), AchievementActivity.class);
		    			startAchievementActivtyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			startAchievementActivtyIntent.putExtra("title", achievementManifestDestinyTitle);
		    			getApplicationContext().startActivity(startAchievementActivtyIntent);
					}
				});
				
			}

		}else{
			
			// Habit Buster not earned yet: every table cell shows the not-applicable text and all
			// achievement layouts are set to GONE.
			String statisticsNotApplicableText=getString(R.string.statisticsNotApplicableText);
			
			// Not-applicable branch: the count, interval and money cells on both sides get the
			// same text.
			statisticsTableR3CLText.setText(statisticsNotApplicableText);
			statisticsTableR3CRText.setText(statisticsNotApplicableText);
			
			statisticsTableR5CLText.setText(statisticsNotApplicableText);
			statisticsTableR5CRText.setText(statisticsNotApplicableText);
			
			statisticsTableR7CLText.setText(statisticsNotApplicableText);
			statisticsTableR7CRText.setText(statisticsNotApplicableText);
			
			//right side of money saved row
			statisticsMoneySavedText.setText(moneyPerDayString+" "+statisticsNotApplicableText+"\n"+moneyPerWeekString+" "+statisticsNotApplicableText+"\n"+moneyPerMonthString+" "+statisticsNotApplicableText+"\n"+moneyPerYearString+" "+statisticsNotApplicableText);
			
			// Centred here and left-aligned in the other branch, so each pass sets gravity itself
			// rather than relying on the previous state.
			statisticsMoneyInfoBodyText.setGravity(Gravity.CENTER_HORIZONTAL);
			statisticsMoneyInfoBodyText.setText(statisticsNotApplicableText);
			
			achievementHintTextView.setText(getString(R.string.achievementHintDefault));
			
			//hide the achievement views while no achievements apply
			statisticsHabitBustAchievementRelativeLayout.setVisibility(View.GONE);
			// Only the Habit Buster title text is changed; its layout is already GONE, so the text
			// is not seen until the layout is shown again.
			statisticsAchievementHabitBusterTitle.setText("None");
									
			statisticsMoneySaveAchievementRelativeLayout.setVisibility(View.GONE);
			statisticsAchievementMoneySaverTitle.setVisibility(View.GONE);
			
			statisticsFaithfulAchievementRelativeLayout.setVisibility(View.GONE);
			statisticsAchievementFaithfulTitle.setVisibility(View.GONE);
			
			statisticsHalfwayTroopAchievementRelativeLayout.setVisibility(View.GONE);
			statisticsAchievementHalfwayTrooperTitle.setVisibility(View.GONE);
			
			statisticsDeterminedAchievementRelativeLayout.setVisibility(View.GONE);
			statisticsAchievementDeterminedOneTitle.setVisibility(View.GONE);
			
			statisticsManifestAchievementRelativeLayout.setVisibility(View.GONE);
			statisticsAchievementManifestDestinyTitle.setVisibility(View.GONE);
					
		}
		
	}
	
	/**
	 * Hides the six badge containers only; their titles and buttons keep their own visibility and
	 * text.
	 */
	private void clearAchievementViewsForReset(){
		statisticsHabitBustAchievementRelativeLayout.setVisibility(View.GONE);
		statisticsMoneySaveAchievementRelativeLayout.setVisibility(View.GONE);
		statisticsFaithfulAchievementRelativeLayout.setVisibility(View.GONE);
		statisticsHalfwayTroopAchievementRelativeLayout.setVisibility(View.GONE);
		statisticsDeterminedAchievementRelativeLayout.setVisibility(View.GONE);
		statisticsManifestAchievementRelativeLayout.setVisibility(View.GONE);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);	
	}
	
	/**
	 * Refreshes the screen the same way onResume does; since the lifecycle runs onRestart,
	 * onStart, then onResume, a restart runs the four steps twice.
	 */
	public void onRestart(){
		super.onRestart();
		
		getUIControls();
		assignVariables();
		setViews();
		setImageTransparency();
	}
	
	public void onStart(){
		super.onStart();
		
		// Removes this app's notification with id 2, if one is showing, whenever the screen
		// becomes visible.
		notificationManager.cancel(2);
		
	}
	
	public void onResume(){
		super.onResume();
		// Fetched again here although onCreate already set it; the call returns the same system
		// service.
		String svcName=NOTIFICATION_SERVICE;
		notificationManager=(NotificationManager)getSystemService(svcName);
		
		notificationManager.cancel(2);
		
		// Same four-step order as onRestart: views must be bound before setViews writes to them,
		// and setImageTransparency needs both drawableLungBlackness and currentRatio.
		getUIControls();
		assignVariables();
		setViews();
		setImageTransparency();
	}
	
	/**
	 * Before day 1 the overlay stays at full alpha 255; after that alpha is 255 × currentRatio
	 * truncated to int, so a ratio of 0.5 gives 127.5 and then 127, and a ratio of 0 makes it
	 * fully transparent. The two conditions do not overlap and together cover every day count.
	 */
	private void setImageTransparency(){
		if (numberOfDaysGoneBy<1){
			
			float currentTransparency=fullOpacity;
		
			int currentTransparencyInt=(int)currentTransparency;
			
			drawableLungBlackness.setAlpha(currentTransparencyInt);
		}
		
		if (numberOfDaysGoneBy>0){
			
			float currentTransparency=fullOpacity*currentRatio;
		
			int currentTransparencyInt=(int)currentTransparency;
			
			drawableLungBlackness.setAlpha(currentTransparencyInt);
		}
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState){
		
		super.onSaveInstanceState(savedInstanceState);
		
	}
	
	public void onPause(){
		super.onPause();
	}
	
	public void onStop(){
		super.onStop();
	}
	
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // All three items share order 0, so they appear in the order added.
	    menu.add(0, ECIG_COUPONS, 0, R.string.ecigCoupons).setIcon(R.drawable.ic_menu_coupons);
	    menu.add(0, EMAIL_DEVELOPER, 0, R.string.emailDeveloper).setIcon(R.drawable.ic_menu_send);
	    menu.add(0, EXIT_APP, 0, R.string.exitApplication).setIcon(R.drawable.ic_menu_close_clear_cancel);
	    
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // result starts true so the three handled ids report the selection as consumed; any other
	    // id takes the base class answer.
	    super.onOptionsItemSelected(item);
	    
	    boolean result = true;
	    
	    switch (item.getItemId()) {
	    	
	    	case ECIG_COUPONS:
	    		//1.) Go out to the website
	    		//2.) Parse the XML file
	    		//3.) Pass that array to the e-mail code below.
	    		
	    		showECigDialog();
	    		// The coupon download does not start here; showECigDialog starts it only when the
	    		// user presses OK.
	    		break;
	    	case EMAIL_DEVELOPER:
	    		Intent i = new Intent(Intent.ACTION_SEND);
	    		i.setType("plain/text");
	    		i.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
	    		i.putExtra(Intent.EXTRA_SUBJECT, "Smoker Reducer Premium Comment");
	    		startActivity(Intent.createChooser(i, "Send mail..."));
	    		break;
	    	case EXIT_APP:
	    		// Closes only this activity.
	    		finish();
	    		break;
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
	    }
	    
	    return result;
	}
	
	/**
	 * Not cancelable, so back does not close it; only OK or Cancel do. OK triggers refreshXML,
	 * Cancel just closes the dialog.
	 */
	private void showECigDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		builder.setMessage("Do you want coupons?\n\n"+
  						   "Smoker Reducer can e-mail you coupons and discounts for " +
  						   "various electronic cigarettes.\n\n" +
  						   "Having an electronic cigarette can help you during those tough " +
  						   "times when you really want to smoke.  It will also be helpful " +
  						   "when you get towards the final stages of Smoker Reducer " +
  						   "and your interval between each cigarette becomes very long.  " +
  						   "Just take a few pulls from the electronic cigarette to hold yourself off " +
  						   "until the next scheduled smoke time!\n\n" +
  						   "When you click \"Ok\", an e-mail will be opened " +
  						   "and you must specify an e-mail address to send the coupons and links.  " +
  						   "You can send the coupons to yourself, your friends, and family.  Anyone can use them really.\n\n" +
  						   "The email will contain affiliate links, so it might be marked as spam " +
  						   "by your computer's e-mail program.....and by the way, " + 
  						   "I don't want your e-mail address, so it's not stored.\n\n" +
  						   "These coupons are updated daily via the internet, so you can check back " +
  						   "at any time to see about new coupons and discounts.\n\n" +
  						   "*An Internet connection is needed to get coupons!\n\n" +
  						   "Click OK to send yourself coupons.")
  						   
  						   
         		.setCancelable(false)
         		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
         			public void onClick(DialogInterface dialog, int id) {
         				// Starts the lookup before closing this dialog; the task's progress dialog
         				// then takes its place.
         				refreshXML();
         				dialog.dismiss();
         			}
         		})
         		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
         			public void onClick(DialogInterface dialog, int id) {
         				dialog.dismiss();
         			}
         		});
  			AlertDialog alert = builder.create();
  			alert.show();
	}
	
	/**
	 * Starts a new lookup only when none exists or the last one has finished; a pending or running
	 * task makes this do nothing. A fresh CouponsLookupTask is created each time because an
	 * AsyncTask instance can be executed only once.
	 */
	private void refreshXML() {
        if ((lastLookup == null) || (lastLookup.getStatus().equals(AsyncTask.Status.FINISHED))) {
                lastLookup = new CouponsLookupTask();
                lastLookup.execute((Void[])null);
        }
	}
		
	//downloads the coupon feed and fills the coupon arrays
	private void parseXML(){
        // Runs on the task's background thread. The feed address comes from preferences with a
        // built-in default. Only a 200 response is parsed; any other code, and every caught
        // exception, which is only printed, leaves the four arrays as they were.
        try {
                String eCigFeed = mySharedPreferences.getString("storedECigFeedAddress", "https://www.feed.example/ecigfeed.xml");
                URL u = new URL(eCigFeed);
                URLConnection uc = u.openConnection();
                // The address must be http or https for this cast to hold.
                HttpURLConnection connection = (HttpURLConnection) uc;
                // getResponseCode sends the request and waits for the status line.
                int code = connection.getResponseCode();
                if (code == 200) {
                		InputStream in = connection.getInputStream();
           		        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
           		        //keep the remote feed from pulling in external entities
           		        try {
           		        	// Turns off external general and parameter entities; a parser that
           		        	// does not know these features throws ParserConfigurationException and
           		        	// is used with its defaults.
           		        	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
           		        	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           		        } catch (ParserConfigurationException e) {
           		        	//parser does not support these features, use it as it is
           		        }
            	        DocumentBuilder db = dbf.newDocumentBuilder();
	          	        Document dom = db.parse(in);
	          	        Element dE = dom.getDocumentElement();
                        // Get items using entry tag
                       NodeList nl = dE.getElementsByTagName("entry");
                       // getElementsByTagName matches entry elements at any depth, in document
                       // order. The arrays are replaced here, sized to the number of entries; with
                       // no entries they are empty and the e-mail lists no coupons.
                       couponTitle = new String[nl.getLength()];
                       expirationString = new String[nl.getLength()];
                       couponLinkString = new String[nl.getLength()];
                       couponDesc = new String[nl.getLength()];
                        if (nl != null && nl.getLength() > 0) {
                             // Each entry must contain a link child. A missing or empty title,
                             // expiration or desc gives an empty text.
                             for (int i = 0; i < nl.getLength(); i++) {
                                  Element entry = (Element) nl.item(i);
                                  // item(0) is the first matching descendant, or null when there
                                  // is none; the null checks below turn a missing title,
                                  // expiration or desc into "".
                                  Element title = (Element) entry.getElementsByTagName("title").item(0);
                                  Element expiration = (Element) entry.getElementsByTagName("expiration").item(0);
                                  Element link = (Element) entry.getElementsByTagName("link").item(0);
                                  Element desc = (Element) entry.getElementsByTagName("desc").item(0);
                                                                    
                                  couponTitle[i]=title == null ? "" : title.getTextContent();
                                  expirationString[i]=expiration == null ? "" : expiration.getTextContent();
                                  // getAttribute returns "" when the link has no href.
                                  couponLinkString[i]=link.getAttribute("href");
                                  couponDesc[i]=desc == null ? "" : desc.getTextContent();
                             }
                        }
               }
       }
       catch (MalformedURLException e) {
            e.printStackTrace();
       }
       catch (IOException e) {
            e.printStackTrace();
       }
       catch (ParserConfigurationException e) {
            e.printStackTrace();
       }
       catch (SAXException e) {
            e.printStackTrace();
       }   
     }
	
	 /**
	  * Builds the e-mail from the coupon arrays and opens a chooser with it; called from
	  * onPostExecute on the UI thread after parseXML.
	  */
	 public void sendCouponsEmail() {
		 	 
		 	ArrayList<String> couponsArrayList=setArrayListforEmail();
						 
		 	String introductionString="Electronic Cigarette coupons and discounts " +
		 							  "brought to you by Smoker Reducer for Android." +
		 							  "\n\n";
		 	
		 	String affiliateExplanationString="\n\n" +
		 								   "Help support Smoker Reducer by using the " +
		 								   "discount links provided.  Using the discount " +
		 								   "links provided lets the manufacturer know that " +
		 								   "you were referred to them by Smoker Reducer.  " +
		 								   "Also, some cases require you to use the links " +
		 								   "provided to be directed to the correct discount page.\n\n" +
		 								   "Thank you for using Smoker Reducer for Android";
		 	
		 	//change String array into a printable string
		 	String couponsListString=couponsArrayList.toString();
		 	
		 	//format the string so it looks right 
		 	//when outputted as a string
		 	couponsListString=couponsListString.substring(1,couponsListString.length()-1).replaceAll(",", "\n");
		 	
		    // couponsListString has been reshaped above: ArrayList.toString gives "[A, B]", the
		    // substring drops the brackets and each comma becomes a line break, giving "A\n B"
		    // with the space left at the next line's start. A comma inside a title, description or
		    // link also becomes a line break.
		    Intent emailCouponsIntent=new Intent(Intent.ACTION_SEND);
	        emailCouponsIntent.setType("plain/text");
	        emailCouponsIntent.putExtra(Intent.EXTRA_SUBJECT, "Electronic Cigarette Coupons and Discounts from Smoker Reducer for Android");
	        // The body is the intro, then the coupon lines, then the closing text; no recipient is
	        // set, so the user fills one in.
	        emailCouponsIntent.putExtra(Intent.EXTRA_TEXT, introductionString + couponsListString + affiliateExplanationString);
	        startActivity(Intent.createChooser(emailCouponsIntent, "Send mail..."));
		    
	        }
	 
	 	/**
	 	 * Turns the arrays into four lines per coupon: title, description, link and expiry. The
	 	 * "\n" after the expiry, followed by the comma that sendCouponsEmail turns into a line
	 	 * break, leaves a blank line before the next coupon.
	 	 */
	 	private ArrayList<String> setArrayListforEmail() {
	 		
	 		ArrayList<String> couponsArrayList=new ArrayList<String>();
	 		
	 		// The loop length comes from couponTitle, which parseXML sizes together with the other
	 		// three; when no lookup has filled it, this throws NullPointerException, which
	 		// onPostExecute catches.
	 		for (int i=0; i<couponTitle.length;i++){
	 			couponsArrayList.add(couponTitle[i]);
	 			couponsArrayList.add(couponDesc[i]);
	                couponsArrayList.add("Coupon link : " + couponLinkString[i]);
	                couponsArrayList.add("Expires on : " + expirationString[i]+"\n");
	 		}
	 		
	 		return couponsArrayList;
	 		
			}
		
}
