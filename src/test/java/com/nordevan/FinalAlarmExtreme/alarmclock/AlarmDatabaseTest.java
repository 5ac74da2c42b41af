/*
 * Checks AlarmDatabase's vibration and dismiss tables and its dismiss-class lookup. Also checks
 * that DialogSort stores the chosen order under sortKey only when an order is tapped.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import static com.nordevan.FinalAlarmExtreme.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.alarmclock.selRingtone.DialogSort;
import com.nordevan.FinalAlarmExtreme.alarmclock.selRingtone.SelectRingtone;
import com.nordevan.FinalAlarmExtreme.util.PrefsSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmDatabaseTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void everyPatternStartsAtZeroAndHasAName() {
		AlarmDatabase db = new AlarmDatabase(app);
		for (AlarmDatabase.VIB vib : AlarmDatabase.VIB.values()) {
			// Each vibration pattern's first entry is 0. Each name starts with its one-based
			// number in two digits: ordinal 0 gives "01 - " and ordinal 11 gives "12 - ".
			assertEquals(0, db.VIB_PATTERN.get(vib.ordinal())[0]);
			assertTrue(db.VIB_NAMES.get(vib.ordinal()).startsWith(String.format("%02d - ", vib.ordinal() + 1)));
		}
		assertEquals(7, db.VIB_PATTERN.get(AlarmDatabase.VIB.V1.ordinal()).length);
		// The random pattern has 11 entries; the first is not checked, and every later one lies
		// from 40 up to 499.
		long[] random = AlarmDatabase.genRandomVib();
		assertEquals(11, random.length);
		for (int i = 1; i < random.length; i++) {
			assertTrue(random[i] >= 40 && random[i] < 500);
		}
		assertEquals(app.getString(R.string.shake), db.DISMISS_NAMES.get(AlarmDatabase.DISMISS_METHODS.SHAKE.ordinal()));
		assertEquals(app.getString(R.string.dif_btns), db.DISMISS_NAMES.get(AlarmDatabase.DISMISS_METHODS.BUTTONS.ordinal()));
	}

	@Test
	public void dismissClassFollowsTheMethodAndFallsBackToStandard() {
		// Each dismiss method maps to its own alert activity.
		assertEquals(AlarmAlertBtn.class, AlarmDatabase.getDismissClass(AlarmDatabase.DISMISS_METHODS.BUTTONS.ordinal()));
		assertEquals(AlarmAlertStd.class, AlarmDatabase.getDismissClass(AlarmDatabase.DISMISS_METHODS.NORMAL.ordinal()));
		assertEquals(AlarmAlertSideBtns.class, AlarmDatabase.getDismissClass(AlarmDatabase.DISMISS_METHODS.SIDE_BTNS.ordinal()));
		assertEquals(AlarmAlertSlide.class, AlarmDatabase.getDismissClass(AlarmDatabase.DISMISS_METHODS.SLIDE.ordinal()));
		assertEquals(AlarmAlertShake.class, AlarmDatabase.getDismissClass(AlarmDatabase.DISMISS_METHODS.SHAKE.ordinal()));
		// Codes outside the enum, whether below or above it, fall back to the standard alert.
		assertEquals(AlarmAlertStd.class, AlarmDatabase.getDismissClass(-1));
		assertEquals(AlarmAlertStd.class, AlarmDatabase.getDismissClass(99));
	}

	@Test
	public void sortDialogStoresTheChoiceAndCancelStoresNothing() {
		DialogSort cancelled = new DialogSort(app);
		cancelled.show();
		// Cancelling closes the dialog and must leave no sortKey at all, not even a default.
		cancelled.findViewById(R.id.imageButtonSortCancel).performClick();
		assertFalse(cancelled.isShowing());
		assertFalse(new PrefsSwitch(app).contains("sortKey"));

		DialogSort dialog = new DialogSort(app);
		dialog.show();
		tap(dialog.findViewById(R.id.sort_by_album_rev));
		assertFalse(dialog.isShowing());
		// The choice is stored as the enum constant's toString, and the tap alone closes the
		// dialog.
		assertEquals(SelectRingtone.SORT_ORD.BY_ALBUM_REV.toString(), new PrefsSwitch(app).getString("sortKey", null));
	}
}
