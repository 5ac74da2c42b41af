/*
 * Checks the static clock helpers, the toast cooldown and PrefsSwitch against the Robolectric
 * application, asserting exact arrays and strings. Clock arrays hold hour and minute, plus a
 * period number in the 12-hour direction; durations split into days, hours, minutes and seconds.
 */
package com.nordevan.FinalAlarmExtreme.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void clockConvertsBetween12And24Hours() {
		// 12 AM maps to hour 0 and 12 PM to hour 12, the two cases where adding 12 for PM does not
		// apply.
		assertArrayEquals(new int[]{0, 5}, ClockUtil.clc12hTo24h(12, 5, ClockUtil.PERIOD.AM.ordinal()));
		assertArrayEquals(new int[]{12, 5}, ClockUtil.clc12hTo24h(12, 5, ClockUtil.PERIOD.PM.ordinal()));
		assertArrayEquals(new int[]{13, 30}, ClockUtil.clc12hTo24h(1, 30, ClockUtil.PERIOD.PM.ordinal()));
		// The third element is the period number: 1 for 13:30 here and 0 for 00:05 below.
		assertArrayEquals(new int[]{1, 30, 1}, ClockUtil.clc24hTo12h(13, 30));
		assertArrayEquals(new int[]{12, 5, 0}, ClockUtil.clc24hTo12h(0, 5));
		// Hour 13 in 12-hour form, period index 2 and hour 25 are each expected to throw.
		assertThrows(NumberFormatException.class, () -> ClockUtil.clc12hTo24h(13, 0, 0));
		assertThrows(NumberFormatException.class, () -> ClockUtil.clc12hTo24h(1, 0, 2));
		assertThrows(NumberFormatException.class, () -> ClockUtil.clc24hTo12h(25, 0));
		// A device locale with other day-period markers converts the same.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		try {
			assertArrayEquals(new int[]{13, 30}, ClockUtil.clc12hTo24h(1, 30, ClockUtil.PERIOD.PM.ordinal()));
			assertArrayEquals(new int[]{1, 30, 1}, ClockUtil.clc24hTo12h(13, 30));
		} finally {
			// The default locale is JVM-wide, so it is restored even when an assertion fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void clockSplitsAndWritesDurations() {
		// 90061500 ms is 86400000 + 3600000 + 60000 + 1000 + 500, and the half second is expected
		// to round up to 2 s. Negative input gives all zeros.
		assertArrayEquals(new int[]{1, 1, 1, 2}, ClockUtil.msToTime(90061500));
		assertArrayEquals(new int[]{0, 0, 0, 0}, ClockUtil.msToTime(-5));
		assertEquals(3723000, ClockUtil.timeToMs(1, 2, 3));
		// Negative hours and minutes add nothing, so only the 3 s counts.
		assertEquals(3000, ClockUtil.timeToMs(-1, -2, 3));
		assertEquals("1 day 1h 1min 2s", ClockUtil.msToTimeTxt(90062000, app));
		// Zero parts, here hours and seconds, are left out of the text, and 0 ms gives an empty
		// string.
		assertEquals("3 days 5min", ClockUtil.msToTimeTxt(3 * 86400000L + 300000, app));
		assertEquals("", ClockUtil.msToTimeTxt(0, app));
	}

	@Test
	public void clockModeFormatsEachHalfOfTheDay() {
		assertEquals("07,05,", ClockUtil.setClockMode(true, 7, 5));
		// Hour 24 wraps to 00; in 12-hour mode hour 0 shows as 12 AM and hour 12 as 12 PM.
		assertEquals("00,00,", ClockUtil.setClockMode(true, 24, 0));
		assertEquals("12,05,AM", ClockUtil.setClockMode(false, 0, 5));
		assertEquals("12,00,PM", ClockUtil.setClockMode(false, 12, 0));
		assertEquals("11,59,PM", ClockUtil.setClockMode(false, 23, 59));
		assertEquals("07", ClockUtil.addLeadZero(7));
		assertEquals("12", ClockUtil.addLeadZero(12));
	}

	@Test
	public void toastWithinTheCooldownIsDropped() throws Exception {
		HardwareUtil.emptySpace = HardwareUtil.EmptySpace.EMPTY;
		HardwareUtil.showToastIfCan(app, "first");
		HardwareUtil.showToastIfCan(app, "second");
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("first", ShadowToast.getTextOfLatestToast());
		// Waiting 1.7 s outlasts the cooldown, so the third toast shows.
		Thread.sleep(1700);
		HardwareUtil.showToastIfCan(app, "third");
		assertEquals("third", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void prefsReadOrStoreKeepsTheFirstValue() {
		PrefsSwitch prefs = new PrefsSwitch(app);
		// The first call stores 5; later calls return the stored value and ignore their own
		// default, and a new PrefsSwitch reads the same value.
		assertEquals(5, prefs.getOrSetInt("count", 5));
		assertEquals(5, prefs.getOrSetInt("count", 9));
		assertEquals(5, new PrefsSwitch(app).getInt("count", 0));
		assertEquals("a", prefs.getOrSetString("name", "a"));
		assertEquals("a", prefs.getOrSetString("name", "b"));
		assertEquals(7L, prefs.getLong("missing", 7L));
		prefs.remove("count");
		assertEquals(0, prefs.getInt("count", 0));
	}
}
