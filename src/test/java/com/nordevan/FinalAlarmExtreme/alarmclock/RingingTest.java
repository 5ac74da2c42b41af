/*
 * Drives the ringing side of the alarm clock under Robolectric: the AlarmKlaxon service that plays
 * sound, vibrates, ramps volume and times out, and the alert activities that snooze or dismiss a
 * ringing alarm. Every MediaPlayer the app creates is kept in players, in creation order. Time
 * moves only when a test calls idle, which runs the main-looper tasks due within that span.
 * Screens are opened through openScreen with a stored alarm. assertDismissed then checks the three
 * effects each dismissal must have: the activity finishes, the klaxon service is stopped, and a
 * dismissed-by-user broadcast carries the alarm id.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.app.wizard.CalibrationWizardActivity;
import com.nordevan.FinalAlarmExtreme.util.PrefsSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {

	/**
	 * Action of the broadcast the klaxon sends when it silences itself; the timeout extra key is
	 * this action plus "_timeout".
	 */
	private static final String KILLED = "com.nordevan.FinalAlarmExtreme.alarmclock.alarm_killed";

	private Application app;
	private AudioManager audio;
	private Vibrator vibrator;
	/**
	 * Filled by the create listener in setUp, so index 0 is the first player the code under test
	 * made.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A known starting volume of 5 lets the ramp test check that the original level comes
		// back.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Gives every data source a 60000 ms duration, so players can be prepared and started
		// without a real media file.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/**
	 * Builds an unsaved alarm due now, so the klaxon treats it as current; it vibrates for 3000 ms
	 * and plays for 20000 ms.
	 */
	private static Alarm ringingAlarm() {
		Alarm alarm = new Alarm();
		alarm.id = 7;
		alarm.time = System.currentTimeMillis();
		alarm.volTimeMs = 20000;
		alarm.vibTimeMs = 3000;
		alarm.vibPattern = AlarmDatabase.VIB.V2.ordinal();
		alarm.alert = Uri.parse("content://media/external/audio/media/1");
		return alarm;
	}

	private ServiceController<AlarmKlaxon> startKlaxon(Alarm alarm) {
		Intent intent = new Intent(app, AlarmKlaxon.class).putExtra("intent.extra.alarm", alarm);
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, the same path a real
		// start takes.
		return Robolectric.buildService(AlarmKlaxon.class, intent).create().startCommand(0, 1);
	}

	private static void idle(long ms) {
		// Advances the paused main looper clock by ms and runs each task posted for that span, so
		// the service's timers fire in order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int volume() {
		return audio.getStreamVolume(AudioManager.STREAM_ALARM);
	}

	/**
	 * Scans all broadcasts the application has sent so far and keeps, in send order, those with
	 * the given action; counts therefore include earlier steps of the same test.
	 */
	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	@Test
	public void klaxonPlaysOnTheAlarmStreamAndVibratesForTheirTimes() {
		startKlaxon(ringingAlarm());
		assertEquals(1, players.size());
		ShadowMediaPlayer sound = shadowOf(players.get(0));
		assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
		assertEquals(AudioManager.STREAM_ALARM, sound.getTheAudioStreamType());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertArrayEquals(new AlarmDatabase(app).VIB_PATTERN.get(AlarmDatabase.VIB.V2.ordinal()), shadowOf(vibrator).getPattern());

		// After 3000 ms (vibTimeMs) vibration has stopped but sound goes on; 17000 ms more reaches
		// volTimeMs of 20000 and the player ends.
		idle(3000);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
		idle(17000);
		assertEquals(ShadowMediaPlayer.State.END, sound.getState());
	}

	@Test
	public void klaxonRampsTheVolumeAndRestoresItWithNoRampAfterStop() {
		Alarm alarm = ringingAlarm();
		alarm.volRamping = true;
		ServiceController<AlarmKlaxon> klaxon = startKlaxon(alarm);
		// With ramping on, the stream starts at 0 and rises one step per second: 1 after 1000 ms,
		// 2 after 2000 ms.
		assertEquals(0, volume());
		idle(1000);
		assertEquals(1, volume());
		idle(1000);
		assertEquals(2, volume());

		// Destroying the service restores the level saved at start (5); setting 2 by hand and then
		// idling 3000 ms shows that no ramp step runs after stop.
		klaxon.destroy();
		assertEquals(5, volume());
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
		idle(3000);
		assertEquals(2, volume());
	}

	@Test
	public void klaxonSilencesItselfAfterTenMinutesAndWhenACallStarts() {
		Alarm alarm = ringingAlarm();
		ServiceController<AlarmKlaxon> klaxon = startKlaxon(alarm);
		// Ten minutes of ringing makes the service broadcast the kill action with its alarm and
		// the timeout flag, and stop itself.
		idle(10 * 60 * 1000);
		List<Intent> killed = broadcasts(KILLED);
		assertEquals(1, killed.size());
		assertEquals(alarm.id, ((Alarm) killed.get(0).getParcelableExtra("intent.extra.alarm")).id);
		assertTrue(killed.get(0).hasExtra(KILLED + "_timeout"));
		assertTrue(shadowOf(klaxon.get()).isStoppedBySelf());
		klaxon.destroy();

		ServiceController<AlarmKlaxon> second = startKlaxon(alarm);
		// A ringing phone call also silences a fresh klaxon, so the kill broadcast count rises
		// from 1 to 2.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(2, broadcasts(KILLED).size());
		assertTrue(shadowOf(second.get()).isStoppedBySelf());
	}

	@Test
	public void silentAlarmPlaysNothing() {
		Alarm alarm = ringingAlarm();
		alarm.silent = true;
		startKlaxon(alarm);
		assertTrue(players.isEmpty());
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void finalCountdownTicksEachSecondThenPlaysTheAlarm() {
		Alarm alarm = ringingAlarm();
		// Index 1 in the countdown table is "00:05", the value the service writes to preferences
		// at start.
		alarm.finalCountdown = 1;
		assertEquals("00:05", FinalCountdownSetTime.FINAL_COUNTDOWN_ARR[1]);
		startKlaxon(alarm);
		PrefsSwitch prefs = new PrefsSwitch(app);
		assertEquals("00:05", prefs.getString(AlarmDatabase.KEY_FINAL_COUNTDOWN, ""));
		// The countdown creates two players: index 0 is the clip and index 1 is the per-second
		// beep.
		assertEquals(2, players.size());
		ShadowMediaPlayer clip = shadowOf(players.get(0));
		ShadowMediaPlayer beep = shadowOf(players.get(1));
		assertEquals(ShadowMediaPlayer.State.STARTED, beep.getState());

		// After 2000 ms the text reads "00:04", the beep has ended, the clip is playing and three
		// update broadcasts have gone out.
		idle(2000);
		assertEquals("00:04", prefs.getString(AlarmDatabase.KEY_FINAL_COUNTDOWN, ""));
		assertEquals(ShadowMediaPlayer.State.END, beep.getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, clip.getState());
		assertEquals(3, broadcasts(AlarmDatabase.UPDATE_ALARM_TIME).size());

		// By 6000 ms the text is "00:00", one set-time broadcast has been sent and a third player,
		// the alarm sound, has started.
		idle(4000);
		assertEquals("00:00", prefs.getString(AlarmDatabase.KEY_FINAL_COUNTDOWN, ""));
		assertEquals(1, broadcasts(AlarmDatabase.SET_ALARM_TIME).size());
		assertEquals(3, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(2)).getState());
	}

	// The dismiss screens

	private <T extends AlarmAlert> T openScreen(Class<T> screen, Alarm alarm) {
		// IS_PREVIEW false makes the screen act on a real alarm, so snooze and dismiss change
		// stored state; setup runs create, start and resume.
		Intent intent = new Intent(app, screen).putExtra(AlarmAlert.IS_PREVIEW, false).putExtra("intent.extra.alarm", alarm);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * SchedulingTest.saveAlarm saves and schedules the alarm; the label is set only on this
	 * in-memory copy, which the screen receives through the intent extra.
	 */
	private Alarm storedAlarm() {
		Alarm alarm = SchedulingTest.saveAlarm(app, 0);
		alarm.label = "Work";
		return alarm;
	}

	private void assertDismissed(Activity screen, Alarm alarm) {
		assertTrue(screen.isFinishing());
		// getNextStoppedService removes the entry it returns, so each screen in one test must stop
		// the klaxon again for its own check to pass.
		assertEquals(AlarmKlaxon.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		List<Intent> dismissed = broadcasts("com.nordevan.FinalAlarmExtreme.alarmclock.ALARM_DISMISSED_BY_USER");
		// Only the newest dismissed-by-user broadcast is checked, because earlier screens in the
		// same test add their own.
		assertEquals(alarm.id, dismissed.get(dismissed.size() - 1).getIntExtra("alarm_id", -1));
	}

	/**
	 * Depth-first search of the view tree; returns the first Button in child order whose text
	 * equals the given text, or null when none matches.
	 */
	private static Button buttonWithText(View root, String text) {
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button found = buttonWithText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void standardScreenShowsTheAlarmAndSnoozes() {
		Alarm alarm = storedAlarm();
		AlarmAlertStd screen = openScreen(AlarmAlertStd.class, alarm);
		assertEquals("Work", ((TextView) screen.findViewById(R.id.alertLabel)).getText().toString());
		assertEquals(alarm.getTimeText(app), ((TextView) screen.findViewById(R.id.alertTime)).getText().toString());

		long before = System.currentTimeMillis();
		screen.findViewById(R.id.btnSnooze).performClick();
		assertTrue(screen.isFinishing());
		long snoozeTime = Alarms.calculateNextAlert(app).time;
		// Bounding the snooze time by the clock before and after the click absorbs the time the
		// click itself takes.
		assertTrue(snoozeTime >= before + alarm.snoozeTimeMs && snoozeTime <= System.currentTimeMillis() + alarm.snoozeTimeMs);
		assertEquals(1, Alarms.getAlarm(app.getContentResolver(), alarm.id) != null ? 1 : 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The snooze notification's tap sends the cancel-snooze broadcast for this alarm id.
		Intent tap = shadowOf(shadowOf(nm).getNotification(alarm.id).contentIntent).getSavedIntent();
		assertEquals("com.nordevan.FinalAlarmExtreme.alarmclock.cancel_snooze", tap.getAction());
		assertEquals(alarm.id, tap.getIntExtra("alarm_id", -1));
		assertEquals(AlarmKlaxon.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void eachScreenDismissesThroughItsOwnControl() {
		Alarm alarm = storedAlarm();
		AlarmAlertStd std = openScreen(AlarmAlertStd.class, alarm);
		buttonWithText(std.getWindow().getDecorView(), app.getString(R.string.dismiss)).performClick();
		assertDismissed(std, alarm);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(alarm.id));

		AlarmAlertBtn btn = openScreen(AlarmAlertBtn.class, alarm);
		// On the button screen the "?" button does not dismiss; only the dismiss button does.
		buttonWithText(btn.getWindow().getDecorView(), "?").performClick();
		assertFalse(btn.isFinishing());
		buttonWithText(btn.getWindow().getDecorView(), app.getString(R.string.dismiss)).performClick();
		assertDismissed(btn, alarm);

		AlarmAlertSideBtns side = openScreen(AlarmAlertSideBtns.class, alarm);
		side.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertDismissed(side, alarm);

		AlarmAlertSlide slide = openScreen(AlarmAlertSlide.class, alarm);
		// The slider is child 1 of the dismiss area; progress 60 leaves the screen open and 100
		// dismisses.
		SeekBar slider = (SeekBar) ((ViewGroup) slide.findViewById(R.id.dismissArea)).getChildAt(1);
		shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 60, true);
		assertFalse(slide.isFinishing());
		shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 100, true);
		assertDismissed(slide, alarm);
	}

	@Test
	public void shakeThresholdFollowsTheCalibratedSensitivity() {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		Alarm alarm = storedAlarm();
		AlarmAlertShake shake = openScreen(AlarmAlertShake.class, alarm);
		// With default sensitivity a reading of 15 on one axis is too weak and 30 dismisses; once
		// sensitivity is calibrated to 1, the same 15 is enough.
		SensorEvent light = SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 15f}).build();
		sensors.sendSensorEventToListeners(light);
		assertFalse(shake.isFinishing());
		SensorEvent hard = SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 30f}).build();
		sensors.sendSensorEventToListeners(hard);
		assertDismissed(shake, alarm);

		app.getSharedPreferences(SettingsActivity.PREFERENCES, 0).edit()
				.putFloat(CalibrationWizardActivity.KEY_SENSITIVITY, 1f).putBoolean(SettingsActivity.IS_CALIBRATED, true).commit();
		AlarmAlertShake sensitive = openScreen(AlarmAlertShake.class, alarm);
		sensors.sendSensorEventToListeners(light);
		assertTrue(sensitive.isFinishing());
	}

	@Test
	public void screenShowsTheCountdownAndClosesWhenTheAlarmIsKilled() {
		Alarm alarm = storedAlarm();
		AlarmAlertStd screen = openScreen(AlarmAlertStd.class, alarm);
		TextView time = (TextView) screen.findViewById(R.id.alertTime);
		// An update broadcast shows the stored countdown text in the time view, and a set
		// broadcast puts the alarm time back.
		new PrefsSwitch(app).setString(AlarmDatabase.KEY_FINAL_COUNTDOWN, "00:05");
		app.sendBroadcast(new Intent(AlarmDatabase.UPDATE_ALARM_TIME));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:05", time.getText().toString());
		app.sendBroadcast(new Intent(AlarmDatabase.SET_ALARM_TIME));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(alarm.getTimeText(app), time.getText().toString());

		// A kill broadcast for a different alarm leaves the screen open; only one carrying this
		// alarm closes it.
		Alarm other = ringingAlarm();
		app.sendBroadcast(new Intent(KILLED).putExtra("intent.extra.alarm", other));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
		app.sendBroadcast(new Intent(KILLED).putExtra("intent.extra.alarm", alarm));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void volumeKeysFollowTheSetting() {
		Alarm alarm = storedAlarm();
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// Volume behavior "2" ignores the key, "1" dismisses and "0" snoozes.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SettingsActivity.KEY_VOLUME_BEHAVIOR, "2").commit();
		AlarmAlertStd nothing = openScreen(AlarmAlertStd.class, alarm);
		nothing.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertFalse(nothing.isFinishing());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SettingsActivity.KEY_VOLUME_BEHAVIOR, "1").commit();
		AlarmAlertStd dismiss = openScreen(AlarmAlertStd.class, alarm);
		dismiss.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertDismissed(dismiss, alarm);

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SettingsActivity.KEY_VOLUME_BEHAVIOR, "0").commit();
		AlarmAlertStd snooze = openScreen(AlarmAlertStd.class, alarm);
		snooze.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertTrue(snooze.isFinishing());
		// The snooze falls well before the alarm two hours out, so the next alert time is earlier
		// than alarm.time.
		assertTrue(Alarms.calculateNextAlert(app).time < alarm.time);
	}

	@Test
	public void previewOnlyCloses() {
		for (Class<? extends AlarmAlert> screen : new Class[]{AlarmAlertStd.class, AlarmAlertBtn.class,
				AlarmAlertSideBtns.class, AlarmAlertSlide.class, AlarmAlertShake.class}) {
			// A preview carries no alarm, only a snooze length; the label shows the preview text
			// and the snooze button just closes the screen.
			Intent intent = new Intent(app, screen).putExtra(AlarmAlert.IS_PREVIEW, true).putExtra(AlarmAlert.SNOOZE_TIME_MS, 60000L);
			AlarmAlert preview = Robolectric.buildActivity(screen, intent).setup().get();
			assertEquals(app.getString(R.string.preview), ((TextView) preview.findViewById(R.id.alertLabel)).getText().toString());
			preview.findViewById(R.id.btnSnooze).performClick();
			assertTrue(preview.isFinishing());
		}
		// Five previews leave nothing scheduled, no service stopped and no notification posted.
		assertNull(Alarms.calculateNextAlert(app));
		assertNull(shadowOf(app).getNextStoppedService());
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}
}
