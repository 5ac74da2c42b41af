/*
 * Hosts the app's settings as a header list plus three preference fragments for alarms, sensors
 * and sleep. When headers are built and when the content layout is requested, it reads a
 * running-service flag from a private preferences file and shows a warning toast if the flag is
 * set. Every activity launch and finish passes through overrides that add slide transitions. The
 * alarms fragment stores its silent-mode checkbox as one bit of a system setting instead of in app
 * preferences. The activity and the sensors fragment each open the calibration wizard from the
 * calibration preference.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.app.wizard.CalibrationWizardActivity;
import com.nordevan.FinalAlarmExtreme.preference.HostPreferenceActivity;

import java.util.List;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class SettingsActivity extends HostPreferenceActivity
{
	/**
	 * Name of a preferences file; it is not final, so other code can reassign it.
	 */
	public static String PREFERENCES = "com.nordevan.FinalAlarmExtreme_preferences";
	public static final String IS_CALIBRATED = "isCalibrated";
	public static final String KEY_NOTIFICATION_NEXT_ALARM = "notif_on_enabled";
	public static final String KEY_VOLUME_BEHAVIOR = "volume_button_setting";
	public static final String PREFERENCES_ENVIRONMENT = "prefsVersion";
	public static final String FIRST_RUN = "firstRun";
	public static enum firstRun {FIRST_RUN, UPDATED, NORMAL};
	// Default for RotateListener filtering
	public static float DEFAULT_ALARM_SENSITIVITY = 0.33f;
	// Default for MotionListener filtering
	public static float DEFAULT_MIN_SENSITIVITY = 0.0f;
	/**
	 * Together with the two defaults above, sensitivity values sit on a 0.0 to 1.0 scale.
	 */
	public static float MAX_ALARM_SENSITIVITY = 1.0f;
	
	/**
	 * MODE_RINGER_STREAMS_AFFECTED is a bitmask with one bit per stream type; since STREAM_ALARM
	 * is 4, this mask is 16.
	 */
	private static final int ALARM_STREAM_TYPE_BIT =
	        1 << AudioManager.STREAM_ALARM;
	
	/**
	 * Key of the checkbox that is kept in sync with the alarm bit of the system ringer setting.
	 */
	private static final String KEY_ALARM_IN_SILENT_MODE =
        "alarm_in_silent_mode";
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target)
	{
		super.onBuildHeaders(target);
		boolean isRunning;
		// Mode 0 opens the file privately, and a missing key reads as false, so no toast appears.
		SharedPreferences alarmServicePrefs = getSharedPreferences("serviceIsRunning", 0);
		isRunning = alarmServicePrefs.getBoolean("serviceIsRunning", false);
		if(isRunning)
		{
			Toast.makeText(this, R.string.changes_made_to_these_settings, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected int getContentAreaLayoutId()
	{
		boolean isRunning;
		SharedPreferences alarmServicePrefs = getSharedPreferences("serviceIsRunning", 0);
		isRunning = alarmServicePrefs.getBoolean("serviceIsRunning", false);
		if(isRunning)
		{
			Toast.makeText(this, R.string.changes_made_to_these_settings, Toast.LENGTH_LONG).show();
		}
		// This override returns an XML preference resource, not a layout.
		return R.xml.settings;
	}

	@Override
	protected int getHeadersResourceId()
	{
		return R.xml.settings_headers;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			// If no attached preference has this key, findPreference returns null and the
			// NullPointerException below is logged, leaving the calibration entry without a click
			// handler.
			Preference myPref = findPreference(getResources().getText(R.string.pref_calibration));
			myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			    public boolean onPreferenceClick(Preference preference) {

			        // This calls the activity's own startActivity override, so the slide-in
			        // animation is applied.
			        startActivity(new Intent(getApplicationContext(), CalibrationWizardActivity.class));
			        
			        // Returning true marks the click as consumed.
			        return true;
			    }
			});
		}
		catch (NullPointerException e)
		{
			Log.e("Mp3RingtoneFactory", "Error!");
    		e.printStackTrace();
		}
		catch (Exception e)
		{
			Log.e("Mp3RingtoneFactory", "Error!");
    		e.printStackTrace();
		}
	}
	

	/**
	 * Each launch override calls overridePendingTransition after super, because a transition only
	 * applies when it is set right after the activity is started or finished.
	 */
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		setAnimationStart();
	}

	@Override
	public void startActivity(Intent intent, Bundle options)
	{
		super.startActivity(intent, options);
		setAnimationStart();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
		setAnimationStart();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options)
	{
		super.startActivityForResult(intent, requestCode, options);
		setAnimationStart();
	}

	@Override
	public void finish()
	{
		super.finish();
		setAnimationFinish();
	}

 	/**
 	 * Slide-right animations are used on every launch; setAnimationFinish uses the slide-left pair
 	 * when the screen closes.
 	 */
 	protected void setAnimationStart() {
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	protected void setAnimationFinish() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@SuppressWarnings("deprecation")
	public static class AlarmsPreferenceFragment
    extends PreferenceFragment
    implements Preference.OnPreferenceChangeListener
	{
		
		@Override
        public void onCreate(Bundle savedInstanceState)
		{
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.settings_fragment_alarms);
        
            // Runs after addPreferencesFromResource, because refresh looks up preferences that the
            // XML creates.
            refresh(getActivity());
		}
		
		private void refresh(Context context)
		{
			 CheckBoxPreference alarmInSilentModePref =
		                (CheckBoxPreference)findPreference(KEY_ALARM_IN_SILENT_MODE);
			    
		        // A missing system value reads as 0, which has no alarm bit, so the checkbox shows
		        // as checked.
		        int ringerModeStreamTypes = Settings.System.getInt(
		                context.getContentResolver(),
		                Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);

		        // Checked means the alarm stream is not affected by ringer mode: for example, 166
		        // & 16 is 0, which gives checked, while 182 & 16 is 16, which gives unchecked.
		        alarmInSilentModePref
		                .setChecked((ringerModeStreamTypes & ALARM_STREAM_TYPE_BIT) == 0);
		        
		        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			    // The default is written only when the key is absent, so an existing user choice
			    // is never overwritten; commit writes the value before the checkbox is looked up.
			    if(!pref.contains(KEY_NOTIFICATION_NEXT_ALARM)) {
			    	pref.edit().putBoolean(KEY_NOTIFICATION_NEXT_ALARM, true).commit();
			    }
			    CheckBoxPreference notification =
		                (CheckBoxPreference)findPreference(KEY_NOTIFICATION_NEXT_ALARM);	        
		        
			    	notification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			    	  public boolean onPreferenceChange(Preference preference, Object newValue) {
			    		  // Non-Boolean values skip the notification update, but the change is
			    		  // still accepted below.
			    		  if (newValue instanceof Boolean) { 
				    		      Boolean enabled = (Boolean) newValue;
				    		      Alarms.showNotNextAlarm(enabled, getActivity().getApplicationContext());

				    		 }
				    		return true;
			    	   }
			    	});
		        
		        // The fragment itself handles volume-behavior changes through onPreferenceChange.
		        findPreference(KEY_VOLUME_BEHAVIOR).setOnPreferenceChangeListener(this);
		}
		
        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue)
        {
            // Only the volume-behavior list is registered here, so the casts to ListPreference and
            // to String match that preference.
            ListPreference listPref = (ListPreference)pref;
            int index = listPref.findIndexOfValue((String)newValue);
            // Shows the human-readable entry for the chosen value: the value at index i in
            // entryValues maps to the label at index i in entries.
            listPref.setSummary(listPref.getEntries()[index]);

            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        	final String key = preference.getKey();
            boolean handled = false;
            int ringerModeStreamTypes;
            // By the time this runs, the checkbox has already toggled, so isChecked gives the new
            // state.
            if (KEY_ALARM_IN_SILENT_MODE.equals(key)) {
                CheckBoxPreference pref = (CheckBoxPreference) preference;
                ringerModeStreamTypes = Settings.System.getInt(preferenceScreen.getContext().getContentResolver(),
                        Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);
                if (pref.isChecked()) {
                    // Clearing the bit lets alarms play in silent mode; for example, 182 & ~16
                    // gives 166, while setting it gives 166 | 16 = 182.
                    ringerModeStreamTypes &= ~ALARM_STREAM_TYPE_BIT;
                } else {
                    ringerModeStreamTypes |= ALARM_STREAM_TYPE_BIT;
                }
                // The system setting is the only store for this option; the checkbox is re-derived
                // from it each time refresh runs.
                Settings.System.putInt(
                        preferenceScreen.getContext().getContentResolver(),
                        Settings.System.MODE_RINGER_STREAMS_AFFECTED,
                        ringerModeStreamTypes);
                handled = true;
            }
            else {
                // Other keys keep the framework's default click handling.
                handled = super.onPreferenceTreeClick(preferenceScreen, preference);
            } 
            
            return handled;

        }
        
    }
	
	@SuppressWarnings("deprecation")
	public static class SensorsPreferenceFragment
    extends PreferenceFragment
	{
		@Override
        public void onCreate(Bundle savedInstanceState)
		{
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_fragment_sensors);

			// Unlike the activity, this lookup has no exception handling around it.
			Preference myPref = findPreference(getResources().getText(R.string.pref_calibration));
			myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
			    public boolean onPreferenceClick(Preference preference)
			    {
			        // Uses the fragment's host activity as the launch context.
			        startActivity(new Intent(getActivity(), CalibrationWizardActivity.class));
			        return true;
			    }
			});
		}
        
    }
	
	@SuppressWarnings("deprecation")
	public static class SleepPreferenceFragment
    extends PreferenceFragment
	{
		@Override
        public void onCreate(Bundle savedInstanceState)
		{
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_fragment_sleep);
		}    
    }
}
