/*
 * Keeps every placed trace widget in step with whether tracking is running, and turns a
 * "configure" command into opening the analysis screen plus a sleep broadcast. Each service start
 * first handles any command in the intent, then rebuilds all widget views. The static refresh
 * methods can also be called directly with any context. Tracking state comes from a preferences
 * file holding one boolean.
 */
package com.nordevan.FinalAlarmExtreme.appwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.app.AnalyzeActivity;

public class TraceRefreshService extends Service {

	/**
	 * Action value that checkForCmds compares with the incoming intent's action.
	 */
	public static final String CONFIGURE 	= "configure";
	
	
	
	
	 /*
    * (non-Javadoc)
    * @see android.app.Service#onStart(android.content.Intent, int)
    */
   @Override
   public void onStart(Intent i, int startId)
   {
      // The widget refresh below runs on every start, whether or not a command was present.
      this.checkForCmds(i);
      updateWidgets(this.getApplicationContext());
      super.onStart(i, startId);
   }

   
  
   /*
    * (non-Javadoc)
    * @see android.app.Service#onBind(android.content.Intent)
    */
   public IBinder onBind(Intent arg0)
   {
      // Returning null means the service can only be started, never bound.
      return null;
   }
   
   /*
    * Se fija si se clickeo la imagen del widget, de ser a-si la app se levanta.
    */
	public void checkForCmds(Intent i)
	{
		String action = "";
	      // A null intent keeps the empty action. A null action is also harmless, because equals
	      // is called on the constant.
	      if (i != null) {
	         action = i.getAction();
	      }

	      if (CONFIGURE.equals(action)) {
		      Intent myIntent = new Intent(getApplicationContext(), AnalyzeActivity.class);
		      // NEW_TASK is required because the activity is launched from the application context
		      // rather than from an activity.
		      myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		      getApplicationContext().startActivity(myIntent);
		      
		      Intent sleepIntent = new Intent("com.nordevan.FinalAlarmExtreme.START_SLEEP");
		      getApplicationContext().sendBroadcast(sleepIntent);
	      }
	}
	
	public static void updateWidgets(Context context)
	{
	     AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	     
	     //Traigo todos los widgets del proyecto TraceWidget
	     int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,TraceWidget.class));
	     // With no widgets placed the array is empty and nothing is updated.
	     for (int widgetId : allWidgetIds)
	     {
	    	 RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_track);
	    	 remoteViews.setOnClickPendingIntent(R.id.imageViewWidgetTrace, TraceWidget.startTracingScreen(context));
	    	 setThingsDependingOnTracingState(context,remoteViews);
	    	 
	    	 appWidgetManager.updateAppWidget(widgetId, remoteViews);
	     }
	}

	public static void setThingsDependingOnTracingState(Context context, RemoteViews remoteViews){
		SharedPreferences sharedPreferences = context.getSharedPreferences("serviceIsRunning",0);
        
        boolean serviceIsRunning = false;
        // A missing key and a stored false both leave the widget showing the sleep icon.
        if(sharedPreferences.contains("serviceIsRunning"))
        {
        	serviceIsRunning = sharedPreferences.getBoolean("serviceIsRunning", false);
        }
        
        /*
         * Cambio la imagen del boton dependiendo de si se esta o no trackeando.
         */
        if(serviceIsRunning)
        {
        	remoteViews.setImageViewResource(R.id.imageViewWidgetTrace, R.drawable.ic_widget_track);
        }
        else
        	remoteViews.setImageViewResource(R.id.imageViewWidgetTrace, R.drawable.ic_widget_track_sleep);
    } 
	
}
