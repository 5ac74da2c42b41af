package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.app.AnalyzeActivity;
import com.nordevan.FinalAlarmExtreme.app.Consts;
import com.nordevan.FinalAlarmExtreme.util.PrefsSwitch;

import java.util.Calendar;

/**
 * Stores alarms in the provider and schedules the next one, or the snooze, with AlarmManager.
 */
public class Alarms {

	public static final String ALARM_ALERT_ACTION = "com.nordevan.FinalAlarmExtreme.alarmclock.ALARM_ALERT";
	public static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";
	/** Alarm ids start at 1, so this notification id is never an alarm's. */
	public static final int NEXT_ALARM_NOTIFICATION_ID = 0;

	private static final String KEY_SNOOZE_ID = "snooze_id";
	private static final String KEY_SNOOZE_TIME = "snooze_time";
	private static final String KEY_IGNORE_TIME = "ignore_time_";

	public static Cursor getAlarmsCursor(ContentResolver resolver) {
		return resolver.query(Alarm.Columns.CONTENT_URI, null, null, null, null);
	}

	public static Alarm getAlarm(ContentResolver resolver, int alarmId) {
		Cursor cursor = resolver.query(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId),
				null, null, null, null);
		Alarm alarm = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				alarm = new Alarm(cursor);
			}
			cursor.close();
		}
		return alarm;
	}

	/**
	 * Saves the alarm enabled, adding it when it has no id yet, and schedules it.
	 * @return the time it rings next
	 */
	public static long setAlarm(Context context, Alarm alarm) {
		alarm.enabled = true;
		alarm.time = nextTime(alarm, System.currentTimeMillis());
		ContentResolver resolver = context.getContentResolver();
		if (alarm.id < 0) {
			alarm.id = (int) ContentUris.parseId(resolver.insert(Alarm.Columns.CONTENT_URI, alarm.toContentValues()));
		} else {
			new PrefsSwitch(context).remove(KEY_IGNORE_TIME + alarm.id);
			resolver.update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id),
					alarm.toContentValues(), null, null);
		}
		setNextAlert(context);
		return alarm.time;
	}

	public static void enableAlarm(Context context, int id, boolean enabled) {
		ContentValues values = new ContentValues(2);
		values.put(Alarm.Columns.ENABLED, enabled ? 1 : 0);
		if (enabled) {
			Alarm alarm = getAlarm(context.getContentResolver(), id);
			if (alarm != null) {
				values.put(Alarm.Columns.ALARM_TIME, nextTime(alarm, System.currentTimeMillis()));
			}
		}
		context.getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id),
				values, null, null);
		setNextAlert(context);
	}

	/** Switches off the one-shot alarms whose time has passed. */
	public static void disableExpiredAlarms(Context context) {
		Cursor cursor = context.getContentResolver().query(Alarm.Columns.CONTENT_URI, null,
				Alarm.Columns.ENABLED + "=?", new String[]{"1"}, null);
		if (cursor == null) {
			return;
		}
		long now = System.currentTimeMillis();
		while (cursor.moveToNext()) {
			Alarm alarm = new Alarm(cursor);
			if (!alarm.daysOfWeek.isRepeatSet() && alarm.time != 0 && alarm.time < now) {
				ContentValues values = new ContentValues(1);
				values.put(Alarm.Columns.ENABLED, 0);
				context.getContentResolver().update(
						ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id), values, null, null);
			}
		}
		cursor.close();
	}

	/** Stores the snooze of an alarm, or clears it with id -1, and reschedules. */
	public static void saveSnoozeAlert(Context context, int id, long time) {
		PrefsSwitch prefs = new PrefsSwitch(context);
		if (id == -1) {
			prefs.remove(KEY_SNOOZE_ID);
			prefs.remove(KEY_SNOOZE_TIME);
		} else {
			prefs.setInt(KEY_SNOOZE_ID, id);
			prefs.setLong(KEY_SNOOZE_TIME, time);
		}
		setNextAlert(context);
	}

	/** Clears the snooze if it belongs to this alarm. */
	public static void disableSnoozeAlert(Context context, int id) {
		PrefsSwitch prefs = new PrefsSwitch(context);
		if (prefs.getInt(KEY_SNOOZE_ID, -1) == id) {
			prefs.remove(KEY_SNOOZE_ID);
			prefs.remove(KEY_SNOOZE_TIME);
		}
	}

	/** The next scheduling of this alarm skips the occurrence at this time. */
	public static void setTimeToIgnore(Context context, Alarm alarm, long time) {
		new PrefsSwitch(context).setLong(KEY_IGNORE_TIME + alarm.id, time);
	}

	/**
	 * The earliest of the enabled alarms and the saved snooze, with its time set to when it
	 * rings; null when none is due.
	 */
	public static Alarm calculateNextAlert(Context context) {
		PrefsSwitch prefs = new PrefsSwitch(context);
		long now = System.currentTimeMillis();
		Alarm next = null;
		Cursor cursor = context.getContentResolver().query(Alarm.Columns.CONTENT_URI, null,
				Alarm.Columns.ENABLED + "=?", new String[]{"1"}, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Alarm alarm = new Alarm(cursor);
				if (alarm.daysOfWeek.isRepeatSet()) {
					long after = Math.max(now, prefs.getLong(KEY_IGNORE_TIME + alarm.id, 0L));
					alarm.time = nextTime(alarm, after);
				} else if (alarm.time < now) {
					continue;
				}
				if (next == null || alarm.time < next.time) {
					next = alarm;
				}
			}
			cursor.close();
		}
		long snoozeTime = prefs.getLong(KEY_SNOOZE_TIME, -1L);
		if (snoozeTime > now && (next == null || snoozeTime < next.time)) {
			Alarm snoozed = getAlarm(context.getContentResolver(), prefs.getInt(KEY_SNOOZE_ID, -1));
			if (snoozed != null) {
				snoozed.time = snoozeTime;
				next = snoozed;
			}
		}
		return next;
	}

	/**
	 * Schedules the next alert as a broadcast to AlarmReceiver carrying the alarm's parcel bytes,
	 * or cancels it when nothing is due, and keeps the next-alarm notification current.
	 */
	public static void setNextAlert(Context context) {
		Alarm alarm = calculateNextAlert(context);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ALARM_ALERT_ACTION);
		intent.setClass(context, AlarmReceiver.class);
		if (alarm != null) {
			Parcel out = Parcel.obtain();
			alarm.writeToParcel(out, 0);
			intent.putExtra(ALARM_RAW_DATA, out.marshall());
			out.recycle();
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			if (Consts.isApiOrHigher(Build.VERSION_CODES.KITKAT)) {
				am.setExact(AlarmManager.RTC_WAKEUP, alarm.time, sender);
			} else {
				am.set(AlarmManager.RTC_WAKEUP, alarm.time, sender);
			}
		} else {
			am.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		}
		boolean show = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(SettingsActivity.KEY_NOTIFICATION_NEXT_ALARM, true);
		showNextAlarmNotification(context, show ? alarm : null);
	}

	/** Posts the notification naming the next alarm's time, or cancels it. */
	public static void showNotNextAlarm(boolean show, Context context) {
		showNextAlarmNotification(context, show ? calculateNextAlert(context) : null);
	}

	/** Posts the notification naming this alarm's time, or cancels it when there is none. */
	private static void showNextAlarmNotification(Context context, Alarm next) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (next == null) {
			nm.cancel(NEXT_ALARM_NOTIFICATION_ID);
			return;
		}
		String when = DateFormat.format(DateFormat.is24HourFormat(context) ? "EEE HH:mm" : "EEE h:mm aa",
				next.time).toString();
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, AnalyzeActivity.class), 0);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_alarm_exc)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.next_alarm, when))
				.setOngoing(true)
				.setContentIntent(open)
				.getNotification();
		nm.notify(NEXT_ALARM_NOTIFICATION_ID, notification);
	}

	private static long nextTime(Alarm alarm, long after) {
		return calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek, after).getTimeInMillis();
	}

	/**
	 * The first time after the given instant at which an alarm set to this hour and minute rings,
	 * on one of its repeat days when it repeats.
	 */
	static Calendar calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek, long after) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(after);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() <= after) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		int addDays = daysOfWeek.getNextAlarm(c);
		if (addDays > 0) {
			c.add(Calendar.DAY_OF_YEAR, addDays);
		}
		return c;
	}
}
