/*
 * Holds one alarm's settings and carries them three ways: read from a provider cursor, written
 * back as ContentValues, and flattened into a Parcel for intents. The sound is a nullable Uri plus
 * a silent flag, and setAlertString and getAlertString map both to one stored alert text, so every
 * path codes silence and the default sound alike. Repeat days are a seven-bit mask in DaysOfWeek,
 * which also counts the days to the next repeat day and names the days for display.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.format.DateFormat;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.util.ClockUtil;

import java.util.Calendar;

/**
 * One alarm, as stored in the provider's table and as handed between the receivers, the klaxon and
 * the screens.
 */
public final class Alarm implements Parcelable {

	/** The alert value that marks a silent alarm. */
	public static final String ALERT_SILENT = "silent";

	/**
	 * AlarmProvider creates its table with these same names, and the cursor constructor and
	 * toContentValues read and write them, so all three must agree.
	 */
	public static class Columns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://com.nordevan.FinalAlarmExtreme/alarm");
		public static final String HOUR = "hour";
		public static final String MINUTES = "minutes";
		public static final String DAYS_OF_WEEK = "daysofweek";
		public static final String ALARM_TIME = "alarmtime";
		public static final String ENABLED = "enabled";
		/**
		 * Set only by a direct update, as AlarmAlert.snooze does; this class neither reads nor
		 * writes it.
		 */
		public static final String SNOOZE_ON = "snooze_on";
		public static final String VIB_TIME = "vibtime";
		public static final String VIB_PATTERN = "vibpattern";
		public static final String VOL_TIME = "voltime";
		public static final String VOL_RAMPING = "volramping";
		public static final String SNOOZE_TIME = "snoozetime";
		public static final String DISMISS_MET = "dismissmet";
		public static final String FINAL_COUNTDOWN = "finalcountdown";
		public static final String MESSAGE = "message";
		public static final String ALERT = "alert";
		public static final String SLEEP_TYPE = "sleeptype";
		public static final String PERF_SLEEP_DUR = "perfsleepdur";
		public static final String TIME_TO_BED = "timetobed";
		/**
		 * Lists alarms by time of day: hour first, then minute.
		 */
		public static final String DEFAULT_SORT_ORDER = HOUR + ", " + MINUTES;
	}

	/**
	 * -1 marks an alarm that has no row yet; the provider assigns ids on insert.
	 */
	public int id = -1;
	public boolean enabled;
	public int hour = 8;
	public int minutes;
	public DaysOfWeek daysOfWeek = new DaysOfWeek(0);
	public long time;
	/**
	 * Durations are in milliseconds: by default 30 s of vibration, 60 s of volume and a 5-minute
	 * snooze.
	 */
	public long vibTimeMs = 30 * 1000;
	public int vibPattern;
	public long volTimeMs = 60 * 1000;
	public boolean volRamping;
	public long snoozeTimeMs = 5 * 60 * 1000;
	/**
	 * Enum ordinals are stored, so reordering DISMISS_METHODS or SLEEP_TYPE would change the
	 * meaning of alarms already saved.
	 */
	public int dismissMet = AlarmDatabase.DISMISS_METHODS.NORMAL.ordinal();
	public int finalCountdown;
	public String label = "";
	/** The sound; null means the default alarm sound. */
	public Uri alert;
	public boolean silent;
	public int sleepType = SetAlarmTime.SLEEP_TYPE.ALARM.ordinal();
	public long perfSleepDurMs;
	public long timeToBedMs;

	/** A new alarm with the defaults, which ring. */
	public Alarm() {
	}

	public Alarm(Cursor c) {
		// getColumnIndexOrThrow throws IllegalArgumentException for any column missing from the
		// cursor, so a query feeding this constructor must fetch every column read here.
		id = c.getInt(c.getColumnIndexOrThrow(Columns._ID));
		// Booleans are stored as 1 or 0; any other number reads as false.
		enabled = c.getInt(c.getColumnIndexOrThrow(Columns.ENABLED)) == 1;
		hour = c.getInt(c.getColumnIndexOrThrow(Columns.HOUR));
		minutes = c.getInt(c.getColumnIndexOrThrow(Columns.MINUTES));
		daysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndexOrThrow(Columns.DAYS_OF_WEEK)));
		time = c.getLong(c.getColumnIndexOrThrow(Columns.ALARM_TIME));
		vibTimeMs = c.getLong(c.getColumnIndexOrThrow(Columns.VIB_TIME));
		vibPattern = c.getInt(c.getColumnIndexOrThrow(Columns.VIB_PATTERN));
		volTimeMs = c.getLong(c.getColumnIndexOrThrow(Columns.VOL_TIME));
		volRamping = c.getInt(c.getColumnIndexOrThrow(Columns.VOL_RAMPING)) == 1;
		snoozeTimeMs = c.getLong(c.getColumnIndexOrThrow(Columns.SNOOZE_TIME));
		dismissMet = c.getInt(c.getColumnIndexOrThrow(Columns.DISMISS_MET));
		finalCountdown = c.getInt(c.getColumnIndexOrThrow(Columns.FINAL_COUNTDOWN));
		label = c.getString(c.getColumnIndexOrThrow(Columns.MESSAGE));
		setAlertString(c.getString(c.getColumnIndexOrThrow(Columns.ALERT)));
		sleepType = c.getInt(c.getColumnIndexOrThrow(Columns.SLEEP_TYPE));
		perfSleepDurMs = c.getLong(c.getColumnIndexOrThrow(Columns.PERF_SLEEP_DUR));
		timeToBedMs = c.getLong(c.getColumnIndexOrThrow(Columns.TIME_TO_BED));
	}

	private void setAlertString(String alertString) {
		// Example: "silent" gives silent true and alert null; null or "" gives silent false and
		// alert null, the default sound; any other text is parsed as the sound's Uri.
		silent = ALERT_SILENT.equals(alertString);
		alert = (alertString == null || alertString.length() == 0 || silent) ? null : Uri.parse(alertString);
	}

	private String getAlertString() {
		// Inverse of setAlertString: silent takes precedence over alert, and a null alert is
		// written as "" so it reads back as the default sound.
		if (silent) {
			return ALERT_SILENT;
		}
		return alert == null ? "" : alert.toString();
	}

	/** The row that stores this alarm; the id is left to the provider. */
	public ContentValues toContentValues() {
		// SNOOZE_ON is also left out, so writing these values back never touches the snooze flag.
		ContentValues values = new ContentValues();
		values.put(Columns.ENABLED, enabled ? 1 : 0);
		values.put(Columns.HOUR, hour);
		values.put(Columns.MINUTES, minutes);
		values.put(Columns.DAYS_OF_WEEK, daysOfWeek.getCoded());
		values.put(Columns.ALARM_TIME, time);
		values.put(Columns.VIB_TIME, vibTimeMs);
		values.put(Columns.VIB_PATTERN, vibPattern);
		values.put(Columns.VOL_TIME, volTimeMs);
		values.put(Columns.VOL_RAMPING, volRamping ? 1 : 0);
		values.put(Columns.SNOOZE_TIME, snoozeTimeMs);
		values.put(Columns.DISMISS_MET, dismissMet);
		values.put(Columns.FINAL_COUNTDOWN, finalCountdown);
		values.put(Columns.MESSAGE, label);
		values.put(Columns.ALERT, getAlertString());
		values.put(Columns.SLEEP_TYPE, sleepType);
		values.put(Columns.PERF_SLEEP_DUR, perfSleepDurMs);
		values.put(Columns.TIME_TO_BED, timeToBedMs);
		return values;
	}

	public String getLabelOrDefault(Context context) {
		if (label == null || label.length() == 0) {
			return context.getString(R.string.default_label);
		}
		return label;
	}

	/** The alarm's time as the device's 12 or 24-hour setting shows it. */
	public String getTimeText(Context context) {
		// The text from ClockUtil.setClockMode is split on commas into hour, minute and an
		// optional third part appended after a space; a text such as "7,05,AM" would become "7:05
		// AM".
		String[] parts = ClockUtil.setClockMode(DateFormat.is24HourFormat(context), hour, minutes).split(",");
		return parts[0] + ":" + parts[1] + (parts.length > 2 ? " " + parts[2] : "");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The write order must match the private Parcel constructor's read order field for field;
		// a new field goes at the same place in both.
		p.writeInt(id);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(hour);
		p.writeInt(minutes);
		p.writeInt(daysOfWeek.getCoded());
		p.writeLong(time);
		p.writeLong(vibTimeMs);
		p.writeInt(vibPattern);
		p.writeLong(volTimeMs);
		p.writeInt(volRamping ? 1 : 0);
		p.writeLong(snoozeTimeMs);
		p.writeInt(dismissMet);
		p.writeInt(finalCountdown);
		p.writeString(label);
		// The sound travels as its alert text, so silence and the default sound both survive the
		// trip.
		p.writeString(getAlertString());
		p.writeInt(sleepType);
		p.writeLong(perfSleepDurMs);
		p.writeLong(timeToBedMs);
	}

	private Alarm(Parcel p) {
		id = p.readInt();
		enabled = p.readInt() == 1;
		hour = p.readInt();
		minutes = p.readInt();
		daysOfWeek = new DaysOfWeek(p.readInt());
		time = p.readLong();
		vibTimeMs = p.readLong();
		vibPattern = p.readInt();
		volTimeMs = p.readLong();
		volRamping = p.readInt() == 1;
		snoozeTimeMs = p.readLong();
		dismissMet = p.readInt();
		finalCountdown = p.readInt();
		label = p.readString();
		setAlertString(p.readString());
		sleepType = p.readInt();
		perfSleepDurMs = p.readLong();
		timeToBedMs = p.readLong();
	}

	/**
	 * Android looks up this field to rebuild an Alarm from a Parcel, as when it is read from an
	 * intent extra.
	 */
	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
		public Alarm createFromParcel(Parcel p) {
			return new Alarm(p);
		}

		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};

	/**
	 * The days an alarm repeats on, coded as bits: bit 0 is Monday, bit 6 Sunday.
	 */
	public static final class DaysOfWeek {

		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		/**
		 * day is a bit index, 0 for Monday to 6 for Sunday; setting ORs that bit in, clearing ANDs
		 * it out, and all other bits stay as they were.
		 */
		public void set(int day, boolean set) {
			if (set) {
				mDays |= (1 << day);
			} else {
				mDays &= ~(1 << day);
			}
		}

		public int getCoded() {
			return mDays;
		}

		public boolean isRepeatSet() {
			return mDays != 0;
		}

		/** Index 0 is Monday, 6 Sunday. */
		public boolean[] getBooleanArray() {
			boolean[] days = new boolean[7];
			for (int i = 0; i < 7; i++) {
				days[i] = (mDays & (1 << i)) != 0;
			}
			return days;
		}

		/**
		 * Days from the calendar's day to the next day on which it repeats, 0 for that same day;
		 * -1 when it does not repeat.
		 */
		public int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return -1;
			}
			// Calendar counts Sunday as 1 and Saturday as 7; here Monday is 0.
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			// Example: on a Wednesday DAY_OF_WEEK is 4, so today is (4 + 5) % 7 = 2; with only
			// Monday set (mask 1) the loop checks days 2, 3, 4, 5, 6, 0 and stops at dayCount 5.
			int dayCount = 0;
			for (; dayCount < 7; dayCount++) {
				if ((mDays & (1 << ((today + dayCount) % 7))) != 0) {
					break;
				}
			}
			// When mDays is nonzero but none of bits 0 to 6 is set, the loop runs out and 7 is
			// returned.
			return dayCount;
		}

		/** The repeat days as short names, or "never". */
		public String toString(Context context) {
			if (mDays == 0) {
				return context.getString(R.string.never);
			}
			int[] names = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
					R.string.friday, R.string.saturday, R.string.sunday};
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if ((mDays & (1 << i)) != 0) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					// Each day's text must be at least three characters long, or substring throws.
					sb.append(context.getString(names[i]).substring(0, 3));
				}
			}
			return sb.toString();
		}
	}
}
