package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.nordevan.FinalAlarmExtreme.R;

/**
 * Picks the final countdown played before the alarm and returns its index in FINAL_COUNTDOWN_ARR
 * under the FINAL_COUNTDOWN_CODE extra; index 0 means no countdown.
 */
public class FinalCountdownSetTime extends Activity {

	/** Each entry is mm:ss, as AlarmKlaxon splits it. */
	public static final String[] FINAL_COUNTDOWN_ARR = {"00:00", "00:05", "00:10", "00:15", "00:30",
			"01:00", "02:00", "05:00"};

	WheelVerticalView countdownOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_countdown);
		countdownOption = (WheelVerticalView) findViewById(R.id.countdownOption);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, FINAL_COUNTDOWN_ARR);
		adapter.setTextColor(Color.WHITE);
		countdownOption.setViewAdapter(adapter);
		countdownOption.setCurrentItem(getIntent().getIntExtra("FINAL_COUNTDOWN_CODE", 0));
	}

	/**
	 * Every way of closing, including Back, returns the chosen index.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("FINAL_COUNTDOWN_CODE", countdownOption.getCurrentItem());
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, data);
		} else {
			getParent().setResult(Activity.RESULT_OK, data);
		}
		super.finish();
	}
}
