package com.nordevan.FinalAlarmExtreme.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen size and orientation queries, plus a toast that is rate-limited across the whole app.
 */
public class HardwareUtil {

	public static enum EmptySpace{
		EMPTY,FULL
	}
	
	/**
	 * This static flag is shared by every caller. It stays FULL while a toast cooldown is running.
	 */
	public static EmptySpace emptySpace = EmptySpace.EMPTY;
	
	/**
	 * Returns related device orientation
	 * @param actv - activity where orientation is required
	 * @return nr (int) of orientation
	 */
	@SuppressWarnings("deprecation")
	public static int getScrOrientation(Activity actv){
		
		Display getOrient = actv.getWindowManager().getDefaultDisplay();

		// Falls back to comparing display width and height only when the configuration reports an
		// undefined orientation; equal sides map to square.
		int orientation = actv.getResources().getConfiguration().orientation;
		
		// if the orientation is undefined, derive it from the display size
		if(orientation == Configuration.ORIENTATION_UNDEFINED){
		    Configuration config = actv.getResources().getConfiguration();
		    orientation = config.orientation;
		    if(orientation == Configuration.ORIENTATION_UNDEFINED){
		        // if height and widht of screen are equal then 
		        // it is square orientation
		        if(getOrient.getWidth() ==  getOrient.getHeight()){
		            orientation = Configuration.ORIENTATION_SQUARE;
		        }else{ //if widht is less than height than it is portrait
		            if(getOrient.getWidth() < getOrient.getHeight()){
		                orientation = Configuration.ORIENTATION_PORTRAIT;
		            }else{ // if it is not any of the above it will defineitly be landscape
		                orientation = Configuration.ORIENTATION_LANDSCAPE;
		            }
		        }
		    }
		}
		
		return orientation;
	}
	
	/**
	 * @param actv - current activity
	 * @return screen width
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity actv){
		
		
		int width = 0;
		Point size = new Point();
		Display display = ((WindowManager) actv.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// On API 11–12, Display.getSize may be absent. The NoSuchMethodError catch falls back to
		// the older getWidth.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
			display.getSize(size);
	        width = size.x;
			} catch (java.lang.NoSuchMethodError e) {
				width = display.getWidth();
			}
		} else {
			width = display.getWidth();
		}
        
		return width;
	}
	
	/**
	 * @param actv - current activity
	 * @return screen height
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Activity actv){
		
		
		int height = 0;
		Point size = new Point();
		Display display = ((WindowManager) actv.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// As for the width, Display.getSize may be absent on API 11–12.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
			display.getSize(size);
	        height = size.y;
			} catch (java.lang.NoSuchMethodError e) {
				height = display.getHeight();
			}
		} else {
			height = display.getHeight();
		}
        
		return height;
	}
	
	/**
	 * Shows a toast unless another one was shown within the last 1.5 seconds
	 * @param ctx           - current context
	 * @param text          - text to be displayed in toast
	 */
	public static void showToastIfCan(Context ctx,String text){
		// Calls made during the 1.5 s cooldown are dropped silently, not queued.
		if (emptySpace.equals(EmptySpace.EMPTY)){
			Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
			emptySpace = EmptySpace.FULL;
			// Each shown toast starts a new Timer thread. That thread resets the flag after 1500
			// ms.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					emptySpace = EmptySpace.EMPTY;
					timer.cancel();
				}
			}, 1500);
		}
	}
	
	/**
	 * Runs the task off the main thread, on the pool executor.
	 */
	public static void startMyTask(AsyncTask<Object, Integer, Object> asyncTask) {
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
