/*
 * Edits either an alarm's clock time or a nap's length on scroll wheels, and returns the result
 * when the activity finishes. onCreate loads the hour, minute, title and type from intent extras
 * into fields, builds the wheels from those fields, then picks the alarm or nap layout through the
 * radio group. setAlarm and setNap rebuild the wheels through updateTime from mHour and mMins.
 * Only getTime writes the wheels back into those fields, on finish. The finish override always
 * runs saveAndExit first, which converts the wheel positions and sets the result unless a nap
 * would be zero long.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.util.ClockUtil;

public class SetAlarmTime extends Activity {

	/**
	 * The ordinals, not the names, are what the activity stores in mSleepType and exchanges as the
	 * "ALARM_SLEEP_TYPE" extra.
	 */
	public enum SLEEP_TYPE
	{
		ALARM,
		NAP
	}

	WheelVerticalView hoursAlarm, minsAlarm, periodAlarm;
	EditText etAlarmTitle;

	int mHour = 0;
	int mMins = 0;
	ClockUtil.PERIOD period;
	String mLabel = "";
	int mSleepType = SLEEP_TYPE.ALARM.ordinal();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_time);

		// Defaults must be loaded before initUI, because initUI positions the wheels from the
		// fields. Both must run before the radio group is set up, because setAlarm and setNap use
		// the wheel fields.
		getDefaultValues();
		initUI();


		final RadioGroup sleepType = (RadioGroup) findViewById(R.id.radioGroupSleepType);

		sleepType.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.radioAlarm:
						setAlarm();
						break;
					case R.id.radioNap:
						setNap();
						break;
					default:
						break;
				}
			}
		});

		// check() fires the listener only if the checked button actually changes, so the explicit
		// call makes sure the wheels are configured. A second run is harmless, since each run
		// rebuilds the wheels from the same fields.
		if (mSleepType == SLEEP_TYPE.ALARM.ordinal())
		{
			sleepType.check(R.id.radioAlarm);
			setAlarm();
		}
		else
		{
			sleepType.check(R.id.radioNap);
			setNap();
		}

		super.onCreate(savedInstanceState);

	}

	void setPeriodVis(boolean is24Hclock)
	{
		if (is24Hclock)
		{
			periodAlarm.setVisibility(View.GONE);
		}
		else
		{
			periodAlarm.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * The 12-hour or 24-hour format is read again on every call, so the wheels follow the device
	 * setting at the time of switching.
	 */
	void setAlarm()
	{
		mSleepType = SLEEP_TYPE.ALARM.ordinal();

		boolean is24HClock = DateFormat.is24HourFormat(getApplicationContext());

		setPeriodVis(is24HClock);

		setMinAdapter(mSleepType);

		updateTime();
	}

	/**
	 * A nap length has no AM/PM, so the period wheel is hidden whatever the clock format.
	 */
	void setNap()
	{
		mSleepType = SLEEP_TYPE.NAP.ordinal();

		periodAlarm.setVisibility(View.GONE);


		setMinAdapter(mSleepType);

		updateTime();
	}

	/**
	 * The wheels are positioned from mHour and mMins, which change only in getTime on finish.
	 * Switching back to alarm therefore restores the time loaded from the intent, not what was
	 * dialled in nap mode.
	 */
	private void updateTime()
	{
		try
		{
			if (mSleepType == SLEEP_TYPE.ALARM.ordinal())
			{
				NumericWheelAdapter adapterMins = new NumericWheelAdapter(this, 0, 59, "%02d");

				adapterMins.setTextColor(Color.WHITE);
				minsAlarm.setViewAdapter(adapterMins);
				minsAlarm.setCyclic(true);



				minsAlarm.setCurrentItem(mMins);

				boolean is24HClock = DateFormat.is24HourFormat(getApplicationContext());

				if (is24HClock)
				{
					NumericWheelAdapter adapterHours = new NumericWheelAdapter(this, 0, 23);
					adapterHours.setTextColor(Color.WHITE);
					hoursAlarm.setViewAdapter(adapterHours);
					hoursAlarm.setCurrentItem(mHour);
				}
				else
				{
					NumericWheelAdapter adapterHours = new NumericWheelAdapter(this, 1, 12);
					adapterHours.setTextColor(Color.WHITE);
					hoursAlarm.setViewAdapter(adapterHours);

					// The code treats element 0 as the 1–12 hour and element 2 as the AM/PM wheel
					// index. The hour wheel starts at 1, so 12-hour hour 7 maps to item 6.
					int[] time12h = ClockUtil.clc24hTo12h(mHour, mMins);
					hoursAlarm.setCurrentItem(time12h[0] - 1);
					periodAlarm.setCurrentItem(time12h[2]);

				}
			}
			else
			{
				NumericWheelAdapter adapterHours = new NumericWheelAdapter(this, 0, 23);
				adapterHours.setTextColor(Color.WHITE);
				hoursAlarm.setViewAdapter(adapterHours);
				// A stored nap opens at its length; an alarm switched to a nap starts at 0 h 30 min.
				boolean storedNap = getIntent().getIntExtra("ALARM_SLEEP_TYPE", SLEEP_TYPE.ALARM.ordinal()) == SLEEP_TYPE.NAP.ordinal();
				hoursAlarm.setCurrentItem(storedNap ? mHour : 0);
				NumericWheelAdapter adapterMins = new NumericWheelAdapter(this, 0, 59, "%02d");

				adapterMins.setTextColor(Color.WHITE);
				minsAlarm.setViewAdapter(adapterMins);
				minsAlarm.setCyclic(true);

				minsAlarm.setCurrentItem(storedNap ? mMins : 30);

			}
		}
		catch (NumberFormatException e)
		{
			Log.e("Mp3RingtoneFactory", "Error!");
			e.printStackTrace();
		}
	}

	/**
	 * The AM/PM adapter is always installed, even on a 24-hour clock, because getTime reads the
	 * period wheel in every mode.
	 */
	void initUI()
	{
		try
		{
			boolean is24HClock = DateFormat.is24HourFormat(getApplicationContext());

			hoursAlarm = (WheelVerticalView) findViewById(R.id.hourAlarm);
			minsAlarm = (WheelVerticalView) findViewById(R.id.minsAlarm);
			periodAlarm = (WheelVerticalView) findViewById(R.id.periodAlarm);
			etAlarmTitle = (EditText) findViewById(R.id.editTextAlarmTitle);

			// Time
			setMinAdapter(mSleepType);
			minsAlarm.setCyclic(true);

			// Item 0 is AM and item 1 is PM, matching the index passed to and from the ClockUtil
			// conversions.
			ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(this,
					new String[]
					{ "AM", "PM" });

			ampmAdapter.setItemResource(R.layout.wheel_text_item);
			ampmAdapter.setItemTextResource(R.id.textWheelItem);
			ampmAdapter.setTextColor(Color.WHITE);
			periodAlarm.setViewAdapter(ampmAdapter);

			if (is24HClock)
			{
				NumericWheelAdapter adapterHours = new NumericWheelAdapter(this, 0, 23);
				adapterHours.setTextColor(Color.WHITE);
				hoursAlarm.setViewAdapter(adapterHours);
				hoursAlarm.setCurrentItem(mHour);

			}
			else
			{
				NumericWheelAdapter adapterHours = new NumericWheelAdapter(this, 1, 12);
				adapterHours.setTextColor(Color.WHITE);
				hoursAlarm.setViewAdapter(adapterHours);

				int[] time12h = ClockUtil.clc24hTo12h(mHour, mMins);
				hoursAlarm.setCurrentItem(time12h[0] - 1);
				periodAlarm.setCurrentItem(time12h[2]);

			}

			minsAlarm.setCurrentItem(mMins);

			etAlarmTitle.setText(mLabel);
		}
		catch (NumberFormatException e)
		{
			Log.e("Mp3RingtoneFactory", "Error!");
			e.printStackTrace();
		}
	}

	/**
	 * Every way of closing this screen, including back, saves first, so the caller gets the
	 * current wheel values without a separate confirm action.
	 */
	@Override
	public void finish() {

		saveAndExit();

		super.finish();
	}

	public void saveAndExit() {
		// Values are got by getter

		getTime();

		// A zero-length nap only shows a toast and sets no result. finish still proceeds, so the
		// caller sees whatever result was set before, or the platform default of RESULT_CANCELED
		// if none was.
		if (mSleepType == SLEEP_TYPE.NAP.ordinal() && mHour == 0 && mMins == 0)
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.set_longer_time), Toast.LENGTH_SHORT).show();
		}
		else
		{


			Intent data = new Intent();

			data.putExtra("ALARM_SLEEP_TYPE", mSleepType);

			EditText etAlarmTitle = (EditText) findViewById(R.id.editTextAlarmTitle);
			String alarmTitle = etAlarmTitle.getText().toString();
			data.putExtra("ALARM_TITLE", alarmTitle);

			data.putExtra("ALARM_TIME_HOUR", mHour);
			data.putExtra("ALARM_TIME_MIN", mMins);

			// When this activity is embedded in a parent activity, the result is set on the
			// parent, which is the activity that reports back to the caller.
			if (getParent() == null) {

				setResult(Activity.RESULT_OK, data);

			} else {

				getParent().setResult(Activity.RESULT_OK, data);

			}

		}

	}

	/**
	 * Installs a zero-padded 0–59 minute adapter, so a wheel item index equals the minute value.
	 */
	void setMinAdapter(int sleeptype)
	{

		NumericWheelAdapter adapterMins = new NumericWheelAdapter(this, 0, 59, "%02d");

		adapterMins.setTextColor(Color.WHITE);
		minsAlarm.setViewAdapter(adapterMins);
	}

	/**
	 * Converts wheel indexes back to values. The minute wheel and the 0–23 hour wheels start at 0,
	 * so their index is the value. Only the 12-hour hour wheel needs an offset and a conversion.
	 */
	void getTime()
	{
		try
		{
			boolean is24HClock = DateFormat.is24HourFormat(getApplicationContext());

			int hour = hoursAlarm.getCurrentItem();
			int mins = minsAlarm.getCurrentItem();
			int period = periodAlarm.getCurrentItem();
			if (mSleepType == SLEEP_TYPE.NAP.ordinal())
			{
				mHour = hour;
				mMins = mins;

			}
			else
				// alarm
				if (is24HClock)
				{
					mHour = hour;
					mMins = mins;
				}
				else
				{
					// Undoes the minus one used when positioning: item 6 means 7 o'clock, which
					// goes to clc12hTo24h together with the period index.
					hour = hour + 1;

					int[] time = ClockUtil.clc12hTo24h(hour, mins, period);

					mHour = time[0];
					mMins = time[1];
				}

		}
		catch (NumberFormatException e)
		{
			Log.e("Mp3RingtoneFactory", "Error!");
			e.printStackTrace();
		}
	}

	/**
	 * If an int extra is absent, the field's current default is kept, which is 0 h 0 min and
	 * ALARM. mLabel becomes null when "ALARM_TITLE" is absent.
	 */
	void getDefaultValues()
	{
		try
		{
			mHour = getIntent().getIntExtra("ALARM_TIME_HOUR", mHour);
			mMins = getIntent().getIntExtra("ALARM_TIME_MIN", mMins);
			mLabel = getIntent().getStringExtra("ALARM_TITLE");
			mSleepType = getIntent().getIntExtra("ALARM_SLEEP_TYPE", mSleepType);
		}
		catch (NullPointerException e)
		{
			Log.e("Mp3RingtoneFactory", "Error!");

			e.printStackTrace();
		}
	}


}
