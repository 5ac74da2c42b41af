/*
 * Shows a list of thirteen vibration patterns, one OptionPreview row each, and returns the user's
 * choice to the caller. Each row takes its label from AlarmDatabase's VIB_NAMES and its pattern
 * from VIB_PATTERN, both indexed by the ordinal of the matching VIB constant. The preview control
 * plays a pattern once on any row. The option control calls saveAndExit, which returns the
 * ordinal. Patterns V3 through V12 require the app to be bought: otherwise they show a
 * buy-to-unlock status, and the option control starts the purchase flow instead of selecting.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.app.HostActivity;
import com.nordevan.FinalAlarmExtreme.options.OptionPreview;

/**
 * buyLibrary is not declared here; it is inherited through HostActivity.
 */
public class VibPattern extends HostActivity
{
	/**
	 * Set in onCreate before initUI. The preview listeners read it at click time.
	 */
	Vibrator vibrator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
				
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		initUI();
	}

	@Override
	protected int getContentAreaLayoutId()
	{
		return R.layout.activity_vib_pattern;
	}
	
	
	public void initUI()
	{
		// One final instance is shared by every listener. VIB_NAMES and VIB_PATTERN must list
		// their entries in VIB declaration order, because they are indexed by ordinal.
		final AlarmDatabase ad = new AlarmDatabase(getApplicationContext());
		OptionPreview alarmVib1 = 	(OptionPreview) findViewById(R.id.alarmVib1);
		alarmVib1.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V1.ordinal()));
		
		alarmVib1.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
					 // A repeat index of -1 plays the pattern once without looping.
					 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V1.ordinal()), -1);
			}
		});
		alarmVib1.setOnOptionClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				// V1 has no purchase check, so it can always be selected.
				saveAndExit(AlarmDatabase.VIB.V1.ordinal());
			}
		});
		
		OptionPreview alarmVib2 = 	(OptionPreview) findViewById(R.id.alarmVib2);
		alarmVib2.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V2.ordinal()));
		alarmVib2.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V2.ordinal()), -1);
			}
		});
		alarmVib2.setOnOptionClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				saveAndExit(AlarmDatabase.VIB.V2.ordinal());
			}
		});
		
		OptionPreview alarmVib3 = 	(OptionPreview) findViewById(R.id.alarmVib3);
		// The preview below is not gated, so locked patterns can still be tried.
		alarmVib3.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V3.ordinal()));
		//if not purchased, mark the option as locked
		if(!buyLibrary.isAppBought()) alarmVib3.setStatusText(getResources().getString(R.string.buy_to_unlock));
		alarmVib3.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V3.ordinal()), -1);
			}
		});
		alarmVib3.setOnOptionClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				// isAppBought is checked again on each click instead of reusing the value from
				// setup.
				if(buyLibrary.isAppBought()) saveAndExit(AlarmDatabase.VIB.V3.ordinal());
				else buyLibrary.buyApp(VibPattern.this);
			}
		});
		
		// V4 through V12 repeat the V3 block; only the view id and the VIB constant change, so
		// each new locked pattern needs a view in activity_vib_pattern and a matching block here.
		OptionPreview alarmVib4 = 	(OptionPreview) findViewById(R.id.alarmVib4);
		alarmVib4.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V4.ordinal()));
		//if not purchased, mark the option as locked
		if(!buyLibrary.isAppBought()) alarmVib4.setStatusText(getResources().getString(R.string.buy_to_unlock));
		alarmVib4.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V4.ordinal()), -1);
			}
		});
		alarmVib4.setOnOptionClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				// A locked click opens the purchase flow with this activity as its context.
				if(buyLibrary.isAppBought()) saveAndExit(AlarmDatabase.VIB.V4.ordinal());
				else buyLibrary.buyApp(VibPattern.this);
			}
		});
		
		OptionPreview alarmVib5 = 	(OptionPreview) findViewById(R.id.alarmVib5);
		alarmVib5.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V5.ordinal()));
		//if not purchased, mark the option as locked
		if(!buyLibrary.isAppBought()) alarmVib5.setStatusText(getResources().getString(R.string.buy_to_unlock));
		alarmVib5.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V5.ordinal()), -1);
			}
		});
		alarmVib5.setOnOptionClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				if(buyLibrary.isAppBought()) saveAndExit(AlarmDatabase.VIB.V5.ordinal());
				else buyLibrary.buyApp(VibPattern.this);
			}
		});
		
		// This row follows the same locked pattern as V3, with V6 as its constant.
		OptionPreview alarmVib6 = 	(OptionPreview) findViewById(R.id.alarmVib6);
		alarmVib6.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V6.ordinal()));
		//if not purchased, mark the option as locked
		if(!buyLibrary.isAppBought()) alarmVib6.setStatusText(getResources().getString(R.string.buy_to_unlock));
		alarmVib6.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V6.ordinal()), -1);
			}
		});
		alarmVib6.setOnOptionClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				if(buyLibrary.isAppBought()) saveAndExit(AlarmDatabase.VIB.V6.ordinal());
				else buyLibrary.buyApp(VibPattern.this);
			}
		});
		
		OptionPreview alarmVib7 = 	(OptionPreview) findViewById(R.id.alarmVib7);
		alarmVib7.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V7.ordinal()));
		//if not purchased, mark the option as locked
		if(!buyLibrary.isAppBought()) alarmVib7.setStatusText(getResources().getString(R.string.buy_to_unlock));
		alarmVib7.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V7.ordinal()), -1);
			}
		});
		alarmVib7.setOnOptionClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				if(buyLibrary.isAppBought()) saveAndExit(AlarmDatabase.VIB.V7.ordinal());
				else buyLibrary.buyApp(VibPattern.this);
			}
		});
		
		// The status text is set only during setup, so it stays shown until the screen is
		// recreated, even after a purchase.
		OptionPreview alarmVib8 = 	(OptionPreview) findViewById(R.id.alarmVib8);
		alarmVib8.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V8.ordinal()));
		//if not purchased, mark the option as locked
		if(!buyLibrary.isAppBought()) alarmVib8.setStatusText(getResources().getString(R.string.buy_to_unlock));
		alarmVib8.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V8.ordinal()), -1);
			}
		});
		alarmVib8.setOnOptionClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				if(buyLibrary.isAppBought()) saveAndExit(AlarmDatabase.VIB.V8.ordinal());
				else buyLibrary.buyApp(VibPattern.this);
			}
		});
		
		OptionPreview alarmVib9 = 	(OptionPreview) findViewById(R.id.alarmVib9);
		alarmVib9.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V9.ordinal()));
		//if not purchased, mark the option as locked
		if(!buyLibrary.isAppBought()) alarmVib9.setStatusText(getResources().getString(R.string.buy_to_unlock));
		alarmVib9.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V9.ordinal()), -1);
			}
		});
		alarmVib9.setOnOptionClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				if(buyLibrary.isAppBought()) saveAndExit(AlarmDatabase.VIB.V9.ordinal());
				else buyLibrary.buyApp(VibPattern.this);
			}
		});
		
		// This row uses the V10 constant and the alarmVib10 view; otherwise it matches the other
		// locked rows.
		OptionPreview alarmVib10 = 	(OptionPreview) findViewById(R.id.alarmVib10);
		alarmVib10.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V10.ordinal()));
		//if not purchased, mark the option as locked
		if(!buyLibrary.isAppBought()) alarmVib10.setStatusText(getResources().getString(R.string.buy_to_unlock));
		alarmVib10.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V10.ordinal()), -1);
			}
		});
		alarmVib10.setOnOptionClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				if(buyLibrary.isAppBought()) saveAndExit(AlarmDatabase.VIB.V10.ordinal());
				else buyLibrary.buyApp(VibPattern.this);
			}
		});
		
		OptionPreview alarmVib11 = 	(OptionPreview) findViewById(R.id.alarmVib11);
		alarmVib11.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V11.ordinal()));
		//if not purchased, mark the option as locked
		if(!buyLibrary.isAppBought()) alarmVib11.setStatusText(getResources().getString(R.string.buy_to_unlock));
		alarmVib11.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V11.ordinal()), -1);
			}
		});
		alarmVib11.setOnOptionClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				if(buyLibrary.isAppBought()) saveAndExit(AlarmDatabase.VIB.V11.ordinal());
				else buyLibrary.buyApp(VibPattern.this);
			}
		});
		
		// V12 is the last locked pattern.
		OptionPreview alarmVib12 = 	(OptionPreview) findViewById(R.id.alarmVib12);
		alarmVib12.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V12.ordinal()));
		//if not purchased, mark the option as locked
		if(!buyLibrary.isAppBought()) alarmVib12.setStatusText(getResources().getString(R.string.buy_to_unlock));
		alarmVib12.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V12.ordinal()), -1);
			}
		});
		alarmVib12.setOnOptionClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				if(buyLibrary.isAppBought()) saveAndExit(AlarmDatabase.VIB.V12.ordinal());
				else buyLibrary.buyApp(VibPattern.this);
			}
		});
		
		// V13, like V1 and V2, has no purchase check.
		OptionPreview alarmVib13 = 	(OptionPreview) findViewById(R.id.alarmVib13);
		alarmVib13.setText(ad.VIB_NAMES.get(AlarmDatabase.VIB.V13.ordinal()));
		alarmVib13.setOnPreviewClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				 vibrator.vibrate(ad.VIB_PATTERN.get(AlarmDatabase.VIB.V13.ordinal()), -1);
			}
		});
		alarmVib13.setOnOptionClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				saveAndExit(AlarmDatabase.VIB.V13.ordinal());
			}
		});
	}
	
	/**
	 * vibPattern is a VIB ordinal, so reordering the VIB constants changes the code returned for
	 * the same pattern.
	 */
	public void saveAndExit(int vibPattern) 
	{
        Intent data = new Intent();
        // The caller reads the choice from the "VIB_PATTERN_CODE" extra.
        data.putExtra("VIB_PATTERN_CODE", vibPattern);

        // An activity embedded in a parent activity reports its result through that parent, so the
        // result is set on whichever activity will return it to the caller.
        if (this.getParent() == null) 
        {
            this.setResult(RESULT_OK, data);
        } 
        else 
        {
        	getParent().setResult(RESULT_OK, data);
        }
        // Leaving by the back button skips this method, so the caller then gets the default
        // canceled result with no extra.
        finish();
    }
}
