/*
 * Exercises the scheduling side of the alarm clock: Alarms stores alarms in the content provider,
 * computes the next alert and registers it with AlarmManager. The tests observe this through
 * Robolectric's alarm manager shadow, direct content queries and the intents that get sent. A test
 * fires a scheduled alarm by sending its PendingIntent and draining the main looper, then checks
 * the started activity, service, notification and database row. saveAlarm is also used by the
 * other test classes to get a stored, scheduled alarm.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {

	/**
	 * Prefix shared by this app's broadcast actions.
	 */
	private static final String PKG = "com.nordevan.FinalAlarmExtreme.alarmclock.";
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private Application app;
	private ShadowAlarmManager alarmManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Saves and schedules an alarm that rings in about two hours. */
	static Alarm saveAlarm(Context ctx, int repeatDays) {
		// Hour and minute are taken two hours ahead of now; near midnight Calendar rolls them into
		// the next day. The tests read id and time from this same object after setAlarm.
		Calendar inTwoHours = Calendar.getInstance();
		inTwoHours.add(Calendar.HOUR_OF_DAY, 2);
		Alarm alarm = new Alarm();
		alarm.hour = inTwoHours.get(Calendar.HOUR_OF_DAY);
		alarm.minutes = inTwoHours.get(Calendar.MINUTE);
		// A day bitmask: 0 rings once, and 0x7f sets all seven days.
		alarm.daysOfWeek = new Alarm.DaysOfWeek(repeatDays);
		// The slide dismiss method decides which alert screen opens when the alarm fires.
		alarm.dismissMet = AlarmDatabase.DISMISS_METHODS.SLIDE.ordinal();
		Alarms.setAlarm(ctx, alarm);
		return alarm;
	}

	private void fireScheduled() throws Exception {
		// Sends the PendingIntent of the earliest scheduled alarm, as AlarmManager would at its
		// time, then drains the main looper so the receiver runs.
		alarmManager.peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int column(int id, String name) {
		// Reads one integer column straight from the provider row, without going through an Alarm
		// object.
		Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id), null, null, null, null);
		c.moveToFirst();
		int value = c.getInt(c.getColumnIndexOrThrow(name));
		c.close();
		return value;
	}

	private static byte[] raw(Alarm alarm) {
		// Marshals the alarm to bytes in the form carried by the ALARM_RAW_DATA extra.
		Parcel p = Parcel.obtain();
		alarm.writeToParcel(p, 0);
		byte[] bytes = p.marshall();
		p.recycle();
		return bytes;
	}

	@Test
	public void oneShotAlarmIsScheduledAndRingsOnce() throws Exception {
		Alarm alarm = saveAlarm(app, 0);
		assertEquals(alarm.time, alarmManager.peekNextScheduledAlarm().getTriggerAtMs());

		fireScheduled();

		// A one-shot alarm opens the slide screen, starts the klaxon with the alarm, posts an
		// ongoing notification under its id, and is then disabled, so nothing is next.
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlertSlide.class.getName(), screen.getComponent().getClassName());
		Intent klaxon = shadowOf(app).getNextStartedService();
		assertEquals(PKG + "ALARM_ALERT", klaxon.getAction());
		assertEquals(alarm.id, ((Alarm) klaxon.getParcelableExtra("intent.extra.alarm")).id);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ringing = shadowOf(nm).getNotification(alarm.id);
		assertTrue((ringing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(0, column(alarm.id, Alarm.Columns.ENABLED));
		assertNull(Alarms.calculateNextAlert(app));
	}

	@Test
	public void repeatingAlarmIsRescheduledForItsNextDay() throws Exception {
		Alarm alarm = saveAlarm(app, 0x7f);
		fireScheduled();
		assertEquals(1, column(alarm.id, Alarm.Columns.ENABLED));
		// With all days set, the next trigger is exactly one day later.
		assertEquals(alarm.time + DAY, alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void staleAlarmAndMissingBytesDoNothing() {
		Alarm stale = new Alarm();
		// An alarm 31 minutes past due is treated as stale; the second broadcast has no raw bytes
		// at all, and neither one starts anything.
		stale.time = System.currentTimeMillis() - 31 * 60 * 1000L;
		Intent intent = new Intent(PKG + "ALARM_ALERT").setPackage(app.getPackageName());
		intent.putExtra(Alarms.ALARM_RAW_DATA, raw(stale));
		app.sendBroadcast(intent);
		app.sendBroadcast(new Intent(PKG + "ALARM_ALERT").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bootClearsSnoozeAndExpiredAlarmsThenSchedules() throws Exception {
		Alarm expired = saveAlarm(app, 0);
		ContentValues past = new ContentValues();
		past.put(Alarm.Columns.ALARM_TIME, System.currentTimeMillis() - DAY);
		app.getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, expired.id), past, null, null);
		Alarm repeating = saveAlarm(app, 0x7f);
		// The snooze is one minute out for the repeating alarm; after boot it is gone, because the
		// next alert is the repeating alarm's own time.
		Alarms.saveSnoozeAlert(app, repeating.id, System.currentTimeMillis() + 60 * 1000L);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, column(expired.id, Alarm.Columns.ENABLED));
		assertEquals(repeating.time, Alarms.calculateNextAlert(app).time);
		// Polls for up to 100 × 50 ms, about five seconds, until the schedule matches, so the
		// check allows for rescheduling that finishes after the looper drains.
		for (int i = 0; i < 100 && alarmManager.peekNextScheduledAlarm().getTriggerAtMs() != repeating.time; i++) {
			Thread.sleep(50);
		}
		assertEquals(repeating.time, alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void cancelSnoozeDismissAndKilledUpdateTheAlarm() {
		Alarm alarm = saveAlarm(app, 0x7f);
		Alarms.saveSnoozeAlert(app, alarm.id, System.currentTimeMillis() + 60 * 1000L);
		ContentValues snoozeOn = new ContentValues();
		snoozeOn.put(Alarm.Columns.SNOOZE_ON, 1);
		app.getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id), snoozeOn, null, null);

		// A dismissal by the user clears the snooze flag but keeps a repeating alarm enabled.
		app.sendBroadcast(new Intent(PKG + "ALARM_DISMISSED_BY_USER").setPackage(app.getPackageName()).putExtra("alarm_id", alarm.id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, column(alarm.id, Alarm.Columns.SNOOZE_ON));
		assertEquals(1, column(alarm.id, Alarm.Columns.ENABLED));

		// Cancelling the snooze from its notification disables the alarm and removes the schedule.
		app.sendBroadcast(new Intent(PKG + "cancel_snooze").setPackage(app.getPackageName()).putExtra("alarm_id", alarm.id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, column(alarm.id, Alarm.Columns.ENABLED));
		assertNull(Alarms.calculateNextAlert(app));
		assertNull(alarmManager.peekNextScheduledAlarm());

		// A kill with timeout 10 posts a silenced notification whose text is formatted with 10 and
		// whose tap opens the alarm editor for this id.
		app.sendBroadcast(new Intent(PKG + "alarm_killed").setPackage(app.getPackageName())
				.putExtra("intent.extra.alarm", alarm).putExtra(PKG + "alarm_killed_timeout", 10));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification silenced = shadowOf(nm).getNotification(alarm.id);
		assertEquals(app.getString(com.nordevan.FinalAlarmExtreme.R.string.alarm_alert_alert_silenced, 10),
				shadowOf(silenced).getContentText());
		Intent opens = shadowOf(silenced.contentIntent).getSavedIntent();
		assertEquals(SetAlarm.class.getName(), opens.getComponent().getClassName());
		assertEquals(alarm.id, opens.getIntExtra("alarm_id", -1));
	}

	@Test
	public void nextTimeOfRepeatingAlarmCrossesTheWeekEnd() {
		Calendar saturday = Calendar.getInstance();
		saturday.set(2026, Calendar.DECEMBER, 12, 10, 0, 0);
		// Bit 0 is Monday here; from a Saturday at 10:00, a Monday-only 9:00 alarm lands two days
		// later at 9:00.
		Alarm.DaysOfWeek monday = new Alarm.DaysOfWeek(0);
		monday.set(0, true);
		Calendar next = Alarms.calculateAlarm(9, 0, monday, saturday.getTimeInMillis());
		assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
		assertEquals(14, next.get(Calendar.DAY_OF_MONTH));
		assertEquals(9, next.get(Calendar.HOUR_OF_DAY));

		// Bit 5 is Saturday: 11:00 is still ahead that day, so the 12th; 9:00 has already passed,
		// so a week later, the 19th.
		Alarm.DaysOfWeek saturdayOnly = new Alarm.DaysOfWeek(1 << 5);
		assertEquals(12, Alarms.calculateAlarm(11, 0, saturdayOnly, saturday.getTimeInMillis()).get(Calendar.DAY_OF_MONTH));
		assertEquals(19, Alarms.calculateAlarm(9, 0, saturdayOnly, saturday.getTimeInMillis()).get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void snoozeWinsOverALaterAlarm() {
		Alarm alarm = saveAlarm(app, 0x7f);
		// A snooze 10 minutes out beats the alarm two hours out; id -1 with time -1 clears the
		// snooze, and the alarm's own time is scheduled again.
		long snoozeTime = System.currentTimeMillis() + 10 * 60 * 1000L;
		Alarms.saveSnoozeAlert(app, alarm.id, snoozeTime);
		assertEquals(snoozeTime, Alarms.calculateNextAlert(app).time);
		assertEquals(snoozeTime, alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
		Alarms.saveSnoozeAlert(app, -1, -1);
		assertEquals(alarm.time, alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void skippedOccurrenceMovesToTheNextDay() {
		Alarm alarm = saveAlarm(app, 0x7f);
		// Ignoring today's occurrence of a daily alarm moves the next alert one day on.
		Alarms.setTimeToIgnore(app, alarm, alarm.time);
		assertEquals(alarm.time + DAY, Alarms.calculateNextAlert(app).time);
	}

	@Test
	public void disablingTheOnlyAlarmCancelsTheSchedule() {
		Alarm alarm = saveAlarm(app, 0);
		assertNotNull(alarmManager.peekNextScheduledAlarm());
		// Disabling the only enabled alarm removes the pending schedule and stores enabled as
		// false.
		Alarms.enableAlarm(app, alarm.id, false);
		assertNull(alarmManager.peekNextScheduledAlarm());
		assertFalse(Alarms.getAlarm(app.getContentResolver(), alarm.id).enabled);
	}
}
