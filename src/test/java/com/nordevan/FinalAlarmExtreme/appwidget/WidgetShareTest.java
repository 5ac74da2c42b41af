/*
 * Drives the trace widget and the share prompt inside Robolectric, reading results from shadows
 * instead of real system services. The first test stores the "serviceIsRunning" flag and re-runs
 * onUpdate to switch the widget icon. It then follows the widget tap through TraceRefreshService
 * to AnalyzeActivity and a START_SLEEP broadcast. The second test counts AnalyzeActivity starts,
 * expecting ShareActivity on the tenth, and checks that don't-ask stops the count.
 */
package com.nordevan.FinalAlarmExtreme.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.app.AnalyzeActivity;
import com.nordevan.FinalAlarmExtreme.app.ShareActivity;
import com.nordevan.FinalAlarmExtreme.util.ShareHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetShareTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Compares icons by the drawable resource id that the shadow recorded for the trace ImageView,
	 * not by pixels.
	 */
	private int imageOf(ShadowAppWidgetManager widgets, int widgetId) {
		ImageView image = (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.imageViewWidgetTrace);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void widgetShowsTheTracingStateAndItsTapOpensTheApp() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(TraceWidget.class, R.layout.widget_track);
		assertEquals(R.drawable.ic_widget_track_sleep, imageOf(widgets, widgetId));

		// commit writes synchronously, so the flag is stored before onUpdate reads it.
		app.getSharedPreferences("serviceIsRunning", 0).edit().putBoolean("serviceIsRunning", true).commit();
		new TraceWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widgetId});
		assertEquals(R.drawable.ic_widget_track, imageOf(widgets, widgetId));

		// The click is expected to start a service, which the shadow only queues; the service is
		// run by hand below.
		widgets.getViewFor(widgetId).findViewById(R.id.imageViewWidgetTrace).performClick();
		Intent tap = shadowOf(app).getNextStartedService();
		assertEquals(TraceRefreshService.CONFIGURE, tap.getAction());
		// Runs the tap intent through onCreate and onStartCommand, with flags 0 and start id 1.
		Robolectric.buildService(TraceRefreshService.class, tap).create().startCommand(0, 1);
		assertEquals(AnalyzeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Takes the most recent broadcast, so earlier broadcasts do not affect the check.
		Intent sleep = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.nordevan.FinalAlarmExtreme.START_SLEEP", sleep.getAction());
	}

	/**
	 * Each call is one start: a new AnalyzeActivity goes through create, start and resume. It then
	 * drains every queued activity launch, so a later call never sees this call's launches.
	 */
	private boolean startOpensShare() {
		Robolectric.buildActivity(AnalyzeActivity.class).setup();
		for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
			if (ShareActivity.class.getName().equals(started.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void tenthStartAsksToShareAndDontAskAgainStopsCounting() {
		// Starts one to nine must not open the prompt; the tenth does and the eleventh does not.
		for (int start = 1; start < 10; start++) {
			assertFalse(startOpensShare());
		}
		assertTrue(startOpensShare());
		assertFalse(startOpensShare());

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		share.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));

		ShareActivity again = Robolectric.buildActivity(ShareActivity.class).setup().get();
		again.findViewById(R.id.btnDontAsk).performClick();
		assertTrue(again.isFinishing());
		startOpensShare();
		// Eleven starts came before don't-ask, and the start just made is not counted, so 11 stays
		// stored.
		assertEquals(11, app.getSharedPreferences("prefs", 0).getInt(ShareHelper.KEY_NMB_OF_STARTS, -1));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
