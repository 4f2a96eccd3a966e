package com.fenvebex.smokerreducer;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class smokerReducer extends TabActivity {
	
	SharedPreferences mySharedPreferences;
	TabHost mTabHost;
	boolean isTodayRunning;
	boolean isFirstRunComplete;
	int tabToSetVisible;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView, or the window rejects the
        // feature request.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);

        // This is applied after the content is set, once the custom title feature has been
        // granted.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_layout);
        
        mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        isTodayRunning = mySharedPreferences.getBoolean("storedIsTodayRunning", false);
        // Both flags default to false, so on a fresh install the status tab is shown first. The
        // flag is the one ServiceSetAlarms sets when it first schedules a day.
        isFirstRunComplete = mySharedPreferences.getBoolean("storedIsFirstRunComplete", false);
       
        mTabHost = getTabHost();
        
        
        
        // Tab for status item
        TabSpec statusSpec = mTabHost.newTabSpec("tab_1");
        // setting Title and Icon for the Tab
        statusSpec.setIndicator("Daily Status", getResources().getDrawable(R.drawable.ic_tab_settings_status));
        Intent statusIntent = new Intent(this, StatusActivity.class);
        statusSpec.setContent(statusIntent);
        
     // Tab for Statistics
        TabSpec statisticsSpec = mTabHost.newTabSpec("tab_2");
        statisticsSpec.setIndicator(getString(R.string.statisticsTitleText), getResources().getDrawable(R.drawable.ic_tab_settings_statistics));
        Intent statisticsIntent = new Intent(this, StatisticsActivity.class);
        statisticsSpec.setContent(statisticsIntent);
        
        // Tab for Settings 
        TabSpec settingsSpec = mTabHost.newTabSpec("tab_3");
        settingsSpec.setIndicator("Settings", getResources().getDrawable(R.drawable.ic_tab_settings_settings));
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        settingsSpec.setContent(settingsIntent);
        
        
        
        
        // Adding all TabSpec to TabHost
        mTabHost.addTab(statusSpec); // Adding status tab
        mTabHost.addTab(statisticsSpec); // Adding statistics tab
        // The order of these calls fixes the indices: status 0, statistics 1, settings 2.
        // setCurrentTab relies on these values.
        mTabHost.addTab(settingsSpec); // Adding settings tab
        
        // Show the statistics tab by default; show the status tab (zero index)
        // if today is running or the first run isn't complete yet
        tabToSetVisible = 1;
        if ((true == isTodayRunning) || (false == isFirstRunComplete)){
        	tabToSetVisible = 0;
        }
        mTabHost.setCurrentTab(tabToSetVisible);
        
        
    }
    
    //Calling when Activity gets visible again
    @Override
    public void onRestart() {
     super.onRestart();
    
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
     super.onRestoreInstanceState(savedInstanceState);
     
    
    }
    
       
    @Override
    public void onStart() {
     super.onStart();

    
    }

    
    @Override
    public void onResume() {
     super.onResume();
 
     // The preferences are read again on every resume, so a change made while the activity was
     // paused is picked up.
     boolean isButtonPressPending = mySharedPreferences.getBoolean("storedIsButtonPressPending", false);
     
     if (true == isButtonPressPending){
    	 // onResume also runs right after onCreate, so a pending button press overrides the tab
    	 // chosen there.
    	 mTabHost.setCurrentTab(0);
     }
    }

    

    
    //Here we can save some instance of the Activity. And that saved session can be reload at a later Stage.
    @Override
    public void onSaveInstanceState(Bundle outState) {
     super.onSaveInstanceState(outState);
     
    
    }

    
    //In this stage an Activity is not completly visible, becasue a new Activity is onTop of the current one.
    //But this Activity can be Visible, even though a new Acvitiy is on top at the same time. F.i. a New popup-window
    @Override
    public void onPause() {
     super.onPause();

    }

    //If activity is not visible, at all. Then onStop is called.
    @Override
    public void onStop() {
     super.onStop();
    

    }

    //onDestroy is called when the activity is finishing
    //Calling the finish() method. This finishes the lifecycle of
    //this Activity. There will no way of restoring this Activity again.
    //If this activity is needed again, then onCreate must be called.
    @Override
    public void onDestroy() {
     super.onDestroy();
     
    
    }  
   
}
