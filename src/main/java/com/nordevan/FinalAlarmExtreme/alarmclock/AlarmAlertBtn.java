package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nordevan.FinalAlarmExtreme.R;

import java.util.Random;

/**
 * Dismiss screen with difficult buttons: of several buttons only one, placed at random each time
 * the screen opens, dismisses.
 */
public class AlarmAlertBtn extends AlarmAlert {

	private static final int BUTTON_COUNT = 4;

	@Override
	protected void initDismiss(ViewGroup dismissArea) {
		LinearLayout row = new LinearLayout(this);
		// The position, 0 to 3, is drawn anew each time initDismiss runs. The other buttons have
		// no listener and do nothing.
		int dismissIndex = new Random().nextInt(BUTTON_COUNT);
		for (int i = 0; i < BUTTON_COUNT; i++) {
			Button button = new Button(this);
			if (i == dismissIndex) {
				button.setText(R.string.dismiss);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			} else {
				button.setText("?");
			}
			row.addView(button);
		}
		dismissArea.addView(row);
	}
}
