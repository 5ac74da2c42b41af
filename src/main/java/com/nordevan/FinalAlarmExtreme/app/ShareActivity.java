/*
 * Shows two buttons. One opens the system chooser to send the app's name and share text as plain
 * text. The other stores false under ShareHelper's show-share key. Both close the screen
 * afterwards.
 */
package com.nordevan.FinalAlarmExtreme.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.util.PrefsSwitch;
import com.nordevan.FinalAlarmExtreme.util.ShareHelper;

/**
 * Offers to share the app, and not to be asked again.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
				// finish() follows at once, so this screen is already gone when the chooser
				// returns, whether or not anything was sent.
				startActivity(Intent.createChooser(share, getString(R.string.share_app)));
				finish();
			}
		});
		findViewById(R.id.btnDontAsk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the flag is written on this path; no share intent is built.
				new PrefsSwitch(ShareActivity.this).setBoolean(ShareHelper.KEY_SHOW_SHARE_ACTV, false);
				finish();
			}
		});
	}
}
