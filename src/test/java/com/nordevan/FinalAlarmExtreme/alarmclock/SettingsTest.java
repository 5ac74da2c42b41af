/*
 * Covers the settings screens and the preferences they drive: the header list, the three
 * preference fragments, and the silent-mode checkbox that edits the system ringer stream mask. It
 * also covers the next-alarm notification switch, the volume-key choice, the calibration wizard
 * that stores shake sensitivity, and AlarmPreference's sound summary. openFragment opens
 * SettingsActivity straight onto one fragment, and each test then clicks or calls listeners on the
 * preferences it finds there.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.app.wizard.CalibrationWizardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Bit for the alarm stream within the MODE_RINGER_STREAMS_AFFECTED mask.
	 */
	private static final int ALARM_BIT = 1 << AudioManager.STREAM_ALARM;

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private PreferenceFragment openFragment(Class<? extends Fragment> fragment) {
		// EXTRA_SHOW_FRAGMENT together with EXTRA_NO_HEADERS opens the activity on that fragment
		// alone, so the first fragment in the manager is the one asked for.
		Intent intent = new Intent(app, SettingsActivity.class)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
				.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
	}

	@Test
	public void settingsOpenOnHeadersAndEachFragmentOpens() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(settings.hasHeaders());
		// Without extras the activity shows its three headers.
		assertEquals(3, settings.getListAdapter().getCount());
		assertNotNull(openFragment(SettingsActivity.AlarmsPreferenceFragment.class).findPreference(SettingsActivity.KEY_VOLUME_BEHAVIOR));
		assertNotNull(openFragment(SettingsActivity.SensorsPreferenceFragment.class).findPreference(app.getString(R.string.pref_calibration)));
		assertNotNull(openFragment(SettingsActivity.SleepPreferenceFragment.class).getPreferenceScreen());
	}

	@Test
	public void silentModeBoxWritesOnlyTheAlarmStreamBit() {
		int other = 1 << AudioManager.STREAM_RING;
		// The ring stream bit must stay as it is while the checkbox toggles only the alarm bit; a
		// set alarm bit shows as an unchecked box.
		Settings.System.putInt(app.getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, other | ALARM_BIT);
		PreferenceFragment alarms = openFragment(SettingsActivity.AlarmsPreferenceFragment.class);
		CheckBoxPreference silent = (CheckBoxPreference) alarms.findPreference("alarm_in_silent_mode");
		assertFalse(silent.isChecked());
		silent.performClick(alarms.getPreferenceScreen());
		assertEquals(other, Settings.System.getInt(app.getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, -1));
		silent.performClick(alarms.getPreferenceScreen());
		assertEquals(other | ALARM_BIT, Settings.System.getInt(app.getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, -1));
	}

	@Test
	public void nextAlarmBoxIsOnByDefaultAndShowsOrCancelsTheNotification() {
		SchedulingTest.saveAlarm(app, 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Saving an alarm posts the next-alarm notification.
		assertNotNull(shadowOf(nm).getNotification(Alarms.NEXT_ALARM_NOTIFICATION_ID));
		PreferenceFragment alarms = openFragment(SettingsActivity.AlarmsPreferenceFragment.class);
		// Reading with a fallback of false proves that true is actually stored once the fragment
		// has opened.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SettingsActivity.KEY_NOTIFICATION_NEXT_ALARM, false));
		CheckBoxPreference notify = (CheckBoxPreference) alarms.findPreference(SettingsActivity.KEY_NOTIFICATION_NEXT_ALARM);
		assertTrue(notify.isChecked());
		// Unchecking cancels the notification, and checking again posts it.
		notify.performClick(alarms.getPreferenceScreen());
		assertNull(shadowOf(nm).getNotification(Alarms.NEXT_ALARM_NOTIFICATION_ID));
		notify.performClick(alarms.getPreferenceScreen());
		assertNotNull(shadowOf(nm).getNotification(Alarms.NEXT_ALARM_NOTIFICATION_ID));
	}

	@Test
	public void volumeButtonSummaryFollowsTheChoice() {
		PreferenceFragment alarms = openFragment(SettingsActivity.AlarmsPreferenceFragment.class);
		ListPreference volume = (ListPreference) alarms.findPreference(SettingsActivity.KEY_VOLUME_BEHAVIOR);
		// The change listener accepts "1" and sets the summary to that choice's label, "Dismiss".
		assertTrue(volume.getOnPreferenceChangeListener().onPreferenceChange(volume, "1"));
		assertEquals("Dismiss", volume.getSummary().toString());
	}

	@Test
	public void calibrationPreferenceOpensTheWizardWhichStoresTheSensitivity() {
		PreferenceFragment sensors = openFragment(SettingsActivity.SensorsPreferenceFragment.class);
		sensors.findPreference(app.getString(R.string.pref_calibration)).performClick(sensors.getPreferenceScreen());
		Intent wizardIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(CalibrationWizardActivity.class.getName(), wizardIntent.getComponent().getClassName());
		CalibrationWizardActivity wizard = Robolectric.buildActivity(CalibrationWizardActivity.class, wizardIntent).setup().get();
		SeekBar bar = (SeekBar) wizard.findViewById(R.id.sbSensitivity);
		// The wizard starts at 33 when nothing is saved; saving at 80 stores 0.8, marks
		// calibration done, and a reopened wizard shows 80 and the "80%" label.
		assertEquals(33, bar.getProgress());
		bar.setProgress(80);
		wizard.findViewById(R.id.btnSaveCalibration).performClick();
		assertTrue(wizard.isFinishing());
		assertEquals(0.8f, app.getSharedPreferences(SettingsActivity.PREFERENCES, 0).getFloat(CalibrationWizardActivity.KEY_SENSITIVITY, 0f), 0.001f);
		assertTrue(app.getSharedPreferences(SettingsActivity.PREFERENCES, 0).getBoolean(SettingsActivity.IS_CALIBRATED, false));
		CalibrationWizardActivity reopened = Robolectric.buildActivity(CalibrationWizardActivity.class, wizardIntent).setup().get();
		assertEquals(80, ((SeekBar) reopened.findViewById(R.id.sbSensitivity)).getProgress());
		assertEquals(app.getString(R.string.sensitivity) + ": 80%",
				((TextView) reopened.findViewById(R.id.tvSensitivity)).getText().toString());
	}

	private static String awaitSummary(AlarmPreference pref) throws InterruptedException {
		// The summary is filled in later, so this waits up to 100 × 20 ms, idling the main looper
		// each round; a summary that is still null fails the test.
		for (int i = 0; i < 100 && pref.getSummary() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return pref.getSummary().toString();
	}

	@Test
	public void alarmPreferenceShowsTheSoundTitleOrSilent() throws Exception {
		// Registers EditingTest.FakeMedia under the "media" authority, so external audio id 1
		// resolves to the title "Bells".
		Robolectric.setupContentProvider(EditingTest.FakeMedia.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Uri bells = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
		AlarmPreference chosen = new AlarmPreference(app, Robolectric.buildAttributeSet().build());
		chosen.setAlert(bells);
		assertEquals("Bells", awaitSummary(chosen));
		AlarmPreference none = new AlarmPreference(app, Robolectric.buildAttributeSet().build());
		// A null alert shows the silent summary.
		none.setAlert(null);
		assertEquals(app.getString(R.string.silent_alarm_summary), awaitSummary(none));

		// With the system default alarm set to bells, restoring the default alarm URI returns the
		// bells URI itself.
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, bells);
		chosen.setAlert(Settings.System.DEFAULT_ALARM_ALERT_URI);
		assertEquals(bells, chosen.onRestoreRingtone());
	}
}
