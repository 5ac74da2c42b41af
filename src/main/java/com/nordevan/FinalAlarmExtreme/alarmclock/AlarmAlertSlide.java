/*
 * Builds a 0 to 100 slider under a hint; dismiss fires only when the user's own drag reaches 100,
 * and letting go short of it resets the slider to 0.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.view.ViewGroup;
import android.widget.SeekBar;

import com.nordevan.FinalAlarmExtreme.R;

/**
 * Dismiss screen with a slider: slid to its end it dismisses, let go earlier it springs back.
 */
public class AlarmAlertSlide extends AlarmAlert {

	@Override
	protected void initDismiss(ViewGroup dismissArea) {
		addHint(dismissArea, R.string.dismiss_slide);
		SeekBar slider = new SeekBar(this);
		slider.setMax(100);
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser leaves out the reset to 0 and any other change made in code.
				if (fromUser && progress >= seekBar.getMax()) {
					dismiss();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Example: let go at 90 and the slider goes back to 0.
				if (seekBar.getProgress() < seekBar.getMax()) {
					seekBar.setProgress(0);
				}
			}
		});
		dismissArea.addView(slider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
