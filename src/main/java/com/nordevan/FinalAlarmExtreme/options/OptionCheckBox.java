/*
 * Builds a tappable settings row from the option_checkbox layout, made of a title, a status line
 * and a check box that cannot be pressed directly. init() inflates the layout and attaches
 * touchListener to the inner container. When the finger lifts, the listener flips the check box,
 * which fires any listener given to setOnChangeStateListener, and then calls clickListener. The
 * setters look up child views by id, so they work only after a constructor has run init().
 */
package com.nordevan.FinalAlarmExtreme.options;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.FinalAlarmExtreme.R;

public class OptionCheckBox extends LinearLayout {
	/**
	 * Highlight shown while a finger is down on the row; the idle colour is read from
	 * R.color.background_dark on every touch event.
	 */
	int colorBgClicked = Color.rgb(0, 216, 255);
	/**
	 * Filled by init(); every read or change of the checked state goes through this reference.
	 */
	CheckBox checkBoxOption = null;
	
	public OptionCheckBox(Context context) {
		super(context);
		init();
	}

	public OptionCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OptionCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** called on option click */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//Replaced via setOnOptionClickListener when using OptionCheckBox
		}
	};

	/** called on state to checked/unchecked */
	public void setOnChangeStateListener(CompoundButton.OnCheckedChangeListener changeListener) {
		checkBoxOption.setOnCheckedChangeListener(changeListener);
	}

	public void setOnOptionClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}
	
	/** Hook for setting custom option background colors. Called once from init(); does nothing by default. */
	public void setClickedBgColor() {};
	
	/**
	 * Field initializers run before the constructor bodies, so this listener already exists when
	 * init() attaches it.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int colorBgUnClicked = getResources().getColor(R.color.background_dark);
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN : {
					v.setBackgroundColor(colorBgClicked);
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.setBackgroundColor(colorBgUnClicked);
					// setChecked notifies the change listener before clickListener runs, so the
					// click callback already sees the new state.
					if(checkBoxOption.isChecked())
						checkBoxOption.setChecked(false);
					else
						checkBoxOption.setChecked(true);
					clickListener.onClick(v);
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					v.setBackgroundColor(colorBgUnClicked);
					break;
				}
			}
			// Returning false lets the container handle the event as well. Because the container
			// is clickable, it consumes ACTION_DOWN, so the gesture's later UP and CANCEL events
			// still arrive here.
			return false;
		}
	};
	
	public void setText(String text) {
		TextView textOption = (TextView) this.findViewById(R.id.textViewOptionCheckBox);
		textOption.setText(text);
	};
	
	/** Set the font size for the name of this CheckBox */
	public void setTitleTextSize(int sp) {
		TextView textOption = (TextView) this.findViewById(R.id.textViewOptionCheckBox);
		// Size is in scaled pixels, so 16 gives 16sp and follows the user's font scale setting.
		textOption.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	public void setStatusText(String text) {
		TextView textOptionStatus = (TextView) this.findViewById(R.id.textViewOptionCheckBoxStatus);
		textOptionStatus.setText(text);
	}
	
	public void setChecked(boolean checked) {
		checkBoxOption.setChecked(checked);
	}
	
	public boolean isChecked() {
		return checkBoxOption.isChecked();
	}
	
	private void init() {	
		this.setOrientation(VERTICAL);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.option_checkbox, this, true);
		LinearLayout optionCheckBoxContainer = (LinearLayout) this.findViewById(R.id.optionCheckBoxContainer);
		optionCheckBoxContainer.setClickable(true);
		optionCheckBoxContainer.addStatesFromChildren();
		optionCheckBoxContainer.setOnTouchListener(touchListener);
		// Runs while the object is still being constructed, so a subclass override executes before
		// that subclass's own field initializers.
		this.setClickedBgColor();
		checkBoxOption = (CheckBox) this.findViewById(R.id.checkBoxOption);
		// With the box not clickable, touches on it pass up to the container, so toggling happens
		// only in touchListener.
		checkBoxOption.setClickable(false);
		TextView tvStatus = (TextView) this.findViewById(R.id.textViewOptionCheckBoxStatus);
		// The status line stays blank until setStatusText is called.
		tvStatus.setText("");
	}
}
