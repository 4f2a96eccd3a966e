package com.fenvebex.smokerreducer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ACTION_SET_ALARMS alarms that ServiceSetAlarms (and ServiceSetAlarmsOnReboot after
 * a restart) schedules and starts SmokerReducerService once per alarm, leaving every check to the
 * service.
 */
public class SetAlarmsReceiver extends BroadcastReceiver {
	
	/** An action string that the Receiver listens for to initiate the creation of a smoke reducer alarm */
	public static final String ACTION_SET_ALARMS = "com.fenvebex.smokerreducer.ACTION_SET_ALARMS";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//Launch the service, don't worry about checking if it needs to fire a notification or not
		//The service can check that instead.
		Intent intentToStartService = new Intent(context, SmokerReducerService.class);
		context.startService(intentToStartService);
		
	} /* onReceive */

} /* class SetAlarmsReceiver */
