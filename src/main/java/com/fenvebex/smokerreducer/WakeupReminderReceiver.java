/*
 * Starts WakeupReminderService for every broadcast it receives, without checking the intent's
 * action, so the service can post its reminder notification.
 */
package com.fenvebex.smokerreducer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakeupReminderReceiver extends BroadcastReceiver {
	
	public static final String ACTION_SET_WAKEUP = "com.fenvebex.smokerreducer.ACTION_SET_WAKEUP";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent svcIntent = new Intent(context, WakeupReminderService.class);
		context.startService(svcIntent);
		
	}

}
