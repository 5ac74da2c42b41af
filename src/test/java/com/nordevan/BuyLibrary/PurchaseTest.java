/*
 * Robolectric tests of the trial and purchase flow. They check that a new install gets a ten-day
 * trial and an expired one opens DialogBuy. Extension requests to a local TrialServer are refused,
 * and locked option rows start a purchase until AppStore is marked bought. They also check that
 * SecurePreferences hides keys and values and that TrialStatus keeps its first expiry. Each test
 * gets a fresh TrialServer on its default port; tearDown stops it and clears the bought flag.
 */
package com.nordevan.BuyLibrary;

import static com.nordevan.FinalAlarmExtreme.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.alarmclock.AlarmDatabase;
import com.nordevan.FinalAlarmExtreme.alarmclock.DismissSetDialog;
import com.nordevan.FinalAlarmExtreme.alarmclock.VibPattern;
import com.nordevan.FinalAlarmExtreme.app.AnalyzeActivity;
import com.nordevan.FinalAlarmExtreme.options.OptionPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import store.AppStore;
import trialserver.TrialServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private Application app;
	private TrialServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new TrialServer(TrialServer.DEFAULT_PORT);
	}

	@After
	public void tearDown() {
		server.stop();
		// lockedRowsStartThePurchaseUntilTheAppIsBought sets this flag to true, so it is cleared
		// after every test.
		AppStore.setBoughtForTest(false);
	}

	/**
	 * Saves a trial whose expiry is one minute before now, in epoch seconds like expiresSec. The
	 * tests use extendedTimes to decide whether extension options appear: 3 shows them, 10 hides
	 * them.
	 */
	private void expireTrial(int extendedTimes) {
		new TrialStatus(extendedTimes, 10, System.currentTimeMillis() / 1000 - 60, app).save();
	}

	/** Waits until the trial server has refused this many requests, then runs what they posted. */
	private void awaitRequests(int count) throws InterruptedException {
		// Polls every 25 ms for at most 200 rounds, about 5 seconds, and leaves early once the
		// count is reached.
		for (int i = 0; i < 200 && server.requestCount() < count; i++) {
			Thread.sleep(25);
		}
		// Exact match: fails if fewer requests arrived in time, and also if extra requests were
		// made.
		assertEquals(count, server.requestCount());
		// Gives the refused request's handler time to post its result to the main looper before
		// that looper is run.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newInstallIsInItsTrialAndAnExpiredOneShowsTheBuyDialogThatEndsTheApp() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		Robolectric.buildActivity(AnalyzeActivity.class).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		// The launcher may start nothing or some other screen, but not the buy dialog while the
		// trial runs.
		assertTrue(next == null || !DialogBuy.class.getName().equals(next.getComponent().getClassName()));
		long expires = new TrialStatus(app).expiresSec;
		// A fresh trial ends ten days, 864000 seconds, after now; 5 seconds of slack covers the
		// time the setup took.
		assertTrue(Math.abs(expires - (now + 10 * 24 * 3600)) < 5);

		expireTrial(0);
		Robolectric.buildActivity(AnalyzeActivity.class).setup();
		Intent buy = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogBuy.class.getName(), buy.getComponent().getClassName());
		ActivityController<DialogBuy> dialog = Robolectric.buildActivity(DialogBuy.class, buy).setup();
		awaitRequests(1);
		assertFalse(dialog.get().isFinishing());
		dialog.pause().stop().destroy();
		// Destroying the dialog while the trial is over ends the whole process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void buyDialogPurchaseEndsUnpaidAndExtensionsAreRefused() throws Exception {
		expireTrial(3);
		long expires = new TrialStatus(app).expiresSec;
		DialogBuy dialog = Robolectric.buildActivity(DialogBuy.class).setup().get();
		awaitRequests(1);

		// Each of these three views starts a purchase, which fails under the test store with the
		// same toast. The toast is reset first so each check sees only its own.
		for (int id : new int[]{R.id.tvTrialIsOver, R.id.tvExtendTrial, R.id.ibBuy}) {
			ShadowToast.reset();
			dialog.findViewById(id).performClick();
			assertEquals("Store: purchase not completed", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(dialog.isFinishing());

		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ibFacebook).getVisibility());
		dialog.findViewById(R.id.ibFacebook).performClick();
		// Each social button sends one more server request; all are refused, so expiresSec stays
		// as it was.
		awaitRequests(2);
		dialog.findViewById(R.id.ibTwitter).performClick();
		awaitRequests(3);
		assertEquals(expires, new TrialStatus(app).expiresSec);
		assertFalse(dialog.isFinishing());

		// At ten extensions none of the extension options are shown.
		expireTrial(10);
		DialogBuy exhausted = Robolectric.buildActivity(DialogBuy.class).setup().get();
		assertEquals(View.GONE, exhausted.findViewById(R.id.ibFacebook).getVisibility());
		assertEquals(View.GONE, exhausted.findViewById(R.id.ibTwitter).getVisibility());
		assertEquals(View.GONE, exhausted.findViewById(R.id.tvExtendTrial).getVisibility());
	}

	@Test
	public void lockedRowsStartThePurchaseUntilTheAppIsBought() {
		String unlock = app.getString(R.string.buy_to_unlock);
		VibPattern vib = Robolectric.buildActivity(VibPattern.class).setup().get();
		// Vibration row 3 is locked for an unbought app and row 13 is not, as the checks below
		// show.
		OptionPreview locked = (OptionPreview) vib.findViewById(R.id.alarmVib3);
		assertEquals(unlock, ((android.widget.TextView) locked.findViewById(R.id.textViewOptionPreviewStatus)).getText().toString());
		tap(locked);
		assertFalse(vib.isFinishing());
		assertEquals("Store: purchase not completed", ShadowToast.getTextOfLatestToast());
		tap(vib.findViewById(R.id.alarmVib13));
		assertTrue(vib.isFinishing());
		// The result carries the chosen pattern as its enum ordinal.
		assertEquals(AlarmDatabase.VIB.V13.ordinal(), shadowOf(vib).getResultIntent().getIntExtra("VIB_PATTERN_CODE", -1));

		DismissSetDialog dismiss = Robolectric.buildActivity(DismissSetDialog.class).setup().get();
		View shake = dismiss.findViewById(R.id.dismissShake);
		assertEquals(unlock, ((android.widget.TextView) shake.findViewById(R.id.textViewOptionPreviewStatus)).getText().toString());
		tap(shake);
		assertFalse(dismiss.isFinishing());

		AppStore.setBoughtForTest(true);
		// Once bought, the same locked rows work: VibPattern's result is replaced with V3 and
		// DismissSetDialog finishes with SHAKE.
		tap(locked);
		assertEquals(AlarmDatabase.VIB.V3.ordinal(), shadowOf(vib).getResultIntent().getIntExtra("VIB_PATTERN_CODE", -1));
		tap(shake);
		assertTrue(dismiss.isFinishing());
		assertEquals(AlarmDatabase.DISMISS_METHODS.SHAKE.ordinal(), shadowOf(dismiss).getResultIntent().getIntExtra("DISMISS_MET_CODE", -1));
	}

	@Test
	public void securePreferencesStoreNothingInPlainText() {
		// Backed by the shared preferences file named secure_test, which the loop below reads raw.
		SecurePreferences prefs = new SecurePreferences(app, "secure_test", "secret", true);
		prefs.putBoolean("flag", true);
		prefs.putInt("count", 42);
		prefs.putString("name", "plainvalue");
		prefs.putLong("expires", 1700000000L);
		prefs.putFloat("ratio", 0.5f);
		assertTrue(prefs.getBoolean("flag", false));
		assertEquals(42, prefs.getInt("count", 0));
		assertEquals("plainvalue", prefs.getString("name", null));
		assertEquals(1700000000L, prefs.getLong("expires", 0L));
		assertEquals(0.5f, prefs.getFloat("ratio", 0f), 0f);
		assertEquals(7, prefs.getInt("missing", 7));

		// No raw key or value may contain a written key name or value as text. For example, no key
		// may contain count and no value may contain 42.
		for (Map.Entry<String, ?> entry : app.getSharedPreferences("secure_test", 0).getAll().entrySet()) {
			for (String plain : new String[]{"flag", "count", "name", "expires", "ratio", "plainvalue", "42", "1700000000"}) {
				assertFalse(entry.getKey().contains(plain));
				assertFalse(entry.getValue().toString().contains(plain));
			}
		}
		prefs.remove("count");
		assertFalse(prefs.contains("count"));
		assertTrue(prefs.contains("name"));
	}

	@Test
	public void trialStatusKeepsTheFirstExpiryItComputed() {
		long first = new TrialStatus(app).expiresSec;
		// A one-day trial setting written after the first computation leaves the stored expiry
		// unchanged, so the trial is still running.
		new PrefsSwitch(app).setInt("KEY_TRIAL_DAYS", 1);
		assertEquals(first, new TrialStatus(app).expiresSec);
		assertFalse(new BuyLibrary(app).didTrialExpire());
	}
}
