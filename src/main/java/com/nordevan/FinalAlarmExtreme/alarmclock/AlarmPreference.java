/*
 * Holds the chosen alarm sound URI in mAlert. The ringtone picker fills it through onSaveRingtone
 * and reads it back through onRestoreRingtone to preselect an entry. setAlert also refreshes the
 * summary: it looks up the sound's title off the main thread and applies it on the main thread.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import com.nordevan.FinalAlarmExtreme.R;

/**
 * Derives from RingtonePreference to store the chosen alert and display its
 * title as the summary.
 */
public class AlarmPreference extends RingtonePreference
{

    /**
     * Null means no sound is chosen, and setAlert then shows the silent-alarm summary.
     */
    private Uri mAlert;

    public AlarmPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Uri getAlert()
    {
        return mAlert;
    }

    @Override
    protected void onSaveRingtone(Uri ringtoneUri)
    {
        setAlert(ringtoneUri);
    }

    @Override
    protected Uri onRestoreRingtone()
    {
        // If the stored URI is the system's generic default, the picker gets the concrete default
        // alarm sound instead, so that sound is the one highlighted.
        return RingtoneManager.isDefault(mAlert) ? RingtoneManager
                .getActualDefaultRingtoneUri(getContext(),
                        RingtoneManager.TYPE_ALARM) : mAlert;
    }

    public void setAlert(Uri alert)
    {
        mAlert = alert;

        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                // A null URI and a URI that RingtoneManager cannot resolve both return null, which
                // onPostExecute turns into the silent summary.
                if (alert != null)
                {
                    Ringtone r = RingtoneManager.getRingtone(getContext(),
                            alert);
                    if (r != null)
                    {
                        return r.getTitle(getContext());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result)
            {
                // Runs on the UI thread, because setSummary updates the preference's view.
                if (result != null)
                {
                    setSummary(result);
                }
                else
                {
                    setSummary(R.string.silent_alarm_summary);
                }
                super.onPostExecute(result);
            }
        }.execute();

    }
}
