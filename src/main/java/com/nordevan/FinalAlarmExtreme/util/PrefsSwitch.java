/*
 * Wraps the private preferences file "prefs" with one editor that is created in the constructor
 * and shared by every write. Each setter puts a value and commits it at once, returning false only
 * when a NullPointerException is caught, not when the commit itself reports failure. Getters
 * return the stored value only when the key exists, and otherwise the caller's default. The
 * getOrSet variants also store the default when the key is absent, so the first default a caller
 * passes becomes the stored value for later reads.
 */
package com.nordevan.FinalAlarmExtreme.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrefsSwitch {

	/**
	 * Shared by all readers; the contains checks that guard the reads run outside their try
	 * blocks.
	 */
	SharedPreferences prefs = null;
	/**
	 * One editor reused across calls, so each commit also writes anything else still pending on
	 * it.
	 */
	SharedPreferences.Editor edit = null;
	
	/**
	 * Preferences class manager.
	 * 
	 * @param ctx - context
	 */
	public PrefsSwitch(Context ctx){
		// Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
		prefs = ctx.getSharedPreferences("prefs", 0);
		edit = prefs.edit();
	}
	
	/**
	 * Removes preference if contains 
	 * 
	 * @param key - preference key
	 */
	public void remove(String key){
		try{
			// Skips the edit and disk write when the key is already absent.
			if(prefs.contains(key)){
				edit.remove(key);
				edit.commit();
			}
		} catch (NullPointerException npe){
			Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
		}
			
	}
	
	/**
	 * @param key
	 * @param value
	 * @return false - on error
	 */
	public boolean setBoolean(String key, boolean value){
		try{
			edit.putBoolean(key, value);
			// commit writes synchronously on the calling thread; its boolean result is discarded.
			edit.commit();
			return true;
		} catch (NullPointerException npe){
			Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			return false;
		}
	}
	
	public boolean getBoolean(String key, boolean defaultValue ){
	
		// The contains check makes the default win even if a stored value could be read, keeping
		// behaviour the same as the getOrSet methods.
		if(prefs.contains(key)){
			try{
				return prefs.getBoolean(key, defaultValue);
			}catch (NullPointerException npe){
				Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			}
		}
		return defaultValue;
	}
	
	public boolean contains(String key){
		try{
			return (prefs.contains(key));
		} catch (NullPointerException npe){
			Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			return false;
		}
	}
	
	public boolean getOrSetBoolean(String key, boolean defaultValue){
		if(prefs.contains(key)){
			try{
				return prefs.getBoolean(key, defaultValue);
			}catch (NullPointerException npe){
				Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			}
		} else {
			// For example, getOrSetBoolean("k", true) with no "k" stores true and returns it; a
			// later call with false returns the stored true.
			setBoolean(key,defaultValue);
		}
		return defaultValue;
	}	
	
	/**
	 * @param key
	 * @param value
	 * @return false - on error
	 */
	public boolean setInt(String key, int value){
		try{
			edit.putInt(key, value);
			edit.commit();
			return true;
		} catch (NullPointerException npe){
			Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			return false;
		}
	}	

	public int getInt(String key, int defaultValue){
		
		if(prefs.contains(key)){
			try{
				return prefs.getInt(key,defaultValue);
			}catch (NullPointerException npe){
				Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			}	
		}
		return defaultValue;
	}

	public int getOrSetInt(String key, int defaultValue){
		if(prefs.contains(key)){
			try{
				return prefs.getInt(key, defaultValue);
			}catch (NullPointerException npe){
				Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			}
		} else {
			// For example, getOrSetInt("n", 5) on a missing key stores 5; a later getOrSetInt("n",
			// 7) returns 5.
			setInt(key, defaultValue);
		}
		return defaultValue;
	}

	public boolean setString(String key, String value){
		try{
			edit.putString(key, value);
			edit.commit();
			return true;
		} catch (NullPointerException npe){
			Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			return false;
		}
	}

	public String getString(String key, String defaultValue){
		
		if(prefs.contains(key)){
			try{
				return prefs.getString(key,defaultValue);
			}catch (NullPointerException npe){
				Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			}
		}
		return defaultValue;

	}

	public String getOrSetString(String key, String defaultValue){
		if(prefs.contains(key)){
			try{
				return (prefs.getString(key, defaultValue));
			}catch (NullPointerException npe){
				Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			}
		} else{
			setString(key, defaultValue);
		}
		return defaultValue;
	}
		
	public boolean setLong(String key, long value){
		try{
			edit.putLong(key, value);
			edit.commit();
			return true;
		}catch (NullPointerException npe){
			Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			return false;
		}
	}

	public long getLong(String key, Long defaultValue){
		
		// defaultValue must not be null, because it is unboxed here before the lookup.
		long ret = defaultValue;
		if(prefs.contains(key)){
			try{
				ret = prefs.getLong(key,defaultValue);
			}catch (NullPointerException npe){
				Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			}
		}
		return ret;
	}

	public long getOrSetLong(String key, long defaultValue){
		if(prefs.contains(key)){
			try{
				return prefs.getLong(key, defaultValue);
			}catch (NullPointerException npe){
				Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			}
		} else {
			setLong(key, defaultValue);
		}
		return defaultValue;
	}

	public boolean setFloat(String key, float value){
		try{
			edit.putFloat(key, value);
			edit.commit();
			return true;
		} catch (NullPointerException npe){
			Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			return false;
		}
	}

	public float getFloat(String key, float defaultValue){
		
		if(prefs.contains(key)){
			try{
				return prefs.getFloat(key, defaultValue);
			}catch (NullPointerException npe){
				Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			}
		}
		return defaultValue;
	}

	public float getOrSetFloat(String key, float defaultValue){
		if(prefs.contains(key)){
			try{
				return prefs.getFloat(key,defaultValue);
			}catch (NullPointerException npe){
				Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
			}
		} else{
			// The setter's result is ignored, so the default is returned even if the write fails.
			setFloat(key,defaultValue);
		}
		return defaultValue;
	}
	
	/**
	 * The listener fires on changes made through any editor of this same preferences file,
	 * including this class's setters.
	 */
	public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
		try{
			prefs.registerOnSharedPreferenceChangeListener(listener);
		}catch (NullPointerException npe){
			Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
		}
	}
	
	/**
	 * Must receive the same listener instance that was registered, or nothing is removed.
	 */
	public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
		try{
			prefs.unregisterOnSharedPreferenceChangeListener(listener);
		}catch (NullPointerException npe){
			Log.e("Final Alarm Xtreme", "NullPointerException in prefs");
		}
	}
}
