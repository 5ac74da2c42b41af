/*
 * Holds trial counters and the expiry time in epoch seconds, persisted through PrefsSwitch. The
 * context-only constructor fills all three fields via load(), whose getters seed the store with
 * defaults on first read; the full constructor sets them without touching storage. save() writes
 * the current fields back, and a separate flag records whether the data came from the server.
 */
package com.nordevan.BuyLibrary;

import android.content.Context;

import java.util.Date;

class TrialStatus {


	private final String KEY_DEFAULT_EXPIRES_SEC 		= "KEY_DEFAULT_EXPIRES_SEC";
	private final String KEY_EXTENDED_NMB_OF_TIMES	= "KEY_EXTENDED_NMB_OF_TIMES";
	private final String KEY_MAX_EXTENDS 					= "KEY_MAX_EXTENDS";
	private final String KEY_WAS_LOADED 					= "KEY_WAS_LOADED";
	private Context ctx = null;
	public int extendedNmbOfTimes = 0;
	public int maxExtends = 10;
	/**
	 * -1 until a constructor assigns it; both constructors overwrite all three field defaults.
	 */
	public long expiresSec = -1;

	public TrialStatus(int extendedNmbOfTimes, int maxExtends, long expiresSec,
			Context ctx) {
		super();
		this.ctx = ctx;
		this.extendedNmbOfTimes = extendedNmbOfTimes;
		this.maxExtends = maxExtends;
		this.expiresSec = expiresSec;
	}

	public TrialStatus(Context ctx) {
		super();
		this.ctx = ctx;
		load();
	}
	public void load() {
		extendedNmbOfTimes = getExtendedNmbOfTimes();
		maxExtends = getMaxExtends();
		expiresSec = getExpiresSec();
	}

	public void save() {
		PrefsSwitch prefs = new PrefsSwitch(ctx);
		prefs.setInt(KEY_MAX_EXTENDS, maxExtends);
		prefs.setInt(KEY_EXTENDED_NMB_OF_TIMES, extendedNmbOfTimes);
		prefs.setLong(KEY_DEFAULT_EXPIRES_SEC, expiresSec);
	}

	public void setDataFetchedOnline(boolean dataFetchedOnline) {
		PrefsSwitch prefs = new PrefsSwitch(ctx);
		prefs.setBoolean(KEY_WAS_LOADED, dataFetchedOnline);
	}

	public boolean getDataFetchedOnline() {
		PrefsSwitch prefs = new PrefsSwitch(ctx);
		boolean returncode = prefs.getBoolean(KEY_WAS_LOADED, false);
		return returncode;
	}

	public int getExtendedNmbOfTimes() {
		int defautlExtendedNmbOfTimes = 0;
		int returncode = defautlExtendedNmbOfTimes;
		PrefsSwitch prefs = new PrefsSwitch(ctx);
		// The first read stores 0 and returns it; later reads return the stored count.
		if(!prefs.contains(KEY_EXTENDED_NMB_OF_TIMES)) {
			prefs.setInt(KEY_EXTENDED_NMB_OF_TIMES, defautlExtendedNmbOfTimes);
		}
		else {
			returncode = prefs.getInt(KEY_EXTENDED_NMB_OF_TIMES, defautlExtendedNmbOfTimes);
		}	
		return returncode;
	}

	public int getMaxExtends() {
		int defautlMaxExtends = 10;
		int returncode = defautlMaxExtends;
		PrefsSwitch prefs = new PrefsSwitch(ctx);
		if(!prefs.contains(KEY_MAX_EXTENDS)) {
			prefs.setInt(KEY_MAX_EXTENDS, defautlMaxExtends);
		}
		else {
			returncode = prefs.getInt(KEY_MAX_EXTENDS, defautlMaxExtends);
		}	
		return returncode;
	}

	public long getExpiresSec() {
		long expiresSec = -1;
		PrefsSwitch prefs = new PrefsSwitch(ctx);
		int defautlTrialDays = 10;
		// Trial length comes from KEY_TRIAL_DAYS, 10 days if absent.
		int trialDays = prefs.getInt("KEY_TRIAL_DAYS", defautlTrialDays);
		Date d = new Date();
		// E.g. 10 trial days add 864,000 seconds to the current epoch seconds.
		expiresSec = (d.getTime() / 1000) + trialDays * 24 * 60 * 60;

		// The expiry is computed on every call but stored only the first time, so the trial window
		// is fixed from first use; later calls return the stored value.
		if(!prefs.contains(KEY_DEFAULT_EXPIRES_SEC)) {
			prefs.setLong(KEY_DEFAULT_EXPIRES_SEC, expiresSec);
		}
		else {
			expiresSec = prefs.getLong(KEY_DEFAULT_EXPIRES_SEC, expiresSec);
		}
		return expiresSec;
	}

}
