/*
 * Dismisses the ringing alarm when the accelerometer reads an acceleration exceeding gravity by
 * more than a threshold. The threshold comes from the calibrated sensitivity, or from the default
 * when the device is not calibrated, and the listener is registered only between onResume and
 * onPause.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.ViewGroup;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.app.wizard.CalibrationWizardActivity;

/**
 * Dismiss screen whose alarm shaking the phone dismisses. The shake needed follows the sensitivity
 * that calibration stores: the more sensitive, the lighter the shake.
 */
public class AlarmAlertShake extends AlarmAlert implements SensorEventListener {

	private SensorManager mSensorManager;
	/** Acceleration beyond gravity, in g, that counts as a shake. */
	private float mThreshold;

	@Override
	protected void initDismiss(ViewGroup dismissArea) {
		addHint(dismissArea, R.string.dismiss_shake);
		SharedPreferences prefs = getSharedPreferences(SettingsActivity.PREFERENCES, 0);
		float sensitivity = SettingsActivity.DEFAULT_ALARM_SENSITIVITY;
		if (prefs.getBoolean(SettingsActivity.IS_CALIBRATED, false)) {
			sensitivity = prefs.getFloat(CalibrationWizardActivity.KEY_SENSITIVITY, sensitivity);
		}
		mThreshold = shakeThreshold(sensitivity);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	/**
	 * Linear in sensitivity: at MAX_ALARM_SENSITIVITY the threshold is 0.2 g, and each unit below
	 * it adds 1.8 g; one unit below the maximum needs 0.2 + 1.8 = 2.0 g beyond gravity.
	 */
	static float shakeThreshold(float sensitivity) {
		return 0.2f + (SettingsActivity.MAX_ALARM_SENSITIVITY - sensitivity) * 1.8f;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer gets no listener, so shaking cannot dismiss there.
		if (accelerometer != null) {
			mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Magnitude over standard gravity: a phone at rest reads about 1, so g - 1 is the extra
		// acceleration.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (g - 1 > mThreshold) {
			dismiss();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
