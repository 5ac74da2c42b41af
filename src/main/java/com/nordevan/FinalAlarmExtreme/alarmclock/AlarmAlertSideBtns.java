package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.view.ViewGroup;

import com.nordevan.FinalAlarmExtreme.R;

/**
 * Dismiss screen whose alarm the phone's side (volume) buttons dismiss.
 */
public class AlarmAlertSideBtns extends AlarmAlert {

	@Override
	protected void initDismiss(ViewGroup dismissArea) {
		addHint(dismissArea, R.string.dismiss_side_btns);
	}

	@Override
	protected void onVolumeKey() {
		dismiss();
	}
}
