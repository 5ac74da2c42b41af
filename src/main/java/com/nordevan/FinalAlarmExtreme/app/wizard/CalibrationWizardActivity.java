/*
 * Lets the user pick a motion sensitivity on a seek bar and saves it, with the calibrated flag, to
 * SettingsActivity's preferences file. The bar's progress maps linearly onto the range from
 * DEFAULT_MIN_SENSITIVITY to MAX_ALARM_SENSITIVITY. onCreate turns the stored value into progress,
 * getSensitivity turns progress back into a value, and showSensitivity prints it as a percentage
 * on each change.
 */
package com.nordevan.FinalAlarmExtreme.app.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.alarmclock.SettingsActivity;

/**
 * Sets the motion sensitivity, between SettingsActivity's minimum and maximum, and stores it with
 * the calibrated flag in the app's preferences.
 */
public class CalibrationWizardActivity extends Activity {

	public static final String KEY_SENSITIVITY = "alarm_sensitivity";

	private SeekBar sbSensitivity;
	private TextView tvSensitivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calibration);
		tvSensitivity = (TextView) findViewById(R.id.tvSensitivity);
		sbSensitivity = (SeekBar) findViewById(R.id.sbSensitivity);
		sbSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showSensitivity();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// This is the inverse of getSensitivity. The stored value, or DEFAULT_ALARM_SENSITIVITY if
		// none is stored, becomes its fraction of the min-to-max range times getMax(), rounded.
		// With getMax() 100, a value halfway between min and max gives progress 50. The listener
		// is set first so this change is shown.
		sbSensitivity.setProgress(Math.round(sbSensitivity.getMax()
				* (getSharedPreferences(SettingsActivity.PREFERENCES, 0).getFloat(KEY_SENSITIVITY,
						SettingsActivity.DEFAULT_ALARM_SENSITIVITY) - SettingsActivity.DEFAULT_MIN_SENSITIVITY)
				/ (SettingsActivity.MAX_ALARM_SENSITIVITY - SettingsActivity.DEFAULT_MIN_SENSITIVITY)));
		// Called here as well because onProgressChanged does not fire when setProgress leaves the
		// progress unchanged, such as a stored value that maps to 0.
		showSensitivity();
		findViewById(R.id.btnSaveCalibration).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes synchronously before finish(), so the value and the flag are in
				// the file when the screen closes.
				getSharedPreferences(SettingsActivity.PREFERENCES, 0).edit()
						.putFloat(KEY_SENSITIVITY, getSensitivity())
						.putBoolean(SettingsActivity.IS_CALIBRATED, true)
						.commit();
				finish();
			}
		});
	}

	/**
	 * Progress 0 gives the minimum and progress getMax() gives the maximum; values in between
	 * scale linearly.
	 */
	float getSensitivity() {
		return SettingsActivity.DEFAULT_MIN_SENSITIVITY
				+ (SettingsActivity.MAX_ALARM_SENSITIVITY - SettingsActivity.DEFAULT_MIN_SENSITIVITY)
				* sbSensitivity.getProgress() / sbSensitivity.getMax();
	}

	private void showSensitivity() {
		// The value is shown times 100 and rounded, so 0.35 reads as 35%.
		tvSensitivity.setText(getString(R.string.sensitivity) + ": " + Math.round(getSensitivity() * 100) + "%");
	}
}
