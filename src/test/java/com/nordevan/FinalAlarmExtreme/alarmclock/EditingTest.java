/*
 * Drives SetAlarm and each of its pickers the way a user would, under Robolectric. A test stores
 * an alarm, opens SetAlarm for it, taps an option row and builds the picker from the intent
 * SetAlarm started. It then changes the picker's wheels or rows, hands the picker's result back,
 * and finishes SetAlarm, which saves. The saved alarm is read back through Alarms. FakeMedia
 * serves a fixed set of sounds under the media authority for the ringtone test.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import static com.nordevan.FinalAlarmExtreme.Ui.shown;
import static com.nordevan.FinalAlarmExtreme.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.alarmclock.selRingtone.SelectRingtone;
import com.nordevan.FinalAlarmExtreme.app.AnalyzeActivity;
import com.nordevan.FinalAlarmExtreme.util.ClockUtil;
import com.nordevan.FinalAlarmExtreme.util.HardwareUtil;
import com.nordevan.FinalAlarmExtreme.util.PrefsSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditingTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Set before each test, so every screen built in it sees the same HardwareUtil state.
		HardwareUtil.emptySpace = HardwareUtil.EmptySpace.EMPTY;
	}

	private void setClock24(boolean is24) {
		// Writes the system 12/24-hour setting that the time wheels and the alarm list follow. The
		// 12-hour test relies on 12 and the launcher test on 24.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, is24 ? "24" : "12");
	}

	private SetAlarm openSetAlarm(Alarm alarm) {
		Intent intent = new Intent(app, SetAlarm.class);
		// With null, SetAlarm opens without alarm_id, as for a new alarm. Otherwise the alarm is
		// stored first so SetAlarm can load it by id.
		if (alarm != null) {
			Alarms.setAlarm(app, alarm);
			intent.putExtra("alarm_id", alarm.id);
		}
		return Robolectric.buildActivity(SetAlarm.class, intent).setup().get();
	}

	/** Taps the row, opens the picker it asks for, and returns the picker. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T openPicker(SetAlarm setAlarm, View row, Class<T> picker) {
		tap(row);
		// peek leaves the started intent in place; the picker is built from that intent, so it
		// gets the same extras SetAlarm sent.
		Intent intent = shadowOf(setAlarm).peekNextStartedActivityForResult().intent;
		assertEquals(picker.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(picker, intent).setup().get();
	}

	/** Closes the picker and hands its result to SetAlarm, then leaves SetAlarm. */
	private Alarm closeAndSave(SetAlarm setAlarm, Activity picker) {
		// finish() comes first because the pickers set their result there. The nap test shows
		// this: the result is RESULT_CANCELED after finish().
		picker.finish();
		// Delivers the picker's code and intent to SetAlarm as the reply to its request.
		shadowOf(setAlarm).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Finishing SetAlarm is what saves the alarm, as risingVolumeSwitch checks, so the alarm
		// is read back only after it.
		setAlarm.finish();
		return Alarms.getAlarm(app.getContentResolver(), setAlarm.mAlarm.id);
	}

	@Test
	public void launcherAddsAnAlarmThatItsBoxSwitchesOff() {
		setClock24(true);
		AnalyzeActivity launcher = Robolectric.buildActivity(AnalyzeActivity.class).setup().get();
		// The launcher's menu item 1 starts SetAlarm for a new alarm.
		shadowOf(launcher).clickMenuItem(1);
		Intent add = shadowOf(launcher).getNextStartedActivity();
		SetAlarm setAlarm = Robolectric.buildActivity(SetAlarm.class, add).setup().get();
		SetAlarmTime time = openPicker(setAlarm, setAlarm.optTime, SetAlarmTime.class);
		// In 24-hour mode the wheel index is the value itself, so indexes 6 and 45 give 06:45.
		time.hoursAlarm.setCurrentItem(6);
		time.minsAlarm.setCurrentItem(45);
		Alarm saved = closeAndSave(setAlarm, time);

		assertTrue(saved.enabled);
		assertEquals(6, saved.hour);
		assertEquals(45, saved.minutes);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Saving an enabled alarm schedules it with AlarmManager at the alarm's computed time.
		assertEquals(saved.time, shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
		// alarm_set is formatted with | as its argument and cut there, leaving the text before the
		// time. The toast must start with that text, whatever the time reads.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.alarm_set, "|").split("\\|")[0]));

		// Runs pending main-looper work so the list reflects the saved alarm before its rows are
		// built.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) launcher.findViewById(R.id.alarmList);
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("06:45", ((TextView) row.findViewById(R.id.alarmTime)).getText().toString());
		CheckBox box = (CheckBox) row.findViewById(R.id.alarmEnabled);
		assertTrue(box.isChecked());
		// Unchecking the row's box disables the stored alarm and leaves nothing scheduled.
		box.performClick();
		assertFalse(Alarms.getAlarm(app.getContentResolver(), saved.id).enabled);
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	@Test
	public void timePickerIn12HourMode() {
		setClock24(false);
		Alarm alarm = new Alarm();
		alarm.hour = 13;
		alarm.minutes = 5;
		SetAlarm setAlarm = openSetAlarm(alarm);
		SetAlarmTime time = openPicker(setAlarm, setAlarm.optTime, SetAlarmTime.class);
		// 13:05 in 12-hour mode shows 1, 05 and PM.
		assertEquals("1", shown(time.hoursAlarm));
		assertEquals("05", shown(time.minsAlarm));
		assertEquals("PM", shown(time.periodAlarm));
		// Index 10 is hour 11 on this wheel; with PM kept, it is saved as 23.
		time.hoursAlarm.setCurrentItem(10);
		time.etAlarmTitle.setText("Gym");
		Alarm saved = closeAndSave(setAlarm, time);
		assertEquals(23, saved.hour);
		assertEquals(5, saved.minutes);
		assertEquals("Gym", saved.label);
	}

	@Test
	public void napIsSetFromNowAndAZeroNapIsRefused() {
		SetAlarm setAlarm = openSetAlarm(null);
		SetAlarmTime nap = openPicker(setAlarm, setAlarm.optTime, SetAlarmTime.class);
		// Nap mode starts at 0 hours 30 minutes.
		nap.findViewById(R.id.radioNap).performClick();
		assertEquals("0", shown(nap.hoursAlarm));
		assertEquals("30", shown(nap.minsAlarm));
		// 0 hours 0 minutes is an empty nap: finishing cancels the picker and shows
		// set_longer_time.
		nap.minsAlarm.setCurrentItem(0);
		nap.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(nap).getResultCode());
		assertEquals(app.getString(R.string.set_longer_time), ShadowToast.getTextOfLatestToast());

		SetAlarmTime longer = openPicker(setAlarm, setAlarm.optTime, SetAlarmTime.class);
		longer.findViewById(R.id.radioNap).performClick();
		longer.hoursAlarm.setCurrentItem(1);
		longer.minsAlarm.setCurrentItem(45);
		// Computed just before saving, as the [hour, minute] of now plus 1 hour 45, which the nap
		// should ring at.
		int[] expected = ClockUtil.addTimeToCurDate(1, 45);
		Alarm saved = closeAndSave(setAlarm, longer);
		// The alarm keeps NAP as its sleep type.
		assertEquals(SetAlarmTime.SLEEP_TYPE.NAP.ordinal(), saved.sleepType);
		assertEquals(expected[0], saved.hour);
		assertEquals(expected[1], saved.minutes);

		// Reopened and left by back, the nap shows the time left and keeps its ring time.
		SetAlarm again = openSetAlarm(saved);
		SetAlarmTime stored = openPicker(again, again.optTime, SetAlarmTime.class);
		assertEquals("1", shown(stored.hoursAlarm));
		assertEquals("45", shown(stored.minsAlarm));
		saved = closeAndSave(again, stored);
		assertEquals(expected[0], saved.hour);
		assertEquals(expected[1], saved.minutes);
	}

	@Test
	public void repeatPicker() {
		Alarm alarm = new Alarm();
		// Day 0 is Monday, as the checks below show.
		alarm.daysOfWeek.set(0, true);
		SetAlarm setAlarm = openSetAlarm(alarm);
		AlarmRepeatList repeat = openPicker(setAlarm, setAlarm.optRepeat, AlarmRepeatList.class);
		assertTrue(repeat.repeatMonday.isChecked());
		assertFalse(repeat.repeatTuesday.isChecked());
		// The weekend row also checks Saturday and Sunday. With Monday kept, the code has bits 0,
		// 5 and 6 set: 1 + 32 + 64 = 97.
		tap(repeat.repeatWeekend);
		assertTrue(repeat.repeatSunday.isChecked());
		assertEquals(1 | (1 << 5) | (1 << 6), closeAndSave(setAlarm, repeat).daysOfWeek.getCoded());
	}

	@Test
	public void playTimePicker() {
		SetAlarm setAlarm = openSetAlarm(new Alarm());
		AlarmPlayTime play = openPicker(setAlarm, setAlarm.optPlayTime, AlarmPlayTime.class);
		// A new alarm plays for 1 minute 0 seconds.
		assertEquals("01", shown(play.minOption));
		assertEquals("00", shown(play.secOption));
		play.minOption.setCurrentItem(2);
		play.secOption.setCurrentItem(30);
		// Wheel index equals the value, so 2 minutes 30 seconds is stored as 150000 ms.
		assertEquals(150000, closeAndSave(setAlarm, play).volTimeMs);
	}

	@Test
	public void risingVolumeSwitch() {
		SetAlarm setAlarm = openSetAlarm(new Alarm());
		tap(setAlarm.findViewById(R.id.optRisingVolume));
		setAlarm.finish();
		assertTrue(Alarms.getAlarm(app.getContentResolver(), setAlarm.mAlarm.id).volRamping);
	}

	@Test
	public void vibrationTimePicker() {
		SetAlarm setAlarm = openSetAlarm(new Alarm());
		VibTime vib = openPicker(setAlarm, setAlarm.optVibTime, VibTime.class);
		// A new alarm vibrates for 30 seconds.
		assertEquals("00", shown(vib.minOption));
		assertEquals("30", shown(vib.secOption));
		vib.secOption.setCurrentItem(10);
		// 10 on the seconds wheel is stored as 10000 ms.
		assertEquals(10000, closeAndSave(setAlarm, vib).vibTimeMs);
	}

	@Test
	public void vibrationPatternPicker() {
		SetAlarm setAlarm = openSetAlarm(new Alarm());
		VibPattern pattern = openPicker(setAlarm, setAlarm.optVibPattern, VibPattern.class);
		// Tapping a pattern row picks it, and its ordinal is stored.
		tap(pattern.findViewById(R.id.alarmVib2));
		assertEquals(AlarmDatabase.VIB.V2.ordinal(), closeAndSave(setAlarm, pattern).vibPattern);
	}

	@Test
	public void snoozePicker() {
		SetAlarm setAlarm = openSetAlarm(new Alarm());
		AlarmSnoozeTime snooze = openPicker(setAlarm, setAlarm.optSnooze, AlarmSnoozeTime.class);
		// Snooze starts at 5 minutes; index 9 stores 9 x 60000 = 540000 ms.
		assertEquals("05", shown(snooze.minOption));
		snooze.minOption.setCurrentItem(9);
		assertEquals(9 * 60000, closeAndSave(setAlarm, snooze).snoozeTimeMs);
	}

	@Test
	public void dismissMethodPickerPreviewsWithTheSnoozeTime() {
		Alarm alarm = new Alarm();
		alarm.snoozeTimeMs = 120000;
		SetAlarm setAlarm = openSetAlarm(alarm);
		DismissSetDialog dismiss = openPicker(setAlarm, setAlarm.optDismiss, DismissSetDialog.class);
		// The preview button inside the slide row starts AlarmAlertSlide directly. It passes the
		// alarm's 120000 ms snooze under SNOOZE_TIME_MS.
		dismiss.findViewById(R.id.dismissSlide).findViewById(R.id.ibPreview).performClick();
		Intent preview = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlertSlide.class.getName(), preview.getComponent().getClassName());
		assertEquals(120000, preview.getLongExtra(AlarmAlert.SNOOZE_TIME_MS, 0));
		// Tapping the row itself, not its preview, is what picks the method.
		tap(dismiss.findViewById(R.id.dismissSlide));
		assertEquals(AlarmDatabase.DISMISS_METHODS.SLIDE.ordinal(), closeAndSave(setAlarm, dismiss).dismissMet);
	}

	@Test
	public void finalCountdownPicker() {
		Alarm alarm = new Alarm();
		alarm.finalCountdown = 2;
		SetAlarm setAlarm = openSetAlarm(alarm);
		FinalCountdownSetTime countdown = openPicker(setAlarm, setAlarm.optCountdown, FinalCountdownSetTime.class);
		// A stored countdown of 2 shows 00:10. Clicking the wheel's child 2 moves it to 00:15,
		// which is stored as 3.
		assertEquals("00:10", shown(countdown.countdownOption));
		countdown.countdownOption.getChildAt(2).performClick();
		assertEquals("00:15", shown(countdown.countdownOption));
		assertEquals(3, closeAndSave(setAlarm, countdown).finalCountdown);
	}

	@Test
	public void perfectSleepPicker() {
		Alarm alarm = new Alarm();
		// A duration of 7:30 and a reminder of 0:15 fill the wheels as 7, 30 and 15 with the
		// switch on. Only the hour is changed, to 8, so the duration becomes 8:30 and the reminder
		// stays.
		alarm.perfSleepDurMs = ClockUtil.timeToMs(7, 30, 0);
		alarm.timeToBedMs = ClockUtil.timeToMs(0, 15, 0);
		SetAlarm setAlarm = openSetAlarm(alarm);
		AlarmPerfSleepDur sleep = openPicker(setAlarm, setAlarm.optPerfectSleep, AlarmPerfSleepDur.class);
		assertTrue(sleep.switchPerfSleepDur.isChecked());
		assertEquals("7", shown(sleep.hourOption));
		assertEquals("30", shown(sleep.minsOption));
		assertEquals("15", shown(sleep.reminderWHeel));
		sleep.hourOption.setCurrentItem(8);
		Alarm saved = closeAndSave(setAlarm, sleep);
		assertEquals(ClockUtil.timeToMs(8, 30, 0), saved.perfSleepDurMs);
		assertEquals(ClockUtil.timeToMs(0, 15, 0), saved.timeToBedMs);
	}

	/**
	 * The device's sounds, the built-in ones on the internal volume and the user's own on the
	 * external one, sorted as the query asks; a uri ending in an id gives that sound.
	 */
	public static class FakeMedia extends ContentProvider {
		/**
		 * Column names in the order of each row below; query looks columns up here by name.
		 */
		static final List<String> ALL = Arrays.asList(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.IS_RINGTONE,
				MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_MUSIC,
				MediaStore.Audio.Media.DATA);
		/**
		 * External sounds with ids 1 to 3, whose artists and titles sort into different orders.
		 */
		static final Object[][] SOUNDS = {
				{1L, "Bells", "Zed", "Morning", 0, 1, 0, 0, "/a"},
				{2L, "Alps", "Mia", "Night", 1, 0, 0, 0, "/b"},
				{3L, "Cuckoo", "Abe", "Day", 0, 0, 0, 1, "/c"}};
		/**
		 * One built-in sound that reuses id 1, so only the volume in the uri tells it apart from
		 * Bells.
		 */
		static final Object[][] BUILT_IN = {{1L, "Radar", "Android", "System", 0, 1, 0, 0, "/system/r"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			List<Object[]> rows = new ArrayList<Object[]>();
			// The first path segment picks the table: internal gives BUILT_IN, and anything else
			// gives SOUNDS.
			for (Object[] row : "internal".equals(uri.getPathSegments().get(0)) ? BUILT_IN : SOUNDS) {
				// A numeric last segment keeps only the row with that id; for example, a uri
				// ending in external/audio/media/1 gives Bells.
				if (!uri.getLastPathSegment().matches("\\d+") || uri.getLastPathSegment().equals(row[0].toString())) {
					rows.add(row);
				}
			}
			if (sortOrder != null) {
				// The sort order is read as a column followed by a direction, such as artist DESC;
				// the columns are compared as strings.
				final String[] sort = sortOrder.split(" ");
				final int column = ALL.indexOf(sort[0]);
				rows.sort(new Comparator<Object[]>() {
					@Override
					public int compare(Object[] a, Object[] b) {
						int order = ((String) a[column]).compareTo((String) b[column]);
						return "DESC".equals(sort[1]) ? -order : order;
					}
				});
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// Requested columns that the table lacks come back null.
					values[i] = ALL.contains(projection[i]) ? row[ALL.indexOf(projection[i])] : null;
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Titles in adapter order, read from the cursor row that each item is.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) list.getAdapter().getItem(i);
			titles.add(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
		}
		return titles;
	}

	@Test
	public void ringtoneListIsSortedAsStoredAndReturnsTheChosenSound() {
		// Registered under the media authority so that MediaStore uris reach FakeMedia.
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		new PrefsSwitch(app).setString("sortKey", SelectRingtone.SORT_ORD.BY_ARTIST_REV.toString());
		SetAlarm setAlarm = openSetAlarm(new Alarm());
		SelectRingtone select = openPicker(setAlarm, setAlarm.optRingtone, SelectRingtone.class);
		ListView list = select.getListView();
		// Radar, from the internal volume, comes first. The external sounds follow by artist
		// descending: Zed, Mia, Abe.
		assertEquals(Arrays.asList("Radar", "Bells", "Alps", "Cuckoo"), titles(list));

		// Menu item 1 opens the sort dialog.
		shadowOf(select).clickMenuItem(1);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_title));
		shadowOf(Looper.getMainLooper()).idle();
		// By title the external sounds read Alps, Bells, Cuckoo, and Radar still leads.
		assertEquals(Arrays.asList("Radar", "Alps", "Bells", "Cuckoo"), titles(list));

		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// A 1000 ms length lets any data source be prepared, and each player created is collected.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		shadowOf(list).populateItems();
		// Child 2 is Bells, external id 1. Its icon starts playback of that uri and turns into the
		// pause button; a second click ends the player.
		View icon = list.getChildAt(2).findViewById(R.id.row_icon);
		icon.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1"), players.get(0).getSourceUri());
		assertEquals(R.drawable.button_pause, shadowOf(((android.widget.ImageView) icon).getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		// Row 0 is Radar, so the picked uri is the internal one with id 1, and that is what the
		// alarm saves as its alert.
		shadowOf(list).performItemClick(0);
		assertTrue(select.isFinishing());
		assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1"),
				shadowOf(select).getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI));
		assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1"), closeAndSave(setAlarm, select).alert);
	}
}
