/*
 * Stand-in for the antistatic.spinnerwheel library, which no package registry serves: a small
 * working wheel with only the members this app calls. It shows its adapter's current item between
 * an up and a down button that step through the items.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

public class WheelVerticalView extends LinearLayout {

	private AbstractWheelTextAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private final FrameLayout itemFrame;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		addView(stepButton("\u25B2", -1));
		itemFrame = new FrameLayout(context);
		addView(itemFrame);
		addView(stepButton("\u25BC", 1));
	}

	private Button stepButton(String text, final int step) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(currentItem + step);
			}
		});
		return button;
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		showItem();
	}

	/** Out of range: wraps when cyclic, else is ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		currentItem = index;
		showItem();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
	}

	private void showItem() {
		itemFrame.removeAllViews();
		itemFrame.addView(adapter.getItem(currentItem, itemFrame));
	}
}
