package com.nordevan.FinalAlarmExtreme.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.BuyLibrary.DialogBuy;
import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.alarmclock.Alarm;
import com.nordevan.FinalAlarmExtreme.alarmclock.Alarms;
import com.nordevan.FinalAlarmExtreme.alarmclock.SetAlarm;
import com.nordevan.FinalAlarmExtreme.alarmclock.SettingsActivity;
import com.nordevan.FinalAlarmExtreme.util.ShareHelper;

/**
 * The app's start: lists the alarms, each with a box that switches it on or off. While the app is
 * not bought and its trial has expired, it opens the buy dialog.
 */
public class AnalyzeActivity extends HostActivity {

	private static final int MENU_ADD = 1;
	private static final int MENU_SETTINGS = 2;

	@Override
	protected int getContentAreaLayoutId() {
		return R.layout.activity_analyze;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!buyLibrary.isAppBought() && buyLibrary.didTrialExpire()) {
			startActivity(new Intent(this, DialogBuy.class));
		}
		ShareHelper.startShareActv(true, this);

		ListView list = (ListView) findViewById(R.id.alarmList);
		list.setEmptyView(findViewById(android.R.id.empty));
		// Auto-requery follows the provider's changes.
		list.setAdapter(new CursorAdapter(this, Alarms.getAlarmsCursor(getContentResolver()), true) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.alarm_row, parent, false);
			}

			@Override
			public void bindView(View view, final Context context, Cursor cursor) {
				final Alarm alarm = new Alarm(cursor);
				((TextView) view.findViewById(R.id.alarmTime)).setText(alarm.getTimeText(context));
				((TextView) view.findViewById(R.id.alarmLabel)).setText(alarm.getLabelOrDefault(context));
				((TextView) view.findViewById(R.id.alarmDays)).setText(alarm.daysOfWeek.toString(context));
				CheckBox enabled = (CheckBox) view.findViewById(R.id.alarmEnabled);
				enabled.setOnCheckedChangeListener(null);
				enabled.setChecked(alarm.enabled);
				enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Alarms.enableAlarm(context, alarm.id, isChecked);
					}
				});
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(AnalyzeActivity.this, SetAlarm.class).putExtra("alarm_id", (int) id));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD, 0, R.string.add_alarm).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_SETTINGS, 0, R.string.settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ADD:
				startActivity(new Intent(this, SetAlarm.class));
				return true;
			case MENU_SETTINGS:
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
