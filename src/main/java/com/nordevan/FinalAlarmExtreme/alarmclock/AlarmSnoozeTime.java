/*
 * Lets the user choose a snooze length in minutes and seconds on two wrapping wheels, reading it
 * from and returning it in milliseconds under the "SNOOZE_DURATION_CODE" extra. initUI must run
 * before loadData so the wheels exist before they are positioned. finish stores the current wheel
 * values as a RESULT_OK result before the activity ends.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.options.OptionCheckBox;
import com.nordevan.FinalAlarmExtreme.util.ClockUtil;

public class AlarmSnoozeTime extends Activity {
	
	WheelVerticalView minOption;
	WheelVerticalView secOption;
	OptionCheckBox repeatWeekdays;
	long timeMs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		setContentView(R.layout.alarm_set_time);
		initUI();
		loadData();
		super.onCreate(savedInstanceState);
	}
    public void initUI() {
    	minOption = (WheelVerticalView) findViewById(R.id.minOption);
        // Item index equals the value shown, 0 to 59, so wheel positions are used directly as
        // minutes and seconds.
        NumericWheelAdapter adapterMins = new NumericWheelAdapter(this, 0, 59, "%02d");
        adapterMins.setTextColor(Color.WHITE);
        minOption.setViewAdapter(adapterMins);
        // Both wheels wrap, so scrolling past 59 returns to 00 in either direction.
        minOption.setCyclic(true);
        minOption.setCurrentItem(0);
    	
        secOption = (WheelVerticalView) findViewById(R.id.secOption);
        NumericWheelAdapter adapterSecs = new NumericWheelAdapter(this, 0, 59, "%02d");
        adapterSecs.setTextColor(Color.WHITE);
        secOption.setViewAdapter(adapterSecs);
        secOption.setCyclic(true);
        secOption.setCurrentItem(0);
    }
    
	void loadData(){
		try{
			// A missing extra falls back to 0 ms.
			timeMs = getIntent().getLongExtra("SNOOZE_DURATION_CODE", 0L);
			// Only elements 2 and 3 of the split time are read, for the minute and second wheels;
			// saveAndExit rebuilds the value with 0 as the first argument to timeToMs.
			int t[] = ClockUtil.msToTime(timeMs);
			minOption.setCurrentItem(t[2]);
			secOption.setCurrentItem(t[3]);
		}catch(NullPointerException e){
			Log.e("Mp3RingtoneFactory", "Error!");
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		saveAndExit();
		// The result is set before super.finish so it is delivered, including when the user leaves
		// with Back.
		super.finish();
	}

	public void saveAndExit(){
		int mins = minOption.getCurrentItem();
		int secs = secOption.getCurrentItem();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("SNOOZE_DURATION_CODE", ClockUtil.timeToMs(0, mins, secs));
		// When this activity is hosted inside a parent activity, the result goes to the parent so
		// that it reaches the original caller.
		if (getParent() == null) {
		    setResult(Activity.RESULT_OK, resultIntent);
		}
		else {
		    getParent().setResult(Activity.RESULT_OK, resultIntent);
		}
	}
}
