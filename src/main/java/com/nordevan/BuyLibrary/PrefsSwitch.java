/*
 * Typed get, set and get-or-set access to one SecurePreferences store, opened with a fixed name
 * and key on construction. Getters check contains first and return the caller's default for a
 * missing key without reading the store. Setters return true unless the write threw
 * NullPointerException. That exception is caught throughout, logged with a numbered tag except in
 * the boolean pair, and turned into the default or false. The getOrSet variants also persist the
 * default when the key is absent, so later plain reads see it.
 */
package com.nordevan.BuyLibrary;

import android.content.Context;
import android.util.Log;

class PrefsSwitch {
	
	/**
	 * Opened in the constructor and shared by every accessor; each PrefsSwitch instance opens its
	 * own.
	 */
	private SecurePreferences prefs = null;
	private Context ctx = null;
	
	public PrefsSwitch(Context ctx) {
		super();
		this.ctx = ctx;
		// Every instance passes the same store name and key.
		prefs = new SecurePreferences(ctx, 
				"DEFAULT_PREFS", "YOUR_PREFS_SECRET_KEY", true);
	}
	
	
	
	/**
	 * Checking contains first makes removing an absent key a no-op at this level.
	 */
	public void remove(String key) {
		try {
			if(prefs.contains(key))
				prefs.remove(key);
		}
		catch (NullPointerException e) {
			Log.e("BuyLibrary", "Error in PrefsSwitch  0");
			e.printStackTrace();
		}
	}
	
	// boolean
			public boolean setBoolean(String key, boolean value) {
					boolean isSet = false;
					// Unlike the other setters, a NullPointerException here is swallowed without a
					// log; the caller only sees false.
					try {
						prefs.putBoolean(key, value);
						isSet = true;
					}
					catch (NullPointerException e) {
					}
					return isSet;
			}
			
			public boolean getBoolean(String key, boolean defaultValue) {
				boolean returncode = defaultValue;
					if(prefs.contains(key)) {
						try {
							returncode = prefs.getBoolean(key, defaultValue);
						}
						catch (NullPointerException e) {
						}
					}
					return returncode;
			}
			
			/**
			 * Unlike the other accessors, contains has no NullPointerException guard.
			 */
			public boolean contains(String key) {
				return prefs.contains(key);
			}
			
			/**
			 * On first use the default is written and returned, e.g. getOrSetBoolean(k, true) on
			 * an empty store stores true and returns true; the result of the write is not checked.
			 */
			public boolean getOrSetBoolean(String key, boolean defaultValue) {
				boolean returncode = defaultValue;
					if(prefs.contains(key)) {
						try {
							returncode = prefs.getBoolean(key, defaultValue);
						}
						catch (NullPointerException e) {
							Log.e("BuyLibrary", "Error in PrefsSwitch  1");
							e.printStackTrace();
						}
					}
					else {
						setBoolean(key, defaultValue);
					}
					return returncode;
			}
			
			// INT
			public boolean setInt(String key, int value) {
				boolean isSet = false;

					try {
						prefs.putInt(key, value);
						isSet = true;
					}
					catch (NullPointerException e) {
						Log.e("BuyLibrary", "Error in PrefsSwitch  2");
						e.printStackTrace();
					}
					return isSet;
			}
			
			/**
			 * A stored value is read with defaultValue as fallback; if the read throws
			 * NullPointerException, the default stands.
			 */
			public int getInt(String key, int defaultValue) {
					int returncode = defaultValue;
					
					if(prefs.contains(key)) {
						try {
							returncode = prefs.getInt(key, defaultValue);
						}
						catch (NullPointerException e) {
							Log.e("BuyLibrary", "Error in PrefsSwitch  3");
							e.printStackTrace();
						}
					}
					return returncode;
			}
			
			/**
			 * Same pattern as getOrSetBoolean: the returned value is defaultValue whether or not
			 * setInt succeeds.
			 */
			public int getOrSetInt(String key, int defaultValue) {
				int returncode = defaultValue;
				
				if(prefs.contains(key)) {
					try {
						returncode = prefs.getInt(key, defaultValue);
					}
					catch (NullPointerException e) {
						Log.e("BuyLibrary", "Error in PrefsSwitch  4");
						e.printStackTrace();
					}
				}
				else {
					setInt(key, defaultValue);
				}
				return returncode;
			}

