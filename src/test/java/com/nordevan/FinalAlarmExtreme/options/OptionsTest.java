/*
 * Builds each option row on a bare Activity and drives it with taps and raw touch events. Listener
 * calls go into the events list in firing order, so each test can assert which listeners ran and
 * in what sequence. Checkbox and switch rows are expected to flip their checked state on a tap.
 * Select, color and preview rows are expected to fire their click listeners, and each status text
 * should land in the row's own TextView.
 */
package com.nordevan.FinalAlarmExtreme.options;

import static com.nordevan.FinalAlarmExtreme.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevan.FinalAlarmExtreme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	private Activity activity;
	/**
	 * JUnit makes a new test instance for each test method, so this log starts empty in every
	 * test.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Appends only a fixed name, for tests that check which row fired.
	 */
	private View.OnClickListener record(final String name) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				events.add(name);
			}
		};
	}

	/**
	 * Casts the child with that id to TextView and returns its text as a String.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void checkBoxRowTogglesOnTapThenFiresItsListeners() {
		final OptionCheckBox row = new OptionCheckBox(activity);
		row.setText("Monday");
		row.setStatusText("on weekdays");
		// The change listener must run before the click listener, and the click listener must see
		// the new state. So one tap logs "changed true" and then "click true", and the next tap
		// logs the false pair.
		row.setOnChangeStateListener((button, checked) -> events.add("changed " + checked));
		row.setOnOptionClickListener(v -> events.add("click " + row.isChecked()));
		tap(row);
		assertTrue(row.isChecked());
		tap(row);
		assertFalse(row.isChecked());
		assertEquals("[changed true, click true, changed false, click false]", events.toString());
		assertEquals("Monday", text(row, R.id.textViewOptionCheckBox));
		assertEquals("on weekdays", text(row, R.id.textViewOptionCheckBoxStatus));
	}

	@Test
	public void pressedRowIsHighlightedUntilReleased() {
		OptionSelect row = new OptionSelect(activity);
		// The row's first child is the part that takes touches and changes its background.
		View container = ((ViewGroup) row).getChildAt(0);
		// The arguments are down time, event time, action, x, y and meta state; a press alone must
		// set the pressed color.
		container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(row.colorBgClicked, ((ColorDrawable) container.getBackground()).getColor());
		// CANCEL, not UP, ends the gesture without a click. The background returns to
		// background_dark and no listener logs anything.
		container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertEquals(activity.getResources().getColor(R.color.background_dark), ((ColorDrawable) container.getBackground()).getColor());
		assertTrue(events.isEmpty());
	}

	@Test
	public void switchRowTogglesOnTap() {
		OptionSwitch row = new OptionSwitch(activity);
		row.setOnChangeStateListener((button, checked) -> events.add("changed " + checked));
		row.setStatusText("status");
		tap(row);
		assertTrue(row.isChecked());
		assertEquals("[changed true]", events.toString());
		assertEquals("status", text(row, R.id.textViewOptionSwitchStatus));
	}

	@Test
	public void selectAndColorRowsFireTheirClickAndShowTheirStatus() {
		OptionSelect select = new OptionSelect(activity);
		select.setOnOptionClickListener(record("select"));
		select.setStatusText("by title");
		tap(select);
		OptionColor color = new OptionColor(activity);
		color.setOnOptionClickListener(record("color"));
		// The opaque ARGB value must reach the preview box unchanged, as its ColorDrawable color.
		color.setColorPreview(0xFF112233);
		tap(color);
		assertEquals("[select, color]", events.toString());
		assertEquals("by title", text(select, R.id.textViewOptionSelStatus));
		assertEquals(0xFF112233, ((ColorDrawable) color.findViewById(R.id.boxColorOption).getBackground()).getColor());
	}

	@Test
	public void previewButtonFiresItsOwnListenerNotTheRows() {
		OptionPreview row = new OptionPreview(activity);
		row.setOnOptionClickListener(record("row"));
		row.setOnPreviewClickListener(record("preview"));
		// A click on the preview button must reach only the preview listener; a tap on the row
		// reaches only the row listener.
		row.findViewById(R.id.ibPreview).performClick();
		assertEquals("[preview]", events.toString());
		tap(row);
		assertEquals("[preview, row]", events.toString());
	}
}
