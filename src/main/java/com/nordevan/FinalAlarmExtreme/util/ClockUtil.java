package com.nordevan.FinalAlarmExtreme.util;

import android.content.Context;
import android.util.Log;

import com.nordevan.FinalAlarmExtreme.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Static helpers for converting between 12h and 24h clock values, and for splitting milliseconds
 * into days, hours, minutes and seconds.
 */
public class ClockUtil{
	
	Context ctx;
	
	private float sizeModifier = 0.05f;	// size modifier
	private float positionModifier = 0.5f;	// position modifier

	public static enum PERIOD{
		/**
		 *<code>AM</code>  - means morning period of day
		 *<code>PM</code> - means afternoon period of day
		 */
		AM,PM
	}
	
	public ClockUtil(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * @param  hours - accepts hours from 1-12 (non-zero values)
	 * @param  mins - accepts minutes 0-60 
	 * @param  period - accepts value  <code>PERIOD.AM.ordinal()</code> and <code>PERIOD.PM.ordinal()</code>
	 * @exception NumberFormatException
	 * @return   int[] - int[0] to be hours in 24h time format,  int[1] to be minutes of 24h time format
	 */
	public static int[] clc12hTo24h(int hours, int mins, int period){
				
		// Out-of-range input throws here rather than being rolled over by the lenient parser
		// below, so 13:00 or period 2 never reaches parsing.
		if ( hours < 1 || hours > 12 || mins < 0 || mins > 60 || period > 1 || period < 0)
			throw new NumberFormatException("Wrong time range");	
		
		String periodStr;
		
		if(period == PERIOD.AM.ordinal())
			periodStr = "AM";
		else
			if(period == PERIOD.PM.ordinal())
				periodStr = "PM";
			else
				throw new NumberFormatException("Wrong period was passed - should be nr 0-1");
				
		
        // Formatters are created on every call because SimpleDateFormat instances are not
        // thread-safe. They use Locale.US, whose markers are the literal AM and PM.
        SimpleDateFormat format24H = new SimpleDateFormat("HH:mm", Locale.US);		// set time format
        SimpleDateFormat format12H = new SimpleDateFormat("hh:mm a", Locale.US);	// set time format       

        Date date = new Date();
        try {
            // build current time date
            date = format12H.parse(Integer.toString(hours) + ":" + Integer.toString(mins) + " " + periodStr);
        } catch (Exception e) {
            Log.e("Final Alarm Xtreme", "Error - Can't parse date");
            e.printStackTrace();
            // If parsing fails, the caller gets a three-element array of zeros, not null.
            return new int[3];
        }
		
        // get time values
        String[] timeArrStr = format24H.format(date).split("\\W");
        // The "HH:mm" output splits on the colon into two parts, so 12:05 PM gives {12, 5} and
        // 12:05 AM gives {0, 5}.
        int timeArr[] = new int[timeArrStr.length];
        int i = 0;
        
        for ( String elem : timeArrStr)
        	timeArr[i++] = Integer.parseInt(elem);
        
        return timeArr;     

	}
	
	/**
	 * @param hours - accepts value 0-24
	 * @param mins  - accepts value 0-60
	 * @exception NumberFormatException
	 * @return int[] - int[0] to be hours, int[1] to be minutes, int[2] to be period of the day.  
	 */
	public static int[] clc24hTo12h(int hours,int mins){
		
		if (hours < 0 || hours > 24 || mins < 0 || mins > 60 )
			throw new NumberFormatException("Wrong time range");
		
        SimpleDateFormat format24H = new SimpleDateFormat("HH:mm", Locale.US);		// set time format
        SimpleDateFormat format12H = new SimpleDateFormat("hh:mm a", Locale.US);	// set time format       

        Date date = new Date();
        try {
            // build current time date
            date = format24H.parse(Integer.toString(hours) + ":" + Integer.toString(mins));
        } catch (Exception e) {
            Log.e("Final Alarm Xtreme", "Error - Can't parse date");
            e.printStackTrace();
            return new int[3];
        }
		
        // get time values
        String[] timeArrStr = format12H.format(date).split("\\W");
        // The "hh:mm a" output splits into three parts, so 13:30 formats as "01:30 PM" and becomes
        // {1, 30, 1}.
        int timeArr[] = new int[timeArrStr.length];
        int i = 0;
        
        for ( String elem : timeArrStr){
        	// The AM/PM markers become 0 and 1, matching PERIOD.AM and PERIOD.PM ordinals, so
        	// Integer.parseInt sees only digits.
        	if( elem.toUpperCase().equals("AM") ){
        		elem = "0";
        	}
        	
        	if ( elem.toUpperCase().equals("PM") ){
        		elem = "1";
        	}
        	timeArr[i++] = Integer.parseInt(elem);
        }
        
        return timeArr;     
		
	}
	
	/**
	 * Adds hours and minutes to the current time.
	 * 
	 * @param hours - for how many hours to add
	 * @param mins - for how many minutes to add
	 * @return int[] - int[0] to be hours, int[1] to be minutes
	 */
	public static int[] addTimeToCurDate(int hours, int mins){
		
		int[] finalTime = new int[2];
		// The calendar starts at the current time, and add() carries into the next day. Only the
		// hour and minute are returned, so 23:30 plus 1h 45m gives {1, 15}.
		GregorianCalendar calendar = new GregorianCalendar();
		
		calendar.add(GregorianCalendar.HOUR_OF_DAY, hours);
		calendar.add(GregorianCalendar.MINUTE, mins);
		
		finalTime[0] = calendar.get(GregorianCalendar.HOUR_OF_DAY);
		finalTime[1] = calendar.get(GregorianCalendar.MINUTE);
		
		return finalTime;
		
	}
	
	/** It is assumed, that date begins from 00:00
	 * 
	 * @param hours - endTime hours
	 * @param mins - endTime mins
	 * @param secs - endTime secs
	 * @return time in milliseconds
	 */
	public static long timeToMs(int hours, int mins, int secs){
		
		if (hours < 0){
			hours = 0;
		}
		
		if (mins < 0){
			mins = 0;
		}
		
		if (secs < 0 ){
			secs = 0;
		}

		// Negative parts are clamped to zero above. Example: 1h 2m 3s gives 3,600,000 + 120,000 +
		// 3,000 = 3,723,000 ms.
		return (long) ( ( 60*60)*hours*1000 + 60*mins*1000 + secs*1000 );
	}
	/**
	 * @param ms - milliseconds to be converted to days, hours, mins, secs.
	 * @return - array size of 4 (4 values for days,hours,mins,secs)
	 */
	public static int[] msToTime(long ms){	// ms to dd h:mm:ss format
		
		if (ms < 0) ms = 0;	// do not allow negative values
			
		int[] time = new int[4];
		// The value is rounded to whole seconds before splitting. Example: 90,061,500 ms becomes
		// 90,062 s, which is {1 day, 1 h, 1 min, 2 s}.
		long secsAll =  Math.round(ms/(double) 1000);
		
		int days = (int) Math.floor(secsAll/(double)(86400/* secs per day*/));
		secsAll = secsAll - (days*60*60*24);
		
		int hours = (int) Math.floor(secsAll/(double) 3600 /*secs per hour*/);
		secsAll = secsAll - (hours*60*60);
		
		int mins = (int) Math.floor(secsAll/(double) 60/*secs per min*/);
		int secs = Math.round(secsAll - mins*60);
				
		time[0] = days;	
		time[1] = hours;	
		time[2] = mins;
		time[3] = secs;
		
		return time;
	}
	
	/**
	 * @param ms - converts milliseconds to text (word) time 
	 * @return "DAY" or "X days" X hours X mins X secs
	 */
	public static String msToTimeTxt(long ms,Context ctx){	// ms to dd h:mm:ss format
		
		if ( ms < 0){
			ms = 0;
		}
		
		int[] time = ClockUtil.msToTime(ms);
		
		if(time.length < 4){
			return "";
		}
		// Zero-valued parts are skipped, so 0 ms yields an empty string. Exactly one day uses the
		// singular resource, and more days use the formatted plural.
		String timeTxt = "";
		
					// days
		if(time[0] == 1)
			timeTxt += ctx.getResources().getString(R.string.day);
		else
			if (time[0] > 1)
				timeTxt += ctx.getResources().getString(R.string.days,Integer.toString(time[0]));

					// hours 	
		if (time[1] > 0)
			timeTxt += " " + time[1]+ "h";
		
					// mins 
		if(time[2] > 0)
			timeTxt += " " + time[2] + ctx.getResources().getString(R.string.min);
		
					// secs 
		if(time[3] > 0)
			timeTxt += " "+ time[3] + ctx.getResources().getString(R.string.sec);
		
		return timeTxt;	
	}
	/**
	 * @param nmb number from 0-59 dont pass else
	 * @return "0X" - string up to two digits
	 */
	public static String addLeadZero(int nmb) {
		String nmbTxt;
		// Only values below 10 get a "0" prefix, so 7 gives "07"; negatives also get the prefix,
		// e.g. "0-3".
		if( nmb < 10) {
			nmbTxt = "0" + Integer.toString(nmb);
		} else {
			nmbTxt = Integer.toString(nmb);
		}
		return nmbTxt;
	}
	
	/**
	 * Takes time in int, fills zeros before hours and mins if needed, reformats time according 12h or 24h clock type.
	 * 
	 * @param is24mode = true - simple parse with lead zeros, false means - 12h time mode
	 * @param nmbHours 0-24 
	 * @param nmbMinutes 00-59
	 * @return "fixed" hours,mins,am
	 */
	public static String setClockMode(boolean is24mode,int nmbHours,int nmbMinutes){
			
		String hour = "";
		String min = "";
		String am = "";
			
		// An hour of 24 is treated as midnight, the same as 0.
		if (nmbHours == 24) nmbHours = 0;
			
		String time = nmbHours + "," + nmbMinutes;
		String[] timeArr;
		timeArr = time.split(",");
			
			if (!is24mode){
				
				boolean isAm = true;
				
				int hourInt = Integer.parseInt(timeArr[0]);
				hourInt = nmbHours;
				int minInt = Integer.parseInt(timeArr[1]);
				
				// 12 becomes 12 PM, 13–23 lose 12 and become PM, and 0 becomes 12 AM. Example: (0,
				// 5) gives "12,05,AM".
				if ( hourInt == 12) { 
					isAm = false;
				}
				
				if ( hourInt > 12 ){
					isAm = false;
					hourInt = hourInt-12;
				}
				
				if ( hourInt == 0 ) {
					hourInt = 12;
					isAm = true;
				}
				
				hour += Integer.toString(hourInt);
				min = ClockUtil.addLeadZero(minInt);
				
				if (isAm){
					am = "AM";
				} else {
					am = "PM";
				}
				
			} else {
				// simple lead zero parse
				hour = ClockUtil.addLeadZero(Integer.parseInt(timeArr[0]));
				min = ClockUtil.addLeadZero(Integer.parseInt(timeArr[1]));
					
			}
				
			// Fields are joined with commas. In 24h mode the third field is empty, e.g. (7, 5)
			// gives "07,05,".
			time = hour + "," + min + "," + am;
			return time;
	}
}
