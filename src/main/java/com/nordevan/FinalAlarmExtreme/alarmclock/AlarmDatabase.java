/*
 * Holds lookup tables for alarm alerts: vibration pattern arrays, their display names, and
 * localized names for the dismiss methods, all keyed by the ordinal of a VIB or DISMISS_METHODS
 * constant. The constructor fills every table and reads the dismiss names from the given context's
 * resources. The last vibration entry is built by genRandomVib at that time. getDismissClass maps
 * a dismiss-method code, using the same ordinal numbering, to the alert activity class to launch.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.content.Context;

import com.nordevan.FinalAlarmExtreme.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AlarmDatabase {

	/**
	 * The constructor puts one array for each VIB ordinal, 0 through 12, and every array begins
	 * with 0.
	 */
	public final Map<Integer, long []> VIB_PATTERN;
	public final Map<Integer, String> VIB_NAMES;
	public final Map<Integer, String> DISMISS_NAMES;

	public static final String SET_ALARM_TIME = "set_alarm_time";
	public static final String UPDATE_ALARM_TIME = "update_alarm_time";
	public static final String KEY_FINAL_COUNTDOWN = "final_countdown_time";
	
	/**
	 * Codes come from ordinal(), so reordering or inserting constants changes which pattern and
	 * name a stored code points to; V13 is 12.
	 */
	public static enum VIB { V1, V2, V3, V4, V5, V6, V7, V8, V9, V10, V11, V12, V13};
	
	/**
	 * Ordinals are BUTTONS 0, NORMAL 1, SIDE_BTNS 2, SLIDE 3, SHAKE 4; these are the DISMISS_NAMES
	 * keys and the codes getDismissClass compares against.
	 */
	public static enum DISMISS_METHODS {BUTTONS, NORMAL, SIDE_BTNS, SLIDE, SHAKE };

	public AlarmDatabase(Context context) {
		VIB_PATTERN = new HashMap<Integer, long[]>();
		VIB_NAMES = new HashMap<Integer, String>();
		DISMISS_NAMES = new HashMap<Integer, String>();
		
		VIB_PATTERN.put(VIB.V1.ordinal(), new long[]{0, 500, 500, 500, 500, 500, 500});
		VIB_PATTERN.put(VIB.V2.ordinal(), new long[]{0, 900, 600, 900, 600, 900, 600});
		VIB_PATTERN.put(VIB.V3.ordinal(), new long[]{0, 250, 250, 250, 250, 250, 550, 550, 550, 250, 250, 250, 250, 250, 550, 550, 250});
		VIB_PATTERN.put(VIB.V4.ordinal(), new long[]{0, 600, 400, 200, 400, 600, 400, 200, 400});
		VIB_PATTERN.put(VIB.V5.ordinal(), new long[]{0, 100, 200, 200, 200, 300, 200, 400, 200, 600, 200, 1000,
																	200, 600, 200, 400, 200, 300, 200});

		VIB_PATTERN.put(VIB.V6.ordinal(), new long[]{0, 289, 519, 380, 475, 199, 218, 194, 245, 193, 509, 215,
																	165, 242, 131, 224, 188, 188, 534, 234, 196, 188});

		VIB_PATTERN.put(VIB.V7.ordinal(), new long[]{0, 160, 490, 160, 490, 160, 490, 160, 490, 160, 490});
		
		VIB_PATTERN.put(VIB.V8.ordinal(), new long[]{0, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70});
		VIB_PATTERN.put(VIB.V9.ordinal(), new long[]{0, 350, 290, 70, 70, 70, 70, 70, 350, 350, 290, 70, 70, 70, 70, 70, 350});
		VIB_PATTERN.put(VIB.V10.ordinal(), new long[]{0, 100, 100, 100, 100, 100, 500, 500, 500, 500,
																		 500, 500, 500, 100, 100, 100, 100, 100, 100});

		VIB_PATTERN.put(VIB.V11.ordinal(), new long[]{0, 100, 200, 200, 200, 300, 200, 400, 200, 600, 200, 1000,
																	200, 100, 200, 200, 200, 300, 200, 400,
																	200, 600, 200, 1000, 200});

		VIB_PATTERN.put(VIB.V12.ordinal(), new long[]{0, 251, 158, 305, 364, 171, 206, 182, 167, 274, 197, 328, 384,
		                                              222, 170, 167, 156, 198, 256, 356, 342, 150, 183, 161, 133,
		                                              291, 199, 349, 396, 360, 127, 319});
		
		// Generated once per instance, so the random pattern stays fixed while this object lives
		// and differs when a new one is built.
		VIB_PATTERN.put(VIB.V13.ordinal(), genRandomVib());
		
		VIB_NAMES.put(VIB.V1.ordinal(), "01 - Standard");
		VIB_NAMES.put(VIB.V2.ordinal(), "02 - Long");
		VIB_NAMES.put(VIB.V3.ordinal(), "03 - Three dots");
		VIB_NAMES.put(VIB.V4.ordinal(), "04 - Dot, dash");
		VIB_NAMES.put(VIB.V5.ordinal(), "05 - Wave");
		VIB_NAMES.put(VIB.V6.ordinal(), "06 - Rhythm");
		VIB_NAMES.put(VIB.V7.ordinal(), "07 - Frequent");
		VIB_NAMES.put(VIB.V8.ordinal(), "08 - Pulse");
		VIB_NAMES.put(VIB.V9.ordinal(), "09 - Wake up");
		VIB_NAMES.put(VIB.V10.ordinal(), "10 - SOS");
		VIB_NAMES.put(VIB.V11.ordinal(), "11 - Slope");
		VIB_NAMES.put(VIB.V12.ordinal(), "12 - Melody");
		VIB_NAMES.put(VIB.V13.ordinal(), "13 - Random");
		
		//Dismiss method names.
		DISMISS_NAMES.put(DISMISS_METHODS.BUTTONS.ordinal(), context.getResources().getString(R.string.dif_btns));
		DISMISS_NAMES.put(DISMISS_METHODS.NORMAL.ordinal(), context.getResources().getString(R.string.std_btns));
		DISMISS_NAMES.put(DISMISS_METHODS.SIDE_BTNS.ordinal(), context.getResources().getString(R.string.side_btns));
		DISMISS_NAMES.put(DISMISS_METHODS.SHAKE.ordinal(), context.getResources().getString(R.string.shake));
		DISMISS_NAMES.put(DISMISS_METHODS.SLIDE.ordinal(), context.getResources().getString(R.string.slide));
	}

	/**
	 * Random numbers of the vibration pattern.
	 * @return Array of pattern for a random vibration.
	 */
	public static long[] genRandomVib() {
		// Eleven entries: a leading 0 followed by ten random values.
		long[] vibPattern = new long[11];
		int min = 40;
		// max is 460, so nextInt(max) yields 0 to 459 and adding min gives 40 to 499; a draw of 0
		// becomes 40 and a draw of 459 becomes 499.
		int max = 500 - min;  //[min to 500)
		long rndInt;

		Random rnd = new Random();
		vibPattern[0] = 0;
		for (int i = 1; i < vibPattern.length; i++) {
			rndInt = rnd.nextInt(max) + min;
			vibPattern[i] = rndInt;
		}

		return vibPattern;
	}

	/**
	 * Get the class of the alarm alert activity based on the dismiss method.
	 * @param dismiss_met		Dismiss method code.
	 * @return							Class of the alert activity.
	 */
	public static Class getDismissClass(int dismiss_met) {
		// Starting with AlarmAlertStd means a code matching no constant, such as -1 or 7, still
		// gets an activity; code 0 is BUTTONS and returns AlarmAlertBtn.
		Class c = AlarmAlertStd.class;

		if (dismiss_met == DISMISS_METHODS.NORMAL.ordinal())
			c = AlarmAlertStd.class;

		else if (dismiss_met == DISMISS_METHODS.BUTTONS.ordinal()) 
			c = AlarmAlertBtn.class;

		else if (dismiss_met == DISMISS_METHODS.SIDE_BTNS.ordinal())
			c = AlarmAlertSideBtns.class;
		
		else if (dismiss_met == DISMISS_METHODS.SLIDE.ordinal())
			c = AlarmAlertSlide.class;
		
		else if(dismiss_met == DISMISS_METHODS.SHAKE.ordinal())
			c = AlarmAlertShake.class;
	
		return c;
	}
}
