package com.nordevan.FinalAlarmExtreme.util;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Wake locks kept by name, so that one component can release the lock another acquired.
 */
public class WakeLockManager {

	/**
	 * Only used inside the synchronized static methods, so the class lock guards it.
	 */
	private static final Map<String, PowerManager.WakeLock> locks = new HashMap<String, PowerManager.WakeLock>();

	/** Acquires a wake lock under the name, replacing one already held under it. */
	public static synchronized void acquire(Context ctx, String name, int flags) {
		// Releasing first keeps one lock per name. A lock replaced without a release would stay
		// held with no way to reach it.
		release(name);
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = pm.newWakeLock(flags, name);
		lock.acquire();
		locks.put(name, lock);
	}

	public static synchronized void release(String name) {
		PowerManager.WakeLock lock = locks.remove(name);
		// Releasing a lock that is no longer held would throw, hence the isHeld check.
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}
}
