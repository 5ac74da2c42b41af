/*
 * Edits which days an alarm repeats on; the set arrives and leaves as the integer under
 * "ALARM_REPEAT". loadData decodes it into an Alarm.DaysOfWeek and checks the matching day boxes.
 * saveAndExit, run from finish, writes every day box back into the same object and returns its
 * coded form with RESULT_OK. Two master boxes, weekdays and weekend, check or uncheck their group
 * of days when clicked, while change listeners on the day boxes recompute each master from its
 * days. Throughout, indices 0 to 6 of the DaysOfWeek map to the Monday to Sunday boxes.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.options.OptionCheckBox;

import java.util.ArrayList;
import java.util.List;

public class AlarmRepeatList extends Activity {
	
	OptionCheckBox repeatWeekdays;
	OptionCheckBox repeatWeekend;
	OptionCheckBox repeatMonday;
	OptionCheckBox repeatTuesday;
	OptionCheckBox repeatWednesday;
	OptionCheckBox repeatThursday;
	OptionCheckBox repeatFriday;
	OptionCheckBox repeatSaturday;
	OptionCheckBox repeatSunday;
	/**
	 * Created in loadData from the incoming extra and reused by saveAndExit, so loadData must have
	 * run before finish.
	 */
	Alarm.DaysOfWeek daysOfWeek;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		setContentView(R.layout.alarm_repeat_list);
		initUI();
		loadData();
		super.onCreate(savedInstanceState);
	}
	@SuppressWarnings("deprecation")
	public void initUI() {
        List<OptionCheckBox> optionsCheckBoxList = new ArrayList<OptionCheckBox>();
        String monday = getResources().getString(R.string.monday);
        String tuesday = getResources().getString(R.string.tuesday);
        String wednesday = getResources().getString(R.string.wednesday);
        String thursday = getResources().getString(R.string.thursday);
        String friday = getResources().getString(R.string.friday);
        String saturday = getResources().getString(R.string.saturday);
        String sunday = getResources().getString(R.string.sunday);
        
        repeatWeekdays = (OptionCheckBox)findViewById(R.id.repeatWeekdays);
     	repeatWeekdays.setText(getResources().getString(R.string.weekdays));
        
        repeatWeekend = (OptionCheckBox)findViewById(R.id.repeatWeekend);
        repeatWeekend.setText(getResources().getString(R.string.weekend));
        
        repeatMonday = (OptionCheckBox)findViewById(R.id.repeatMonday);
        repeatMonday.setText(monday);
        
    	repeatTuesday = (OptionCheckBox)findViewById(R.id.repeatTuesday);
        repeatTuesday.setText(tuesday);
        
        repeatWednesday = (OptionCheckBox)findViewById(R.id.repeatWednesday);
        repeatWednesday.setText(wednesday);
        
        repeatThursday = (OptionCheckBox)findViewById(R.id.repeatThursday);
        repeatThursday.setText(thursday);
        
        repeatFriday = (OptionCheckBox)findViewById(R.id.repeatFriday);
        repeatFriday.setText(friday);
        
        repeatSaturday = (OptionCheckBox)findViewById(R.id.repeatSaturday);
        repeatSaturday.setText(saturday);
        
        repeatSunday = (OptionCheckBox)findViewById(R.id.repeatSunday);
        repeatSunday.setText(sunday);
        
        // The click handler reads the box's state after the click. Checking Weekdays turns Monday
        // to Friday on and unchecking it turns all five off, whatever mix they had before.
        repeatWeekdays.setOnOptionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        if(repeatWeekdays.isChecked()) {
		            repeatMonday.setChecked(true);
		            repeatTuesday.setChecked(true);
		            repeatWednesday.setChecked(true);
		            repeatThursday.setChecked(true);
		            repeatFriday.setChecked(true);
		        }
		        else
		        {
		        	            repeatMonday.setChecked(false);
		                    repeatTuesday.setChecked(false);
		                     repeatWednesday.setChecked(false);
		                        repeatThursday.setChecked(false);
		                        repeatFriday.setChecked(false);
		        }
		    }
		});
        // Works like the weekdays handler, but for Saturday and Sunday only.
        repeatWeekend.setOnOptionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(repeatWeekend.isChecked()) {
		            repeatSaturday.setChecked(true);
		            repeatSunday.setChecked(true);
		        }
		        else
		        {
		                    repeatSaturday.setChecked(false);
		                    repeatSunday.setChecked(false);
		        }
		    }
		});
        
        // Monday to Friday share one listener and Saturday and Sunday share another, so a change
        // to any day re-evaluates only its own master box.
        repeatMonday.setOnChangeStateListener(weekdayChanged);
        repeatTuesday.setOnChangeStateListener(weekdayChanged);
        repeatWednesday.setOnChangeStateListener(weekdayChanged);
        repeatThursday.setOnChangeStateListener(weekdayChanged);
        repeatFriday.setOnChangeStateListener(weekdayChanged);
        repeatSaturday.setOnChangeStateListener(weekendChanged);
        repeatSunday.setOnChangeStateListener(weekendChanged);
    }
	CompoundButton.OnCheckedChangeListener weekdayChanged = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
			// The master ends up checked only if all five days are checked. For example, Monday to
			// Thursday on with Friday off leaves Weekdays unchecked.
			boolean setWeekdays = true;
			setWeekdays = setWeekdays && repeatMonday.isChecked();
			setWeekdays = setWeekdays && repeatTuesday.isChecked();
			setWeekdays = setWeekdays && repeatWednesday.isChecked();
			setWeekdays = setWeekdays && repeatThursday.isChecked();
			setWeekdays = setWeekdays && repeatFriday.isChecked();
			repeatWeekdays.setChecked(setWeekdays);
		}
	};
	CompoundButton.OnCheckedChangeListener weekendChanged = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
			// Both Saturday and Sunday must be on for Weekend to show as checked.
			boolean setWeekend = true;
			setWeekend = setWeekend && repeatSaturday.isChecked();
			setWeekend = setWeekend && repeatSunday.isChecked();
						
			repeatWeekend.setChecked(setWeekend);
		}
	};
	
	void loadData(){
		try{
			// A missing extra gives 0, which becomes the starting value of the DaysOfWeek.
			daysOfWeek = new Alarm.DaysOfWeek(getIntent().getIntExtra("ALARM_REPEAT", 0));
			boolean t[] = daysOfWeek.getBooleanArray();
			// These lines only turn boxes on; a day that is off keeps whatever state the layout
			// gave its box.
			if(t[0]){repeatMonday.setChecked(true);}
			if(t[1]){repeatTuesday.setChecked(true);}
			if(t[2]){repeatWednesday.setChecked(true);}
			if(t[3]){repeatThursday.setChecked(true);}
			if(t[4]){repeatFriday.setChecked(true);}
			if(t[5]){repeatSaturday.setChecked(true);}
			if(t[6]){repeatSunday.setChecked(true);}
			// The master boxes are set directly from the same array, so they match the days even
			// if the day listeners do not fire here.
			if(t[5]&&t[6]){repeatWeekend.setChecked(true);}
			if(t[0]&&t[1]&&t[2]&&t[3]&&t[4]){repeatWeekdays.setChecked(true);}
		}catch(NullPointerException e){
			Log.e("Mp3RingtoneFactory", "Error!");
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		saveAndExit();
		// saveAndExit runs before super.finish so the result is in place before the activity ends,
		// including when the user leaves with Back.
		super.finish();
	}

	public void saveAndExit(){
		// Every day box overwrites its entry, so a day turned off on this screen is cleared in the
		// coded value rather than left as it was loaded.
		daysOfWeek.set(0, repeatMonday.isChecked());
		daysOfWeek.set(1, repeatTuesday.isChecked());
		daysOfWeek.set(2, repeatWednesday.isChecked());
		daysOfWeek.set(3, repeatThursday.isChecked());
		daysOfWeek.set(4, repeatFriday.isChecked());
		daysOfWeek.set(5, repeatSaturday.isChecked());
		daysOfWeek.set(6, repeatSunday.isChecked());
		Intent resultIntent = new Intent();
		resultIntent.putExtra("ALARM_REPEAT", daysOfWeek.getCoded());
		// When this activity is hosted inside a parent activity, the result is set on the parent
		// so that it reaches the original caller.
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, resultIntent);
		}
		else {
			getParent().setResult(Activity.RESULT_OK, resultIntent);
		}
	}
}
