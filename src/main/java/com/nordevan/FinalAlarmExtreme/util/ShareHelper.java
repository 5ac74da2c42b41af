/*
 * Opens ShareActivity either at once or after counting calls in the "prefs" file. When counting,
 * the tenth call and every hundredth call after it open the activity. A stored false under
 * KEY_SHOW_SHARE_ACTV stops both counting and showing.
 */
package com.nordevan.FinalAlarmExtreme.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nordevan.FinalAlarmExtreme.app.ShareActivity;

public class ShareHelper {

	public static final String KEY_SHOW_SHARE_ACTV = "KEY_SHOW_SHARE_ACTV";
	public static final String KEY_NMB_OF_STARTS = "KEY_NMB_OF_STARTS";
	public static final int STARTS_TO_FIRST_SHOW = 10;
	public static final int STARTS_TO_NEXT_SHOW = 100;

	public static void startShareActv(boolean checkForNumber, Context ctx ){

		boolean doStart = false;
		
		if(checkForNumber){

			SharedPreferences prefs = ctx.getSharedPreferences("prefs", 0);
			SharedPreferences.Editor edit = prefs.edit();
			
			boolean showActv = true; 
			
			if (prefs.contains(KEY_SHOW_SHARE_ACTV)){
				showActv = prefs.getBoolean(KEY_SHOW_SHARE_ACTV, showActv);
			}
			
			// Returning before the increment freezes the counter while showing is disabled.
			if (!showActv) return;
			
			int nmbOfStarts = 0;
			if ( prefs.contains(KEY_NMB_OF_STARTS)){
				nmbOfStarts = prefs.getInt(KEY_NMB_OF_STARTS,nmbOfStarts);
			}
			
			nmbOfStarts++;
			
			edit.putInt(KEY_NMB_OF_STARTS, nmbOfStarts);
			// The count is saved before the show decision, so it grows on every counted call.
			edit.commit();
			
			if ( nmbOfStarts == STARTS_TO_FIRST_SHOW ){
				doStart = true;
			} else {
				// For example, with 110 starts, (110 - 10) % 100 is 0, so it shows; with 50, 40 is
				// not 0.
				if ( (nmbOfStarts - STARTS_TO_FIRST_SHOW) % STARTS_TO_NEXT_SHOW == 0){
					doStart = true;
				}
			}
			
		} else {
			
			doStart = true;
		}
		
		
		if (doStart){
			Intent intent = new Intent(ctx,ShareActivity.class);
			// Required when ctx is not an Activity, such as an application or service context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
				

	}
}
