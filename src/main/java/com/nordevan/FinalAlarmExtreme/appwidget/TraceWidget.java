package com.nordevan.FinalAlarmExtreme.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The tracing widget: TraceRefreshService draws it, and a tap on it starts that service with
 * CONFIGURE.
 */
public class TraceWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Redraws every widget through the service, whatever ids were passed in.
		TraceRefreshService.updateWidgets(context);
	}

	public static PendingIntent startTracingScreen(Context context) {
		Intent intent = new Intent(context, TraceRefreshService.class);
		intent.setAction(TraceRefreshService.CONFIGURE);
		// Request code 0 with the same intent gives every widget the same PendingIntent.
		return PendingIntent.getService(context, 0, intent, 0);
	}
}
