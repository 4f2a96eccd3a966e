/*
 * Posts a reminder notification each time the service is started, then asks to stop.
 * onStartCommand calls buildNotification, which builds a notification whose tap opens the
 * smokerReducer activity. It adds vibration and a blinking red LED, and posts it under a fixed id,
 * so a repeat replaces the earlier one.
 */
package com.fenvebex.smokerreducer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

public class WakeupReminderService extends Service {
	
	public static final int NOTIFICATION_WAKEUP_ID = 3;

	private Notification wakeupNotification;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only runs through startService.
		return null;
	}

	@Override
	public void onDestroy() {
					
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Builds and posts the wakeup notification
		buildNotification();
		
		// Stop the service when we are finished
		stopSelf(startId);
		// stopSelf(startId) stops the service only if no newer start request has arrived since
		// this one.
		return START_STICKY;
	}
	
	private Notification buildNotification() {
		int icon = R.drawable.icon;
		CharSequence tickerText = "Smoker Reducer Schedule Ready!";
		long when = System.currentTimeMillis();
		Context context = getApplicationContext();
		CharSequence contentTitle = "Smoker Reducer Armed!";
		CharSequence contentText = "Tap to ready the schedule for today.";
		// The first entry is the delay before vibrating, and the rest alternate on and off, each
		// 1000 ms.
		long[] vibratePattern = { 1000, 1000, 1000, 1000, 1000 };
		Intent notificationIntent = new Intent(this, smokerReducer.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		wakeupNotification = new Notification(icon, tickerText, when);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		wakeupNotification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Vibrates with the same pattern as the smoke-time notification.
		wakeupNotification.vibrate = vibratePattern;
		wakeupNotification.ledARGB = Color.RED;
		// The LED reuses the pattern's first entry, so it blinks 1000 ms on and 1000 ms off.
		wakeupNotification.ledOffMS = (int) vibratePattern[0];
		wakeupNotification.ledOnMS = (int) vibratePattern[0];
		wakeupNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notificationManager.notify(NOTIFICATION_WAKEUP_ID, wakeupNotification);
		
		return wakeupNotification;
		
	}
}
