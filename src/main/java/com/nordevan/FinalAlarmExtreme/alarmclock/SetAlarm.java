package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.alarmclock.selRingtone.SelectRingtone;
import com.nordevan.FinalAlarmExtreme.options.OptionSelect;
import com.nordevan.FinalAlarmExtreme.options.OptionSwitch;
import com.nordevan.FinalAlarmExtreme.util.ClockUtil;
import com.nordevan.FinalAlarmExtreme.util.HardwareUtil;

import java.util.Calendar;

/**
 * Edits the alarm of the alarm_id extra, or a new one: a row a picker, each showing its value.
 * Leaving saves the alarm, enabled, and schedules it.
 */
public class SetAlarm extends Activity {

	private static final int REQ_TIME = 1;
	private static final int REQ_REPEAT = 2;
	private static final int REQ_RINGTONE = 3;
	private static final int REQ_PLAY_TIME = 4;
	private static final int REQ_VIB_TIME = 5;
	private static final int REQ_VIB_PATTERN = 6;
	private static final int REQ_SNOOZE = 7;
	private static final int REQ_DISMISS = 8;
	private static final int REQ_COUNTDOWN = 9;
	private static final int REQ_PERF_SLEEP = 10;

	Alarm mAlarm;
	AlarmDatabase mDatabase;
	OptionSelect optTime, optRepeat, optRingtone, optPlayTime, optVibTime, optVibPattern, optSnooze,
			optDismiss, optCountdown, optPerfectSleep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm);

		int id = getIntent().getIntExtra("alarm_id", -1);
		mAlarm = id >= 0 ? Alarms.getAlarm(getContentResolver(), id) : null;
		if (mAlarm == null) {
			mAlarm = new Alarm();
		}
		mDatabase = new AlarmDatabase(this);

		optTime = row(R.id.optTime, R.string.time, REQ_TIME);
		optRepeat = row(R.id.optRepeat, R.string.repeat, REQ_REPEAT);
		optRingtone = row(R.id.optRingtone, R.string.ringtone, REQ_RINGTONE);
		optPlayTime = row(R.id.optPlayTime, R.string.play_time, REQ_PLAY_TIME);
		optVibTime = row(R.id.optVibTime, R.string.vib_time, REQ_VIB_TIME);
		optVibPattern = row(R.id.optVibPattern, R.string.vib_pattern, REQ_VIB_PATTERN);
		optSnooze = row(R.id.optSnooze, R.string.snooze_time, REQ_SNOOZE);
		optDismiss = row(R.id.optDismiss, R.string.dismiss_method, REQ_DISMISS);
		optCountdown = row(R.id.optCountdown, R.string.final_countdown, REQ_COUNTDOWN);
		optPerfectSleep = row(R.id.optPerfectSleep, R.string.perfect_sleep, REQ_PERF_SLEEP);

		OptionSwitch optRisingVolume = (OptionSwitch) findViewById(R.id.optRisingVolume);
		optRisingVolume.setText(getString(R.string.rising_volume));
		optRisingVolume.setImageVisibility(View.GONE);
		optRisingVolume.setChecked(mAlarm.volRamping);
		optRisingVolume.setOnChangeStateListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAlarm.volRamping = isChecked;
			}
		});
		updateStatus();
	}

	private OptionSelect row(int viewId, int title, final int requestCode) {
		OptionSelect row = (OptionSelect) findViewById(viewId);
		row.setText(getString(title));
		row.setOnOptionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPicker(requestCode);
			}
		});
		return row;
	}

	/** Opens a picker with the alarm's value in the picker's own extras. */
	void openPicker(int requestCode) {
		Intent intent;
		switch (requestCode) {
			case REQ_TIME:
				int time = mAlarm.hour * 60 + mAlarm.minutes;
				if (mAlarm.sleepType == SetAlarmTime.SLEEP_TYPE.NAP.ordinal()) {
					// A nap is a duration: the picker gets the time left until it rings.
					Calendar now = Calendar.getInstance();
					time = (time - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE) + 24 * 60) % (24 * 60);
				}
				intent = new Intent(this, SetAlarmTime.class)
						.putExtra("ALARM_TIME_HOUR", time / 60)
						.putExtra("ALARM_TIME_MIN", time % 60)
						.putExtra("ALARM_TITLE", mAlarm.label)
						.putExtra("ALARM_SLEEP_TYPE", mAlarm.sleepType);
				break;
			case REQ_REPEAT:
				intent = new Intent(this, AlarmRepeatList.class).putExtra("ALARM_REPEAT", mAlarm.daysOfWeek.getCoded());
				break;
			case REQ_RINGTONE:
				intent = new Intent(this, SelectRingtone.class);
				break;
			case REQ_PLAY_TIME:
				intent = new Intent(this, AlarmPlayTime.class).putExtra("ALARM_TIME_CODE", mAlarm.volTimeMs);
				break;
			case REQ_VIB_TIME:
				intent = new Intent(this, VibTime.class).putExtra("ALARM_TIME_CODE", mAlarm.vibTimeMs);
				break;
			case REQ_VIB_PATTERN:
				intent = new Intent(this, VibPattern.class);
				break;
			case REQ_SNOOZE:
				intent = new Intent(this, AlarmSnoozeTime.class).putExtra("SNOOZE_DURATION_CODE", mAlarm.snoozeTimeMs);
				break;
			case REQ_DISMISS:
				intent = new Intent(this, DismissSetDialog.class).putExtra(AlarmAlert.SNOOZE_TIME_MS, mAlarm.snoozeTimeMs);
				break;
			case REQ_COUNTDOWN:
				intent = new Intent(this, FinalCountdownSetTime.class).putExtra("FINAL_COUNTDOWN_CODE", mAlarm.finalCountdown);
				break;
			default:
				intent = new Intent(this, AlarmPerfSleepDur.class)
						.putExtra("PERF_SLEEP_DUR_CODE", mAlarm.perfSleepDurMs)
						.putExtra("TIME_TO_BED_CODE", mAlarm.timeToBedMs);
				break;
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
			case REQ_TIME:
				mAlarm.sleepType = data.getIntExtra("ALARM_SLEEP_TYPE", SetAlarmTime.SLEEP_TYPE.ALARM.ordinal());
				mAlarm.label = data.getStringExtra("ALARM_TITLE");
				int hour = data.getIntExtra("ALARM_TIME_HOUR", mAlarm.hour);
				int minutes = data.getIntExtra("ALARM_TIME_MIN", mAlarm.minutes);
				if (mAlarm.sleepType == SetAlarmTime.SLEEP_TYPE.NAP.ordinal()) {
					// A nap is a duration: it rings that long from now.
					int[] time = ClockUtil.addTimeToCurDate(hour, minutes);
					hour = time[0];
					minutes = time[1];
				}
				mAlarm.hour = hour;
				mAlarm.minutes = minutes;
				break;
			case REQ_REPEAT:
				mAlarm.daysOfWeek = new Alarm.DaysOfWeek(data.getIntExtra("ALARM_REPEAT", 0));
				break;
			case REQ_RINGTONE:
				mAlarm.alert = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				mAlarm.silent = false;
				break;
			case REQ_PLAY_TIME:
				mAlarm.volTimeMs = data.getLongExtra("ALARM_TIME_CODE", mAlarm.volTimeMs);
				break;
			case REQ_VIB_TIME:
				mAlarm.vibTimeMs = data.getLongExtra("ALARM_TIME_CODE", mAlarm.vibTimeMs);
				break;
			case REQ_VIB_PATTERN:
				mAlarm.vibPattern = data.getIntExtra("VIB_PATTERN_CODE", mAlarm.vibPattern);
				break;
			case REQ_SNOOZE:
				mAlarm.snoozeTimeMs = data.getLongExtra("SNOOZE_DURATION_CODE", mAlarm.snoozeTimeMs);
				break;
			case REQ_DISMISS:
				mAlarm.dismissMet = data.getIntExtra("DISMISS_MET_CODE", mAlarm.dismissMet);
				break;
			case REQ_COUNTDOWN:
				mAlarm.finalCountdown = data.getIntExtra("FINAL_COUNTDOWN_CODE", mAlarm.finalCountdown);
				break;
			case REQ_PERF_SLEEP:
				mAlarm.perfSleepDurMs = data.getLongExtra("PERF_SLEEP_DUR_CODE", mAlarm.perfSleepDurMs);
				mAlarm.timeToBedMs = data.getLongExtra("TIME_TO_BED_CODE", mAlarm.timeToBedMs);
				break;
		}
		updateStatus();
	}

	private void updateStatus() {
		optTime.setStatusText(mAlarm.getTimeText(this) + "  " + mAlarm.getLabelOrDefault(this));
		optRepeat.setStatusText(mAlarm.daysOfWeek.toString(this));
		optRingtone.setStatusText(soundTitle());
		optPlayTime.setStatusText(durationText(mAlarm.volTimeMs));
		optVibTime.setStatusText(durationText(mAlarm.vibTimeMs));
		optVibPattern.setStatusText(mDatabase.VIB_NAMES.get(mAlarm.vibPattern));
		optSnooze.setStatusText(durationText(mAlarm.snoozeTimeMs));
		optDismiss.setStatusText(mDatabase.DISMISS_NAMES.get(mAlarm.dismissMet));
		optCountdown.setStatusText(mAlarm.finalCountdown > 0
				? FinalCountdownSetTime.FINAL_COUNTDOWN_ARR[mAlarm.finalCountdown] : getString(R.string.none));
		optPerfectSleep.setStatusText(durationText(mAlarm.perfSleepDurMs));
	}

	private String durationText(long ms) {
		String text = ClockUtil.msToTimeTxt(ms, this).trim();
		return text.length() > 0 ? text : getString(R.string.none);
	}

	private String soundTitle() {
		if (mAlarm.silent) {
			return getString(R.string.silent_alarm_summary);
		}
		if (mAlarm.alert == null) {
			return getString(R.string.default_sound);
		}
		Ringtone ringtone = RingtoneManager.getRingtone(this, mAlarm.alert);
		return ringtone != null ? ringtone.getTitle(this) : mAlarm.alert.toString();
	}

	/**
	 * Every way of leaving saves the alarm, enabled, schedules it and tells how long until it
	 * rings.
	 */
	@Override
	public void finish() {
		long time = Alarms.setAlarm(this, mAlarm);
		HardwareUtil.showToastIfCan(getApplicationContext(), getString(R.string.alarm_set,
				ClockUtil.msToTimeTxt(time - System.currentTimeMillis(), this).trim()));
		super.finish();
	}
}