			// String
			public boolean setString(String key, String value) {
				boolean isSet = false;

					try {
						prefs.putString(key, value);
						isSet = true;
					}
					catch (NullPointerException e) {
						Log.e("BuyLibrary", "Error in PrefsSwitch  6");
						e.printStackTrace();
					}
					return isSet;
			}
				
			public String getString(String key, String defaultValue) {
				String returncode = defaultValue;
				
				if(prefs.contains(key)) {
					try {
						returncode = prefs.getString(key, defaultValue);
					}
					catch (NullPointerException e) {
						Log.e("BuyLibrary", "Error in PrefsSwitch  7");
						e.printStackTrace();
					}
				}
				return returncode;
			}
			
			public String getOrSetString(String key, String defaultValue) {
					String returncode = defaultValue;
					
					if(prefs.contains(key)) {
						try {
							returncode = prefs.getString(key, defaultValue);
						}
						catch (NullPointerException e) {
							Log.e("BuyLibrary", "Error in PrefsSwitch  8");
							e.printStackTrace();
						}
					}
					else {
						setString(key, defaultValue);
					}
					return returncode;
			}

            public boolean setLong(String key, long defaultValue) {
                boolean isSet = false;

                try {
                    prefs.putLong(key, defaultValue);
                    isSet = true;
                }
                catch (NullPointerException e) {
                    Log.e("BuyLibrary", "Error in PrefsSwitch  9");
                    e.printStackTrace();
                }
                return isSet;
            }

            /**
             * defaultValue is a boxed Long and is unboxed before the try, so it must not be null.
             */
            public long getLong(String key, Long defaultValue) {
                long returncode = defaultValue;

                if(prefs.contains(key)) {
                    try {
                        returncode = prefs.getLong(key, defaultValue);
                    }
                    catch (NullPointerException e) {
                        Log.e("BuyLibrary", "Error in PrefsSwitch  10");
                        e.printStackTrace();
                    }
                }
                return returncode;
            }

            /**
             * Takes a primitive long, unlike getLong, so there is no unboxing risk; a missing key
             * is seeded with defaultValue.
             */
            public long getOrSetLong(String key, long defaultValue) {
                long returncode = defaultValue;

                if(prefs.contains(key)) {
                    try {
                        returncode = prefs.getLong(key, defaultValue);
                    }
                    catch (NullPointerException e) {
                        Log.e("BuyLibrary", "Error in PrefsSwitch  11");
                        e.printStackTrace();
                    }
                }
                else {
                    setLong(key, defaultValue);
                }
                return returncode;
            }


            /**
             * The parameter named defaultValue is the value stored, as in setLong.
             */
            public boolean setFloat(String key, float defaultValue) {
                boolean isSet = false;

                try {
                    prefs.putFloat(key, defaultValue);
                    isSet = true;
                }
                catch (NullPointerException e) {
                    Log.e("BuyLibrary", "Error in PrefsSwitch 12");
                    e.printStackTrace();
                }
                return isSet;
            }

            public float getFloat(String key, float defaultValue) {
                float returncode = defaultValue;

                if(prefs.contains(key)) {
                    try {
                        returncode = prefs.getFloat(key, defaultValue);
                    }
                    catch (NullPointerException e) {
                        Log.e("BuyLibrary", "Error in PrefsSwitch  13");
                        e.printStackTrace();
                    }
                }
                return returncode;
            }

            /**
             * A missing key is written with defaultValue and that value is returned, e.g.
             * getOrSetFloat(k, 0.5f) on an empty store returns 0.5f.
             */
            public float getOrSetFloat(String key, float defaultValue) {
                float returncode = defaultValue;

                if(prefs.contains(key)) {
                    try {
                        returncode = prefs.getFloat(key, defaultValue);
                    }
                    catch (NullPointerException e) {
                        Log.e("BuyLibrary", "Error in PrefsSwitch  14");
                        e.printStackTrace();
                    }
                }
                else {
                    setFloat(key, defaultValue);
                }
                return returncode;
            }


}
