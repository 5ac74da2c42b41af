/*
 * Handles the broadcasts that drive a ringing alarm. Three actions are checked first. A
 * killed-alarm notice only rewrites the notification. A snooze cancel clears the alarm's enabled
 * and snooze flags and returns. A user dismissal clears the snooze flag and then continues into
 * the firing path. That path rebuilds the Alarm from raw parcel bytes and drops it if it is more
 * than thirty minutes late. Otherwise it wakes the device, opens the dismiss activity chosen by
 * the alarm's dismiss method, disables or reschedules the alarm, starts the alert service and
 * posts an ongoing notification keyed by the alarm id.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.app.Consts;
import com.nordevan.FinalAlarmExtreme.util.WakeLockManager;

/**
 * Receives alarm broadcasts: starts the dismiss activity, plays the alert and
 * posts the notification. Also handles killed alarms, snooze cancels and dismissals.
 */

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Stale-alarm window in seconds.
	 */
	private final static int STALE_WINDOW = 1800;

	private NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The killed-alarm path passes the timeout extra, -1 when absent, straight into the
		// notification text.
		if ("com.nordevan.FinalAlarmExtreme.alarmclock.alarm_killed".equals(intent.getAction())) {
			// The alarm has been killed, update the notification
			updateNotification(context,
					intent.getParcelableExtra("intent.extra.alarm"),
					intent.getIntExtra("com.nordevan.FinalAlarmExtreme.alarmclock.alarm_killed_timeout", -1));
			return;
		} else if ("com.nordevan.FinalAlarmExtreme.alarmclock.cancel_snooze".equals(intent.getAction())) {
			context.sendBroadcast(new Intent(
					"com.nordevan.FinalAlarmExtreme.alarmclock.ALARM_SNOOZE_CANCELED_BY_USER"));
			// Without an id in the intent, the alarm returned by Alarms.calculateNextAlert is
			// taken as the target. If none is found, the database update is skipped, but the
			// snooze entry and the next-alarm display are still reset.
			int id = intent.getIntExtra("alarm_id", -1);
			if (id < 0 && context != null) {
				Alarm missedAlarm = Alarms.calculateNextAlert(context);
				if (missedAlarm != null) {
					id = missedAlarm.id;
				}
			}
			
			// Disables the alarm and clears its snooze flag in one update, so a cancelled snooze
			// does not ring again.
			ContentValues values = new ContentValues(2);
			values.put("enabled", 0);
			values.put("snooze_on", 0);
			ContentResolver resolver = context.getContentResolver();
			if (id >= 0) {
				resolver.update(ContentUris.withAppendedId
						(Alarm.Columns.CONTENT_URI, id), 
						values, null, null);
			}
			// Called even when no alarm row was found, with -1 for both the id and the time.
			Alarms.saveSnoozeAlert(context, -1, -1L);
			Alarms.showNotNextAlarm(false, context);
			
			return;
		} else if ("com.nordevan.FinalAlarmExtreme.alarmclock.ALARM_DISMISSED_BY_USER".equals(intent.getAction())) {
			// Uses the same id fallback as the snooze cancel, but only the snooze flag is cleared
			// and the alarm stays enabled. There is no return, so execution continues into the
			// firing path below.
			int id = intent.getIntExtra("alarm_id", -1);
			if (id < 0 && context != null) {
				Alarm missedAlarm = Alarms.calculateNextAlert(context);
				if (missedAlarm != null) {
					id = missedAlarm.id;
				}
			}
			ContentValues values = new ContentValues(2);
			values.put("snooze_on", 0);
			ContentResolver resolver = context.getContentResolver();
			if (id >= 0) {
				resolver.update(ContentUris.withAppendedId
						(Alarm.Columns.CONTENT_URI, id), 
						values, null, null);
			}
		} 
		// Parse the alarm object from its raw parcel data
		Alarm alarm = null;
		// The alarm arrives as marshalled bytes rather than as a Parcelable extra, and it is
		// rebuilt by unmarshalling them into a pooled Parcel.
		byte[] alarmRaw = intent.getByteArrayExtra("intent.extra.alarm_raw");
		if (alarmRaw != null) {
			Parcel in = Parcel.obtain();
			in.unmarshall(alarmRaw, 0, alarmRaw.length);
			// unmarshall leaves the read position at the end of the data, so it must be rewound
			// before CREATOR reads the fields.
			in.setDataPosition(0);
			alarm = Alarm.CREATOR.createFromParcel(in);
			// Returns the Parcel to the pool; the rebuilt Alarm does not depend on it afterwards.
			in.recycle();
		}
		
		// Any intent without raw alarm bytes ends here after logging, including a dismissal
		// broadcast.
		if (alarm == null) {
			Log.e("Final Alarm Xtreme", "AlarmReceiver failed to parse the alarm from the intent");
			return;
		}
		
		// STALE_WINDOW of 1800 s becomes 1,800,000 ms. For example, an alarm set for 07:00:00.000
		// still fires if received at 07:30:00.000 and is silently skipped at 07:30:00.001.
		long now = System.currentTimeMillis();
		
		// Ignore alarms more than 30 minutes stale
		if (now <= alarm.time + STALE_WINDOW * 1000L) {
			// Wake the device.
			WakeLockManager.acquire(context, "alarmReceiver",
					PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE);

			// Close dialogs and window shade 
			Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			// Sent before the activity starts, so open system dialogs or the notification shade do
			// not cover it.
			context.sendBroadcast(closeDialogs);

			// Pick the dismiss activity for this alarm's dismiss method.
			Class c = AlarmDatabase.getDismissClass(alarm.dismissMet);
			
			// The flags below are needed because an activity started from a receiver context
			// requires NEW_TASK; NO_USER_ACTION marks the launch as not started by the user.
			Intent alarmAlert = new Intent(context, c);
			alarmAlert.putExtra(AlarmAlert.IS_PREVIEW, false);
			alarmAlert.putExtra("intent.extra.alarm", alarm);
			alarmAlert.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			context.startActivity(alarmAlert);

			// Disable snooze-alert in case one exists
			Alarms.disableSnoozeAlert(context, alarm.id);

			// Disable this alarm if it does not repeat.
			if (!alarm.daysOfWeek.isRepeatSet()) {
				// A one-shot alarm is turned off once it fires. A repeating alarm passes this
				// occurrence's time to setTimeToIgnore, and setNextAlert then recomputes the
				// schedule.
				Alarms.enableAlarm(context, alarm.id, false);
			} else {
				// Skip this occurrence and schedule the next one.
				Alarms.setTimeToIgnore(context, alarm, alarm.time);
				Alarms.setNextAlert(context);
			}
			
			
			// Play the alarm alert
			
			Intent i = new Intent("com.nordevan.FinalAlarmExtreme.alarmclock.ALARM_ALERT");
			i.putExtra("intent.extra.alarm", alarm);
			// Limiting the implicit service intent to this package means only this app's service
			// can receive it.
			i.setPackage(context.getPackageName());
			context.startService(i);
			
			// Notification that reopens the dismiss activity
			Intent activityIntent = new Intent(context, c);
			activityIntent.putExtra(AlarmAlert.IS_PREVIEW, false);
			activityIntent.putExtra("intent.extra.alarm", alarm);
			
			// Using the alarm id as the request code gives each alarm its own PendingIntent.
			// Together with notify(alarm.id, ...), each alarm also gets its own notification,
			// which updateNotification later replaces.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, alarm.id, activityIntent, 0);
			
			String label = alarm.getLabelOrDefault(context);
			String content = context.getString(R.string.alarm_notify_text);

			NotificationCompat.Builder notBuilder = 
					new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_alarm_exc)
					.setContentTitle(label)
					.setContentText(content)
					.setWhen(alarm.time)
					.setContentIntent(pendingIntent);
			Notification not = notBuilder.getNotification();
            
			// FLAG_ONGOING_EVENT keeps the notification from being swiped away while the alarm is
			// active.
			not.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
            if (Consts.isApiOrHigher(Build.VERSION_CODES.LOLLIPOP)) {
                not.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            not.defaults |= Notification.DEFAULT_LIGHTS;
			
			NotificationManager mNotificationManager = getNotificationManager(context);
			mNotificationManager.notify(alarm.id, not);
		}
	}

	/**
	 * Used for a killed alarm: it cancels the notification with the same id and posts one that
	 * opens SetAlarm for that alarm, with the timeout formatted into its text. A null alarm leaves
	 * notifications untouched.
	 */
	private void updateNotification(Context context, Alarm alarm, int timeout) {
		NotificationManager nm = getNotificationManager(context);
		if (alarm != null) {
			Intent activityIntent = new Intent(context, SetAlarm.class);
			activityIntent.putExtra("alarm_id", alarm.id);
			
			PendingIntent pendingIntent = PendingIntent.getActivity(context, alarm.id, activityIntent, 0);
			
			String label = alarm.getLabelOrDefault(context);
			String content = context.getString(R.string.alarm_alert_alert_silenced, timeout);

			NotificationCompat.Builder notBuilder = 
					new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_alarm_exc)
					.setContentTitle(label)
					.setContentText(content)
					.setWhen(alarm.time)
					.setContentIntent(pendingIntent);
			Notification not = notBuilder.getNotification();
            
			// Unlike the ringing notification, this one clears itself when tapped.
			not.flags |= Notification.FLAG_AUTO_CANCEL;
            if (Consts.isApiOrHigher(Build.VERSION_CODES.LOLLIPOP)) {
                not.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
			nm.cancel(alarm.id);
			nm.notify(alarm.id, not);
		}
	}
}
