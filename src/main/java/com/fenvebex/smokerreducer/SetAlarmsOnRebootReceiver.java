package com.fenvebex.smokerreducer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the reboot broadcast to ServiceSetAlarmsOnReboot, which decides from stored state which
 * alarms to restore. The receiver itself reads nothing.
 */
public class SetAlarmsOnRebootReceiver extends BroadcastReceiver {
	
	/** An action string that the Receiver listens for to initiate the setting of the required alarms on boot */
	public static final String ACTION_SET_ALARMS_ON_REBOOT = "com.fenvebex.smokerreducer.ACTION_SET_ALARMS_ON_REBOOT";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//Launch the service, don't worry about checking which alarms need to be set
		//The service can check that instead.
		Intent intentToStartService = new Intent(context, ServiceSetAlarmsOnReboot.class);
		context.startService(intentToStartService);
		
	} /* onReceive */

} /* class SetAlarmsOnRebootReceiver */
