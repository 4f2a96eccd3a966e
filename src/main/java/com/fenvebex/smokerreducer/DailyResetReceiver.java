/*
 * Turns the bed-time reset broadcast into a start of DailyResetService, which does the day-end
 * work.
 */
package com.fenvebex.smokerreducer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ACTION_RESET_DAILY_DATA alarm set for bed time and starts DailyResetService,
 * which ends the day and arms tomorrow's alarms.
 */
public class DailyResetReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//Launch the service, it closes out the day itself
		Intent intentToStartService = new Intent(context, DailyResetService.class);
		// The receiver does no work itself; the intent names the service class directly.
		context.startService(intentToStartService);
		
	} /* onReceive */

} /* class DailyResetReceiver */
