/*
 * Lets the user set a perfect sleep duration with hour and minute wheels, and a bedtime reminder
 * of 1 to 120 minutes. Both are read as milliseconds from the starting intent's
 * PERF_SLEEP_DUR_CODE and TIME_TO_BED_CODE extras. The switch shows or hides the wheel layout, and
 * every finish() writes both values back as an OK result.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.options.OptionSwitch;
import com.nordevan.FinalAlarmExtreme.util.ClockUtil;

public class AlarmPerfSleepDur extends Activity {
    WheelVerticalView hourOption;
    WheelVerticalView minsOption;
    WheelVerticalView reminderWHeel;
    OptionSwitch switchPerfSleepDur;
    LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.alarm_perf_sleep_dur);
        // initUI must run before loadData, which moves the wheels and the switch that initUI
        // finds.
        initUI();
        loadData();
        super.onCreate(savedInstanceState);
    }

    public void initUI() {
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        
        switchPerfSleepDur = (OptionSwitch) findViewById(R.id.perfectSleepSwitch);
        switchPerfSleepDur.setText(getResources().getString(R.string.turn_on));
        // Hides the wheel layout while the feature is off, and saveAndExit then reports a zero
        // duration.
        switchPerfSleepDur.setOnChangeStateListener(new OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mainLayout.setVisibility(View.VISIBLE);
                } else {
                    mainLayout.setVisibility(View.GONE);
                }
            }
        });
        
        hourOption = (WheelVerticalView) findViewById(R.id.hourOption);

        NumericWheelAdapter adapterHours = new NumericWheelAdapter(this, 0, 23);
        adapterHours.setTextColor(Color.WHITE);
        hourOption.setViewAdapter(adapterHours);
        hourOption.setCurrentItem(0);

        minsOption = (WheelVerticalView) findViewById(R.id.minsOption);

        NumericWheelAdapter adapterMins = new NumericWheelAdapter(this, 0, 59, "%02d");
        adapterMins.setTextColor(Color.WHITE);
        minsOption.setViewAdapter(adapterMins);
        // The minute and reminder wheels are cyclic, so scrolling past either end wraps around.
        minsOption.setCyclic(true);
        minsOption.setCurrentItem(0);

        reminderWHeel = (WheelVerticalView) findViewById(R.id.reminderWheel);

        NumericWheelAdapter adapterReminder = new NumericWheelAdapter(this, 1, 120, "%02d");
        adapterReminder.setTextColor(Color.WHITE);
        reminderWHeel.setViewAdapter(adapterReminder);
        reminderWHeel.setCyclic(true);
        // Index 4 is 5 minutes, since the reminder wheel starts at 1.
        reminderWHeel.setCurrentItem(4);
    }

    void loadData() {

        try {

            long prefTimeMs = this.getIntent().getLongExtra("PERF_SLEEP_DUR_CODE", 0);
            long timeToBedMs = this.getIntent().getLongExtra("TIME_TO_BED_CODE", 0);
            
            int timePref[] = ClockUtil.msToTime(prefTimeMs);
            int timeToBed[] = ClockUtil.msToTime(timeToBedMs);

            // Elements 1 and 2 of msToTime fill the hour and minute wheels.
            hourOption.setCurrentItem(timePref[1]);
            minsOption.setCurrentItem(timePref[2]);

            // The bedtime reminder is stored as a duration and turned back into total minutes; for
            // example 1 h 5 min gives 65, which is index 64 on the wheel, since the wheel starts
            // at 1. With no stored reminder the wheel keeps its 5-minute default.
            int timeToBedIdx = (timeToBed[1] * 60) + timeToBed[2];

            if (timeToBedIdx > 0)
                reminderWHeel.setCurrentItem(timeToBedIdx-1);

            // A zero or missing duration means the feature is off.
            if (prefTimeMs <= 0) {
                switchPerfSleepDur.setChecked(false);
                mainLayout.setVisibility(View.GONE);
            } else {
                switchPerfSleepDur.setChecked(true);
                mainLayout.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            Log.e("Mp3RingtoneFactory", "Error!");
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // The result is set on every finish, including a back press, and before super.finish() so
        // the caller receives it.
        saveAndExit();
        super.finish();
    }

    public void saveAndExit() {
        int timeToBedIdx = 0, hour = 0, min = 0;
        timeToBedIdx = reminderWHeel.getCurrentItem()+1;
        // With the switch off, the duration is saved as 0 ms, which loadData reads back as off.
        // The reminder is saved either way; for example, wheel index 29 is saved as 30 minutes.
        if (switchPerfSleepDur.isChecked()) {
            hour = hourOption.getCurrentItem();
            min = minsOption.getCurrentItem();
        }

        Intent data = new Intent();

        data.putExtra("PERF_SLEEP_DUR_CODE", ClockUtil.timeToMs(hour, min, 0));
        data.putExtra("TIME_TO_BED_CODE", ClockUtil.timeToMs(0, timeToBedIdx, 0));

        // When the activity is hosted inside a parent activity, the result is set on the parent
        // instead.
        if (this.getParent() == null) {

            this.setResult(Activity.RESULT_OK, data);

        } else {
            this.getParent().setResult(Activity.RESULT_OK, data);
        }
    }
}
