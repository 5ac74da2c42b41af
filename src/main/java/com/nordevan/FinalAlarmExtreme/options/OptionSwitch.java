/*
 * Builds a tappable settings row from the option_switch layout, made of a symbol image, a title, a
 * status line and a toggle button that cannot be pressed directly. init() inflates the layout and
 * attaches touchListener to the inner container. When the finger lifts, the listener flips the
 * toggle, and the flip is reported only through the listener passed to setOnChangeStateListener.
 * Unlike the other option rows, this one has no separate option-click callback.
 * toggleButtonSwitchOption is set in init(), so the state methods work only after construction.
 */
package com.nordevan.FinalAlarmExtreme.options;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nordevan.FinalAlarmExtreme.R;

public class OptionSwitch extends LinearLayout {

	/**
	 * Pressed highlight; the idle colour is read from R.color.background_dark on each touch event.
	 */
	int colorBgClicked = Color.rgb(0, 216, 255);
	/**
	 * Assigned in init(); setChecked, isChecked and setOnChangeStateListener all go through it.
	 */
	ToggleButton toggleButtonSwitchOption = null;

	public OptionSwitch(Context context) {
		super(context);
		init();
	}

	public OptionSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OptionSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** called on state to checked/unchecked */
	public void setOnChangeStateListener(CompoundButton.OnCheckedChangeListener changeListener) {
		// Fires both for taps on the row and for programmatic setChecked calls that change the
		// state.
		toggleButtonSwitchOption.setOnCheckedChangeListener(changeListener);
	}

	/** Hook for setting custom option background colors. Called once from init(); does nothing by default. */
	public void setClickedBgColor() {};
	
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
				// Flipping through setChecked notifies any listener set with
				// setOnChangeStateListener.
				if(toggleButtonSwitchOption.isChecked())
					toggleButtonSwitchOption.setChecked(false);
				else
					toggleButtonSwitchOption.setChecked(true);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				v.setBackgroundColor(colorBgUnClicked);
				break;
			}
			}
			// Not consuming the event lets the clickable container take ACTION_DOWN, so the
			// gesture's UP and CANCEL events keep reaching this listener.
			return false;
		}
	};

	public void setImage(int resid) {
		ImageView imageViewOptions = (ImageView) this.findViewById(R.id.imageViewOptionSwitchSymbol);
		imageViewOptions.setBackgroundResource(resid);
	}
	
	public void setImageVisibility(int visibility) {
		ImageView imageViewOptions = (ImageView) this.findViewById(R.id.imageViewOptionSwitchSymbol);
		// Takes View.VISIBLE, View.INVISIBLE or View.GONE; GONE also removes the image's space
		// from the row.
		imageViewOptions.setVisibility(visibility);
	}
	
	public void setText(String text) {
		TextView textOption = (TextView) this.findViewById(R.id.textViewOptionSwitch);
		textOption.setText(text);
	};
	
	/** Set the font size for the name of this Switch */
	public void setTitleTextSize(int sp) {
		TextView textOption = (TextView) this.findViewById(R.id.textViewOptionSwitch);
		// Size is in scaled pixels, so 16 gives 16sp and follows the user's font scale.
		textOption.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	public void setStatusText(String text) {
		TextView textOptionStatus = (TextView) this.findViewById(R.id.textViewOptionSwitchStatus);
		textOptionStatus.setText(text);
	}

	public void setChecked(boolean checked) {
		toggleButtonSwitchOption.setChecked(checked);
	}

	public boolean isChecked() {
		return toggleButtonSwitchOption.isChecked();
	}
	
	private void init() {
		this.setOrientation(VERTICAL);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.option_switch, this, true);
		LinearLayout optionSwitchContainer = (LinearLayout) this.findViewById(R.id.optionSwitchContainer);
		optionSwitchContainer.setClickable(true);
		optionSwitchContainer.addStatesFromChildren();
		optionSwitchContainer.setOnTouchListener(touchListener);
		// Runs during construction, so a subclass override executes before that subclass's own
		// field initializers.
		this.setClickedBgColor();
		toggleButtonSwitchOption = (ToggleButton) this.findViewById(R.id.toggleButtonSwitchOption);
		// A non-clickable toggle passes touches up to the container, so flipping happens only in
		// touchListener.
		toggleButtonSwitchOption.setClickable(false);
		TextView tvStatus = (TextView) this.findViewById(R.id.textViewOptionSwitchStatus);
		// The status line stays blank until setStatusText is called.
		tvStatus.setText("");
	}
}
