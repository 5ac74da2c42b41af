package com.nordevan.FinalAlarmExtreme.app;

import android.os.Build;

/**
 * App-wide constants and platform checks.
 */
public class Consts {

	public static boolean isApiOrHigher(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
