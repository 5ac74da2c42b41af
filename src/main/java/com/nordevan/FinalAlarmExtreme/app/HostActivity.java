package com.nordevan.FinalAlarmExtreme.app;

import android.os.Bundle;

import com.nordevan.BuyLibrary.BaseActivity;
import com.nordevan.BuyLibrary.BuyLibrary;

/**
 * Base of the app's screens that depend on the purchase: buyLibrary is ready before a subclass's
 * onCreate builds its screen.
 */
public abstract class HostActivity extends BaseActivity {

	protected BuyLibrary buyLibrary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		buyLibrary = new BuyLibrary(getApplicationContext());
		super.onCreate(savedInstanceState);
	}
}
