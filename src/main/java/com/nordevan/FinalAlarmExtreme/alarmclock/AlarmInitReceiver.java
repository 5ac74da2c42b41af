package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Re-initializes alarms on boot and other broadcasts: clears the snooze
 * state and expired alarms on boot, then schedules the next alert.
 */
public class AlarmInitReceiver extends BroadcastReceiver {
	/**
	 * The content resolver is checked first, because without it nothing can be cleared or
	 * scheduled.
	 */
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction(); 

		if(context.getContentResolver() == null) {
			Log.e("Final Alarm Xtreme","AlarmInitReceiver: FAILURE unable to get content resolver.  Alarms inactive.");
			return;
		}
		
		// On boot, the snooze is cleared before expired alarms are disabled, and only then is the
		// next alert scheduled.
		if(action.equals(Intent.ACTION_BOOT_COMPLETED)) { //Reset alarms.
			//Always clear the snooze alarm on every boot.
			Alarms.saveSnoozeAlert(context, -1, -1);

			//Disable all expired alarm
			Alarms.disableExpiredAlarms(context);
		}

		//Schedule the next alert on a separate thread.
		final PendingResult result = goAsync();
		new Thread(new Runnable() {
			// Scheduling runs off the main thread, so onReceive returns without waiting on it;
			// the pending result keeps the process alive until it is done.
			public void run() {
				Alarms.setNextAlert(context);
				result.finish();
			}
		}).start();
	}
}
