/*
 * Lets the user pick a minutes-and-seconds value on two scroll wheels and hands it back to the
 * caller in milliseconds. initUI builds the wheels, then loadData moves them to the time from the
 * incoming "ALARM_TIME_CODE" extra. Every finish runs saveAndExit first, which encodes the wheel
 * positions and returns them under the same key as an OK result.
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

public class VibTime extends Activity {
	

	WheelVerticalView minOption;
	WheelVerticalView secOption;
	OptionCheckBox repeatWeekdays;
	long timeMs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and the wheel setup run before super.onCreate, so the wheels already exist
		// when loadData positions them.
		setContentView(R.layout.alarm_set_time);
		this.initUI();
		this.loadData();
		super.onCreate(savedInstanceState);
	}

	public void initUI() {
		minOption=(WheelVerticalView) findViewById(R.id.minOption);
    	// Both wheels cover 0 to 59 and show two digits, so 5 is shown as 05. Only the seconds
    	// wheel wraps around.
    	NumericWheelAdapter adapterMins = new NumericWheelAdapter(this, 0, 59,"%02d");
    	adapterMins.setTextColor(Color.WHITE);
    	minOption.setViewAdapter(adapterMins);
    	minOption.setCurrentItem(0);
		
		secOption=(WheelVerticalView) findViewById(R.id.secOption);
    	NumericWheelAdapter adapterSecs = new NumericWheelAdapter(this, 0, 59,"%02d");
    	adapterSecs.setTextColor(Color.WHITE);
    	secOption.setViewAdapter(adapterSecs);
    	secOption.setCyclic(true);
    	secOption.setCurrentItem(0);
    	
	}
	
	void loadData(){
		try {
			// With no extra, the time is 0, so both wheels stay at 00.
			timeMs = this.getIntent().getLongExtra("ALARM_TIME_CODE",0);
			int[] time = ClockUtil.msToTime(timeMs);
			// The third and fourth entries of the converted array become the minute and second
			// positions.
			minOption.setCurrentItem(time[2]);
			secOption.setCurrentItem(time[3]);
		} catch (NullPointerException e) {
			Log.e("Mp3RingtoneFactory", "Error!");
		e.printStackTrace();
		}

	}
	
	@Override
	public void finish(){
		this.saveAndExit();
		super.finish();
	}
	
	public void saveAndExit() {
		int mins = minOption.getCurrentItem();
		int sec = secOption.getCurrentItem();
		
		Intent data = new Intent();
		// Wheel positions equal the values shown, so minute 2 and second 30 are passed as (0, 2,
		// 30).
		data.putExtra("ALARM_TIME_CODE",ClockUtil.timeToMs(0, mins, sec));
			// When this screen runs inside a parent activity, the result goes to the parent
			// instead.
			if(this.getParent() == null){
				this.setResult(Activity.RESULT_OK, data);
			}else{
				this.getParent().setResult(Activity.RESULT_OK, data);
			}
	}

}
