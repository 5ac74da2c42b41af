/*
 * Builds a tappable settings row from the option_select layout, made of a symbol image, a title
 * and a status line. init() inflates the layout and attaches touchListener to the inner container.
 * The listener shows a highlight while the row is pressed, restores the idle colour on lift or
 * cancel, and calls clickListener on lift. Callers replace the no-op clickListener with
 * setOnOptionClickListener.
 */
package com.nordevan.FinalAlarmExtreme.options;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.FinalAlarmExtreme.R;

/** The OptionSelect can be customized with the use of the following methods
 * 1) {@link #setImage(int)}
 * 2) {@link #setText(String)}
 * 3) {@link #setStatusText(String)}
 * */
public class OptionSelect extends LinearLayout {

	/**
	 * Pressed highlight; the idle colour is read from R.color.background_dark on each touch event.
	 */
	int colorBgClicked = Color.rgb(0, 216, 255);

	public OptionSelect(Context context) {
		super(context);
		init();
	}

	public OptionSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OptionSelect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** called on option click */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//Replaced via setOnOptionClickListener when using OptionSelect
		}
	};

	/**
	 * clickListener is read only at ACTION_UP, so it can be replaced at any time after
	 * construction.
	 */
	public void setOnOptionClickListener(View.OnClickListener listener) {
		clickListener = listener;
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
				// Runs after the idle background is restored, so the callback sees the row
				// unhighlighted.
				clickListener.onClick(v);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				v.setBackgroundColor(colorBgUnClicked);
				break;
			}
			}
			// Returning false leaves the event to the clickable container, which consumes
			// ACTION_DOWN and so keeps receiving the rest of the gesture.
			return false;
		}
	};

	public void setImage(int resid) {
		ImageView imageViewOptions = (ImageView) this.findViewById(R.id.imageViewOptionSelSymbol);
		// Sets the resource as the view's background, not its image source.
		imageViewOptions.setBackgroundResource(resid);
	}
	
	public void setText(String text) {
		TextView textOption = (TextView) this.findViewById(R.id.textViewOptionSel);
		textOption.setText(text);
	};

	public void setStatusText(String text) {
		TextView textOptionStatus = (TextView) this.findViewById(R.id.textViewOptionSelStatus);
		textOptionStatus.setText(text);
	}

	private void init() {	
		this.setOrientation(VERTICAL);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.option_select, this, true);
		LinearLayout optionSelectContainer = (LinearLayout) this.findViewById(R.id.optionSelectContainer);
		optionSelectContainer.setClickable(true);
		optionSelectContainer.addStatesFromChildren();
		// touchListener is initialized as a field before init() runs, so it is non-null here.
		optionSelectContainer.setOnTouchListener(touchListener);
		this.setClickedBgColor();
		TextView tvStatus = (TextView) this.findViewById(R.id.textViewOptionSelStatus);
		// The status line stays empty until setStatusText is called.
		tvStatus.setText("");
	}
}
