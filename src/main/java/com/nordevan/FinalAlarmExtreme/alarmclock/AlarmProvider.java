/*
 * Serves the alarms table of a SQLite database: queries work on the whole table or on one row,
 * inserts only on the table URI, updates only on one row's URI, and deletes are refused. Each
 * insert and update notifies observers of the row's URI, and each query's cursor watches the URI
 * it was asked for.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The alarms table behind Alarm.Columns.CONTENT_URI: the whole table under "alarm", one row under
 * "alarm/#".
 */
public class AlarmProvider extends ContentProvider {

	private static final int ALARMS = 1;
	private static final int ALARMS_ID = 2;
	private static final String TABLE = "alarms";
	/**
	 * Matches authority and path; "alarm/#" accepts only a numeric last segment, which the row
	 * operations use as the _id.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURLMatcher.addURI("com.nordevan.FinalAlarmExtreme", "alarm", ALARMS);
		sURLMatcher.addURI("com.nordevan.FinalAlarmExtreme", "alarm/#", ALARMS_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "alarms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names come from Alarm.Columns, keeping the table in step with Alarm's cursor
			// reads and ContentValues; SNOOZE_ON starts at 0 for new rows.
			db.execSQL("CREATE TABLE " + TABLE + " ("
					+ Alarm.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Alarm.Columns.HOUR + " INTEGER, "
					+ Alarm.Columns.MINUTES + " INTEGER, "
					+ Alarm.Columns.DAYS_OF_WEEK + " INTEGER, "
					+ Alarm.Columns.ALARM_TIME + " INTEGER, "
					+ Alarm.Columns.ENABLED + " INTEGER, "
					+ Alarm.Columns.SNOOZE_ON + " INTEGER DEFAULT 0, "
					+ Alarm.Columns.VIB_TIME + " INTEGER, "
					+ Alarm.Columns.VIB_PATTERN + " INTEGER, "
					+ Alarm.Columns.VOL_TIME + " INTEGER, "
					+ Alarm.Columns.VOL_RAMPING + " INTEGER, "
					+ Alarm.Columns.SNOOZE_TIME + " INTEGER, "
					+ Alarm.Columns.DISMISS_MET + " INTEGER, "
					+ Alarm.Columns.FINAL_COUNTDOWN + " INTEGER, "
					+ Alarm.Columns.MESSAGE + " TEXT, "
					+ Alarm.Columns.ALERT + " TEXT, "
					+ Alarm.Columns.SLEEP_TYPE + " INTEGER, "
					+ Alarm.Columns.PERF_SLEEP_DUR + " INTEGER, "
					+ Alarm.Columns.TIME_TO_BED + " INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String where, String[] whereArgs, String sort) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c;
		switch (sURLMatcher.match(url)) {
			case ALARMS:
				c = db.query(TABLE, projection, where, whereArgs, null, null,
						sort != null ? sort : Alarm.Columns.DEFAULT_SORT_ORDER);
				break;
			case ALARMS_ID:
				// For one row the caller's where, whereArgs and sort are not used; the id from the
				// URI is passed as a bound argument.
				c = db.query(TABLE, projection, Alarm.Columns._ID + "=?",
						new String[]{url.getLastPathSegment()}, null, null, null);
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Ties the cursor to the requested URI, so a notifyChange on it or on a URI below it, such
		// as a single row's, tells the cursor's observers to reload.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	@Override
	public String getType(Uri url) {
		return null;
	}

	@Override
	public Uri insert(Uri url, ContentValues values) {
		if (sURLMatcher.match(url) != ALARMS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// The new row id becomes the URI's last segment, so row 3 comes back as the alarm URI
		// ending in /3.
		Uri newUrl = ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(newUrl, null);
		return newUrl;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		// Only single-row updates are allowed; the table URI throws UnsupportedOperationException.
		if (sURLMatcher.match(url) != ALARMS_ID) {
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, Alarm.Columns._ID + "=?",
				new String[]{url.getLastPathSegment()});
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		throw new UnsupportedOperationException("Alarms are not deleted");
	}
}
