package com.nordevan.FinalAlarmExtreme;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelVerticalView;

/** Test helper: taps the option rows and reads the wheels as a user would see them. */
public final class Ui {

	/** A tap on an option row: down and up on its container. */
	public static void tap(View optionRow) {
		// Option rows take their touches on the first child, so the events go there and not to the
		// row itself.
		View container = ((ViewGroup) optionRow).getChildAt(0);
		// Time 0 and position 0,0 are enough, since only the down/up action matters.
		container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The text the wheel shows. */
	public static String shown(WheelVerticalView wheel) {
		// Child 1 of the wheel holds the current item. The item is either a TextView or a group
		// whose first child is one.
		View item = ((ViewGroup) wheel.getChildAt(1)).getChildAt(0);
		return ((TextView) (item instanceof TextView ? item : ((ViewGroup) item).getChildAt(0))).getText().toString();
	}
}
