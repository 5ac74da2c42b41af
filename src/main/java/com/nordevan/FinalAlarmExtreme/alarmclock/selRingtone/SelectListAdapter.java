/*
 * Binds rows of a MediaStore audio cursor into the ringtone list, with a custom ViewBinder that
 * runs before the default cursor-to-view binding. Artist and album labels are recolored and then
 * still get their text from the default binding. The type icon is chosen from the IS_RINGTONE,
 * IS_ALARM, IS_NOTIFICATION and IS_MUSIC flags, and the options checkbox is taken over entirely.
 * getView adds a per-row checkbox listener. The preview methods share the play icon through the
 * static SelectRingtone.mPlayIcon field. startPlayingPreview stores the row's icon there, so a
 * later stopPlayingPreview resets that same view.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock.selRingtone;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.FinalAlarmExtreme.R;

public class SelectListAdapter extends SimpleCursorAdapter {

	/**
	 * Shared constant with no use inside this adapter.
	 */
	public static final String NONE = "none";
	/**
	 * Used to load colors and to show toasts for rows.
	 */
	Activity actv;
	
	public SelectListAdapter(Activity context, int layout, Cursor cursor, String[] from, int[] to, int flags){
		super(context,layout,cursor,from,to,flags);
		this.actv = context;
		setViewBinder(binder);
	}

	/**
	 * Installs the same binder again.
	 */
	public void refreshListProperties() {
		setViewBinder(binder);
	}
	
	/**
	 * A true return tells SimpleCursorAdapter that the view is fully bound. A false return lets
	 * the adapter apply its default text or image binding.
	 */
	SimpleCursorAdapter.ViewBinder binder = new SimpleCursorAdapter.ViewBinder() {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			
			// Only these four row views and the icon get special handling. Every other view falls
			// through to a false return.
			if (view.getId() == R.id.row_artist || view.getId() == R.id.row_album || view.getId() == R.id.row_options_button || view.getId() == R.id.row_container) {
				
				int getIndex;
				
				if(view.getId() == R.id.row_artist || view.getId() == R.id.row_album){
					getIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
					String artistTxt = cursor.getString(getIndex);
					TextView tv = (TextView)view;
					if(view.getId() == R.id.row_artist)
						setArtistColor(actv,tv);
					if(view.getId() == R.id.row_album)
						setAlbumColor(actv,tv);	
				}
				// Only the options button is fully handled here; the rest still gets the default binding
				return view.getId() == R.id.row_options_button;
			}
			else if (view.getId() == R.id.row_icon) {// Set the sound type icon:
				// The icon row returns true, so the default binding cannot overwrite the chosen
				// image.
				ImageView iv = (ImageView)view;
				setSoundIconFromCursor(iv, cursor);
				return true;
			}						
			return false;
			
		}
	};
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent inflates or recycles the row and runs the binder before the listener below is
        // attached.
        final View view = super.getView(position, convertView, parent);
    	
        final CheckBox iv = (CheckBox)view.findViewById(R.id.row_options_button);

	        // Setting the listener replaces the one left by the row's previous use, so the toast
	        // always shows the position this row now holds.
	        iv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					Toast.makeText(actv, "Pos. :"+position, Toast.LENGTH_SHORT).show();
				}	        	
	        });
        return view;
    }
	

	public void stopPlayingPreview() {
        // Resets whichever icon the last startPlayingPreview stored, not one from the current
        // cursor.
        SelectRingtone.mPlayIcon.setImageResource(R.drawable.button_play);
		
	}

	public void startPlayingPreview(Cursor cursor,ImageView iv) {
        // Storing the icon in the static field lets the preview state outlive this adapter's rows.
        SelectRingtone.mPlayIcon = iv;
        SelectRingtone.mPlayIcon.setImageResource(R.drawable.button_pause);  
	}

	private void setArtistColor(Activity actv, TextView tv) {
		// Artist and album get the same color resource.
		tv.setTextColor(actv.getResources().getColor(R.color.primary1));
	}
	
	private void setAlbumColor(Activity actv, TextView tv) {
		tv.setTextColor(actv.getResources().getColor(R.color.primary1));
	}
	
	@SuppressWarnings("unused")
	private void setOptionsBtnColor(Activity actv, ImageView tv) {
	}
	
    static class ViewHolder {
      protected ImageView iv;
    }
    
	private void setSoundIconFromCursor(ImageView view, Cursor cursor) {
		// Checks run in order ringtone, alarm, notification, music; a sound flagged as several
		// types gets the first matching icon. If none match, the view is cleared, so a recycled
		// row shows no icon of the sound it held before.
		if (cursor.getInt(
                cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
				view.setImageResource(R.drawable.type_ringtone);
			} else if (cursor.getInt(
					cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0) {
					view.setImageResource(R.drawable.type_alarm);
				} else if (cursor.getInt(
						cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0) {
						view.setImageResource(R.drawable.type_notification);
					} else if (cursor.getInt(
							cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)) != 0) {
							view.setImageResource(R.drawable.type_music);
							} else {
								view.setImageDrawable(null);
							}
		cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
	}
	

	
}
