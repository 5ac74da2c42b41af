/*
 * Lets the user pick how an alarm is dismissed, from five options that each show a name, a preview
 * action and a select action. A preview starts the matching alarm-alert activity in preview mode
 * with the snooze time this screen was launched with. Selecting an option returns that dismiss
 * method's enum ordinal under "DISMISS_MET_CODE" and closes the screen. The side-buttons and shake
 * options are gated by the purchase state from buyLibrary, which comes from HostActivity along
 * with the layout hook.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.app.HostActivity;
import com.nordevan.FinalAlarmExtreme.options.OptionCheckBox;
import com.nordevan.FinalAlarmExtreme.options.OptionPreview;

public class DismissSetDialog extends HostActivity {

	OptionCheckBox repeatWeekdays;

	/**
	 * Forwarded unchanged to every preview; onCreate replaces it with the launching intent's
	 * SNOOZE_TIME_MS extra, using 10 when that extra is absent.
	 */
	long snoozeTimeMs = 10; // default

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();

		// It is fine to read this after initUI, because the preview listeners read the field only
		// when clicked, not when they are attached.
		snoozeTimeMs = getIntent().getLongExtra(AlarmAlert.SNOOZE_TIME_MS, 10);

	}

	/**
	 * For each row, the preview click and the select click use the same DISMISS_METHODS constant,
	 * so what the user previews is what gets saved.
	 */
	public void initUI() {
		OptionPreview dismissDifBtn = (OptionPreview) findViewById(R.id.dismissDifBtn);
		dismissDifBtn.setText(getResources().getString(R.string.dif_btns));
		dismissDifBtn.setOnPreviewClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPreview(AlarmDatabase.DISMISS_METHODS.BUTTONS.ordinal());
			}
		});
		dismissDifBtn.setOnOptionClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAndExit(AlarmDatabase.DISMISS_METHODS.BUTTONS.ordinal());
			}
		});

		OptionPreview dismissStdBtn = (OptionPreview) findViewById(R.id.dismissStdBtn);
		dismissStdBtn.setText(getResources().getString(R.string.std_btns));
		dismissStdBtn.setOnPreviewClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPreview(AlarmDatabase.DISMISS_METHODS.NORMAL.ordinal());
			}
		});
		dismissStdBtn.setOnOptionClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAndExit(AlarmDatabase.DISMISS_METHODS.NORMAL.ordinal());
			}
		});

		OptionPreview dismissClrBtn = (OptionPreview) findViewById(R.id.dismissClrBtn);
		dismissClrBtn.setText(getResources().getString(R.string.side_btns));
		dismissClrBtn.setOnPreviewClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPreview(AlarmDatabase.DISMISS_METHODS.SIDE_BTNS.ordinal());

			}
		});
		// The lock text is set only once, from the purchase state at creation, and is not
		// refreshed here after a purchase.
		if (!buyLibrary.isAppBought()) {
			dismissClrBtn.setStatusText(getResources().getString(R.string.buy_to_unlock));
		}
		dismissClrBtn.setOnOptionClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Purchase is checked again at click time, so a purchase made while the screen is
				// open unlocks the choice. Otherwise the purchase flow starts and the screen stays
				// open without a result.
				if (buyLibrary.isAppBought())
					saveAndExit(AlarmDatabase.DISMISS_METHODS.SIDE_BTNS.ordinal());
				else
					buyLibrary.buyApp(DismissSetDialog.this);
			}
		});

		OptionPreview dismissSlide = (OptionPreview) findViewById(R.id.dismissSlide);
		dismissSlide.setText(getResources().getString(R.string.slide));
		dismissSlide.setOnPreviewClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPreview(AlarmDatabase.DISMISS_METHODS.SLIDE.ordinal());
			}
		});
		dismissSlide.setOnOptionClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAndExit(AlarmDatabase.DISMISS_METHODS.SLIDE.ordinal());
			}
		});

		OptionPreview dismissShake = (OptionPreview) findViewById(R.id.dismissShake);
		dismissShake.setText(getResources().getString(R.string.shake));
		dismissShake.setOnPreviewClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPreview(AlarmDatabase.DISMISS_METHODS.SHAKE.ordinal());
			}
		});
		if (!buyLibrary.isAppBought()) {
			dismissShake.setStatusText(getResources().getString(R.string.buy_to_unlock));
		}
		dismissShake.setOnOptionClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (buyLibrary.isAppBought())
					saveAndExit(AlarmDatabase.DISMISS_METHODS.SHAKE.ordinal());
				else
					buyLibrary.buyApp(DismissSetDialog.this);
			}
		});

	}

	/**
	 * The stored code is an enum ordinal, so reordering DISMISS_METHODS changes what every saved
	 * code means. When this activity is embedded in a parent activity, the result goes to the
	 * parent, because that is the one whose result the caller receives.
	 */
	public void saveAndExit(int pos) {
		Intent data = new Intent();
		data.putExtra("DISMISS_MET_CODE", pos);

		if (getParent() == null) {
			setResult(Activity.RESULT_OK, data);
		} else {
			getParent().setResult(Activity.RESULT_OK, data);
		}

		finish();
	}

	public void showPreview(int dismissMet) {

		// Any code that matches no branch below falls back to the standard alert screen.
		Class c = AlarmAlertStd.class;
		if (dismissMet == AlarmDatabase.DISMISS_METHODS.NORMAL.ordinal()) {
			c = AlarmAlertStd.class;
		} else if (dismissMet == AlarmDatabase.DISMISS_METHODS.BUTTONS.ordinal()) {
			c = AlarmAlertBtn.class;
		} else if (dismissMet == AlarmDatabase.DISMISS_METHODS.SIDE_BTNS.ordinal()) {
			c = AlarmAlertSideBtns.class;
		} else if (dismissMet == AlarmDatabase.DISMISS_METHODS.SLIDE.ordinal()) {
			c = AlarmAlertSlide.class;
		} else if (dismissMet == AlarmDatabase.DISMISS_METHODS.SHAKE.ordinal()) {
			c = AlarmAlertShake.class;
		}

		final Intent alarmAlert = new Intent(getApplicationContext(), c);
		alarmAlert.putExtra(AlarmAlert.IS_PREVIEW, true);
		alarmAlert.putExtra(AlarmAlert.SNOOZE_TIME_MS, snoozeTimeMs);
		// NO_USER_ACTION keeps this screen's onUserLeaveHint from firing when the preview covers
		// it. NEW_TASK is set on an intent built from the application context.
		alarmAlert.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(alarmAlert);
	}

	@Override
	protected int getContentAreaLayoutId() {
		return R.layout.activity_dismiss_met;
	}

}
