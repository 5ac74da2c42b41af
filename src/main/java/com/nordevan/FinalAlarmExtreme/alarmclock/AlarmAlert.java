/*
 * Shows a ringing alarm, even over the lock screen: onCreate reads the alarm from the intent, or
 * builds a preview alarm at the current time, shows its label and time, then lets the subclass add
 * its dismiss control through initDismiss. A receiver that lives as long as the screen closes it
 * when an ALARM_KILLED broadcast names this alarm, and switches the time text between the
 * countdown and the alarm's time. Snooze saves the next ring time, marks the row, posts a
 * notification and stops AlarmKlaxon; dismiss stops AlarmKlaxon, broadcasts the dismissal inside
 * the app and clears the notification.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.util.PrefsSwitch;

import java.util.Calendar;
import java.util.Date;

/**
 * Base of the five dismiss screens: shows the ringing alarm and its countdown, snoozes it and
 * dismisses it. The screens differ only in how dismiss is reached, which initDismiss builds. As a
 * preview, snooze and dismiss only close the screen.
 */
public abstract class AlarmAlert extends Activity {

	/**
	 * Intent extras: IS_PREVIEW marks a preview, and SNOOZE_TIME_MS sets the snooze length of an
	 * alarm built here for lack of an alarm extra.
	 */
	public static final String IS_PREVIEW = "IS_PREVIEW";
	public static final String SNOOZE_TIME_MS = "SNOOZE_TIME_MS";

	private static final String ALARM_KILLED = "com.nordevan.FinalAlarmExtreme.alarmclock.alarm_killed";
	private static final String CANCEL_SNOOZE = "com.nordevan.FinalAlarmExtreme.alarmclock.cancel_snooze";
	private static final String ALARM_DISMISSED = "com.nordevan.FinalAlarmExtreme.alarmclock.ALARM_DISMISSED_BY_USER";
	/** Values of SettingsActivity.KEY_VOLUME_BEHAVIOR. */
	private static final String VOLUME_SNOOZE = "0";
	private static final String VOLUME_DISMISS = "1";

	protected Alarm mAlarm;
	protected boolean mIsPreview;
	private TextView mTimeView;

	/** Builds the control that dismisses the alarm. */
	protected abstract void initDismiss(ViewGroup dismissArea);

	/** Adds a line telling how to dismiss. */
	protected void addHint(ViewGroup dismissArea, int text) {
		TextView hint = new TextView(this);
		hint.setText(text);
		dismissArea.addView(hint);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the screen appear over the lock screen, wake the display and keep it on while the
		// alarm is up.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.alarm_alert);

		mIsPreview = getIntent().getBooleanExtra(IS_PREVIEW, false);
		// Without an alarm extra, an alarm at the current hour and minute with the preview label
		// is built; only in this case is the snooze length read from the intent.
		mAlarm = getIntent().getParcelableExtra("intent.extra.alarm");
		if (mAlarm == null) {
			Calendar now = Calendar.getInstance();
			mAlarm = new Alarm();
			mAlarm.hour = now.get(Calendar.HOUR_OF_DAY);
			mAlarm.minutes = now.get(Calendar.MINUTE);
			mAlarm.label = getString(R.string.preview);
			mAlarm.snoozeTimeMs = getIntent().getLongExtra(SNOOZE_TIME_MS, mAlarm.snoozeTimeMs);
		}

		((TextView) findViewById(R.id.alertLabel)).setText(mAlarm.getLabelOrDefault(this));
		mTimeView = (TextView) findViewById(R.id.alertTime);
		mTimeView.setText(mAlarm.getTimeText(this));
		findViewById(R.id.btnSnooze).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snooze();
			}
		});
		// Runs after the layout, mAlarm and the snooze listener are set up, so subclasses can add
		// views to dismissArea and use mAlarm.
		initDismiss((ViewGroup) findViewById(R.id.dismissArea));

		IntentFilter filter = new IntentFilter(ALARM_KILLED);
		filter.addAction(AlarmDatabase.UPDATE_ALARM_TIME);
		filter.addAction(AlarmDatabase.SET_ALARM_TIME);
		// Registered in onCreate and unregistered in onDestroy, so the time text keeps updating
		// even while the screen is paused.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ALARM_KILLED.equals(action)) {
				Alarm killed = intent.getParcelableExtra("intent.extra.alarm");
				// A preview ignores kills; otherwise only a kill whose alarm id matches this
				// alarm's id closes the screen.
				if (!mIsPreview && killed != null && killed.id == mAlarm.id) {
					finish();
				}
			} else if (AlarmDatabase.UPDATE_ALARM_TIME.equals(action)) {
				// AlarmKlaxon stores the countdown text before it announces it.
				mTimeView.setText(new PrefsSwitch(context).getString(AlarmDatabase.KEY_FINAL_COUNTDOWN, ""));
			} else {
				// Any other registered action, here SET_ALARM_TIME, puts the alarm's own time
				// back.
				mTimeView.setText(mAlarm.getTimeText(context));
			}
		}
	};

	/** Snoozes for the alarm's snooze time, with a notification whose tap cancels the snooze. */
	protected void snooze() {
		if (!mIsPreview) {
			// Example: snoozed at 7:00 with the default 5-minute snooze, the alarm is saved to
			// ring again at 7:05.
			long snoozeTime = System.currentTimeMillis() + mAlarm.snoozeTimeMs;
			Alarms.saveSnoozeAlert(this, mAlarm.id, snoozeTime);
			ContentValues values = new ContentValues(1);
			values.put(Alarm.Columns.SNOOZE_ON, 1);
			getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, mAlarm.id),
					values, null, null);

			Intent cancelSnooze = new Intent(CANCEL_SNOOZE);
			cancelSnooze.setClass(this, AlarmReceiver.class);
			cancelSnooze.putExtra("alarm_id", mAlarm.id);
			// The alarm id is both this PendingIntent's request code and the notification id, so
			// each alarm gets its own cancel action and dismiss can clear the notification by that
			// id.
			PendingIntent broadcast = PendingIntent.getBroadcast(this, mAlarm.id, cancelSnooze, 0);
			String until = DateFormat.getTimeFormat(this).format(new Date(snoozeTime));
			Notification notification = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_alarm_exc)
					.setContentTitle(mAlarm.getLabelOrDefault(this))
					.setContentText(getString(R.string.alarm_notify_snooze_text, until))
					.setContentIntent(broadcast)
					.setAutoCancel(true)
					.getNotification();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(mAlarm.id, notification);
			stopService(new Intent(this, AlarmKlaxon.class));
		}
		finish();
	}

	protected void dismiss() {
		if (!mIsPreview) {
			stopService(new Intent(this, AlarmKlaxon.class));
			Intent dismissed = new Intent(ALARM_DISMISSED);
			// setPackage keeps the broadcast inside this app.
			dismissed.setPackage(getPackageName());
			dismissed.putExtra("alarm_id", mAlarm.id);
			sendBroadcast(dismissed);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(mAlarm.id);
		}
		finish();
	}

	/** What a volume key does: the setting's choice of snooze, dismiss or nothing. */
	protected void onVolumeKey() {
		// With no saved setting, a volume key snoozes.
		String behavior = PreferenceManager.getDefaultSharedPreferences(this)
				.getString(SettingsActivity.KEY_VOLUME_BEHAVIOR, VOLUME_SNOOZE);
		if (VOLUME_SNOOZE.equals(behavior)) {
			snooze();
		} else if (VOLUME_DISMISS.equals(behavior)) {
			dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			onVolumeKey();
			// Volume keys are consumed, so they never change the volume while this screen is up.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
