package com.nordevan.FinalAlarmExtreme.preference;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.nordevan.FinalAlarmExtreme.app.Consts;

import java.util.List;

/**
 * A PreferenceActivity that shows its headers from getHeadersResourceId() and, where headers
 * can't be shown (before Honeycomb), its preferences from getContentAreaLayoutId().
 */
@SuppressWarnings("deprecation")
public abstract class HostPreferenceActivity extends PreferenceActivity {

	protected abstract int getContentAreaLayoutId();

	protected abstract int getHeadersResourceId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before Honeycomb onBuildHeaders isn't used, so the preferences go straight into this
		// screen.
		if (!Consts.isApiOrHigher(Build.VERSION_CODES.HONEYCOMB)) {
			addPreferencesFromResource(getContentAreaLayoutId());
		}
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(getHeadersResourceId(), target);
	}

	/** Accepts the fragments nested in the subclass. */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// getClass() is the runtime subclass, and the "$" limits the match to classes nested in
		// it. Every other fragment name is refused.
		return fragmentName.startsWith(getClass().getName() + "$");
	}
}
