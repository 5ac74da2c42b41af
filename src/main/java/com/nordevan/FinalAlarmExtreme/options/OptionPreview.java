/*
 * Builds a tappable settings row from the option_preview layout, made of a title, a status line
 * and a preview image button. It carries two separate callbacks. The container's touchListener
 * highlights the row and calls clickListener when the finger lifts, while the button gets its own
 * listener through setOnPreviewClickListener. ibPreview is assigned only in init(), so that setter
 * works only after construction.
 */
package com.nordevan.FinalAlarmExtreme.options;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.FinalAlarmExtreme.R;

public class OptionPreview extends LinearLayout {
	
 /**
  * Pressed highlight; the idle colour is read from R.color.background_dark on every touch event.
  */
 int colorBgClicked = Color.rgb(0, 216, 255);
 /**
  * Assigned in init(); setOnPreviewClickListener dereferences it.
  */
 ImageButton ibPreview = null;
	
	public OptionPreview(Context context) {
		super(context);
		init();
	}

	public OptionPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OptionPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** called when the preview button is clicked */
	public void setOnPreviewClickListener(View.OnClickListener onClicklistener) {
		// Setting a click listener also makes the button clickable. A tap landing on it is then
		// handled by the button and does not reach the container's touchListener or clickListener.
		ibPreview.setOnClickListener(onClicklistener);
	}

	/** called on option click */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//Replaced via setOnOptionClickListener when using OptionPreview
		}
	};
	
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
					// Runs after the idle background is restored, on every ACTION_UP that reaches
					// the container.
					clickListener.onClick(v);
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					v.setBackgroundColor(colorBgUnClicked);
					break;
				}
			}
			// Returning false lets the clickable container consume ACTION_DOWN, so the gesture's
			// UP and CANCEL events keep arriving.
			return false;
		}
	};
	
	public void setText(String text) {
		TextView textOption = (TextView) this.findViewById(R.id.textViewOptionPreview);
		textOption.setText(text);
	};
	
	/** Set the font size for the name of this Preview option */
	public void setTitleTextSize(int sp) {
		TextView textOption = (TextView) this.findViewById(R.id.textViewOptionPreview);
		// Size is in scaled pixels, so 14 gives 14sp and follows the user's font scale.
		textOption.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
	}
	
	public void setStatusText(String text) {
		TextView textOptionStatus = (TextView) this.findViewById(R.id.textViewOptionPreviewStatus);
		textOptionStatus.setText(text);
	}
	
	public void setOnOptionClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}
	
	private void init() {	
		this.setOrientation(VERTICAL);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.option_preview, this, true);
		LinearLayout optionPreviewContainer = (LinearLayout) this.findViewById(R.id.optionPreviewContainer);
		optionPreviewContainer.setClickable(true);
		optionPreviewContainer.addStatesFromChildren();
		// touchListener is initialized as a field before the constructor body calls init(), so it
		// is non-null here.
		optionPreviewContainer.setOnTouchListener(touchListener);
		// Runs during construction, before any subclass field initializers.
		this.setClickedBgColor();
		ibPreview = (ImageButton) this.findViewById(R.id.ibPreview);
		TextView tvStatus = (TextView) this.findViewById(R.id.textViewOptionPreviewStatus);
		tvStatus.setText("");
	}
}
