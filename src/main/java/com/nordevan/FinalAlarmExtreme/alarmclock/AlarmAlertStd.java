/*
 * Adds one button to the dismiss area that dismisses on a single tap; snooze stays on the base
 * screen's own button.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordevan.FinalAlarmExtreme.R;

/**
 * Dismiss screen with a dismiss button beside snooze.
 */
public class AlarmAlertStd extends AlarmAlert {

	@Override
	protected void initDismiss(ViewGroup dismissArea) {
		Button dismiss = new Button(this);
		dismiss.setText(R.string.dismiss);
		dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		dismissArea.addView(dismiss);
	}
}
