package com.nordevan.BuyLibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Base of the library's and the app's screens: sets its content from getContentAreaLayoutId().
 * With isDialog set before onCreate, the screen shows as a dialog in the theme set before it.
 */
public abstract class BaseActivity extends Activity {

	protected boolean isDialog = false;

	protected abstract int getContentAreaLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the window size, so a dialog's size applies to the content
		// already in place.
		setContentView(getContentAreaLayoutId());
		if (isDialog) {
			// As a dialog the window spans the full width but is only as tall as its content.
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
