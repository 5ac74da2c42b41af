/*
 * Stand-in for the antistatic.spinnerwheel library (no registry serves it): the text adapter that
 * the wheel draws its current item from, either as a plain TextView or as an item layout.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	protected final Context context;
	private int textColor = 0xFF101010;
	private int itemResourceId = 0;
	private int itemTextResourceId = 0;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Builds the view of one item. */
	public View getItem(int index, ViewGroup parent) {
		View view;
		TextView text;
		if (itemResourceId != 0) {
			view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
			text = (TextView) (itemTextResourceId != 0 ? view.findViewById(itemTextResourceId) : view);
		} else {
			text = new TextView(context);
			text.setTextSize(24);
			view = text;
		}
		text.setTextColor(textColor);
		text.setText(getItemText(index));
		return view;
	}
}
