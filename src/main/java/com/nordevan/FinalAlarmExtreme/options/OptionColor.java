/*
 * Builds a tappable settings row from the option_color layout, made of a symbol image, a title, a
 * status line and a box whose background previews a colour. init() inflates the layout and
 * attaches touchListener to the inner container. The listener highlights the row while it is
 * pressed and calls clickListener when the finger lifts. setOnOptionClickListener replaces the
 * no-op default, and the setters change child views found by id.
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

/** The OptionColor can be customized with the use of the following methods
 * 1) {@link #setImage(int)}
 * 2) {@link #setText(String)}
 * 3) {@link #setStatusText(String)}
 * 4) {@link #setColorPreview(int)}
 * */
public class OptionColor extends LinearLayout {

	/**
	 * Pressed highlight; the idle colour comes from R.color.background_dark and is read on each
	 * touch event.
	 */
	int colorBgClicked = Color.rgb(0, 216, 255);

	public OptionColor(Context context) {
		super(context);
		init();
	}

	public OptionColor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OptionColor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/** called on option click */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//Replaced via setOnOptionClickListener when using OptionColor
		}
	};

	/**
	 * clickListener is read at ACTION_UP time, so a listener set after construction still takes
	 * effect.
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
				// Runs after the background is restored, so the row is back in its idle colour
				// when the callback executes.
				clickListener.onClick(v);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				v.setBackgroundColor(colorBgUnClicked);
				break;
			}
			}
			// Not consuming the event lets the clickable container handle it, which keeps the
			// gesture's UP and CANCEL events arriving here.
			return false;
		}
	};

	public void setImage(int resid) {
		ImageView imageViewOptions = (ImageView) this.findViewById(R.id.imageViewOptionColorSymbol);
		// The resource is applied as the view's background, not as its image source.
		imageViewOptions.setBackgroundResource(resid);
	}
	
	public void setText(String text) {
		TextView textOption = (TextView) this.findViewById(R.id.textViewOptionColor);
		textOption.setText(text);
	};

	public void setColorPreview(int color) {
		LinearLayout colorPrev = (LinearLayout) this.findViewById(R.id.boxColorOption);
		// Expects a packed colour int such as Color.RED, not a resource id.
		colorPrev.setBackgroundColor(color);
	}

	public void setStatusText(String text) {
		TextView textOptionStatus = (TextView) this.findViewById(R.id.textViewOptionColorStatus);
		textOptionStatus.setText(text);
	}

	private void init() {	
		this.setOrientation(VERTICAL);
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.option_color, this, true);
		LinearLayout optionColorContainer = (LinearLayout) this.findViewById(R.id.optionColorContainer);
		optionColorContainer.setClickable(true);
		optionColorContainer.addStatesFromChildren();
		// touchListener is a field initialized before the constructor body calls init(), so it is
		// non-null here.
		optionColorContainer.setOnTouchListener(touchListener);
		this.setClickedBgColor();
		TextView tvStatus = (TextView) this.findViewById(R.id.textViewOptionColorStatus);
		// The status line starts blank until setStatusText is called.
		tvStatus.setText("");
	}
}
