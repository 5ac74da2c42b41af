/*
 * Offers six sort orders for the ringtone list: by title, artist or album, each ascending or
 * reversed. Picking an option stores its choice as a string under the "sortKey" preference and
 * closes the dialog. The cancel button closes the dialog without storing anything. Only the
 * one-argument constructor builds the layout and listeners; the other two only pass their
 * arguments to Dialog.
 */
package com.nordevan.FinalAlarmExtreme.alarmclock.selRingtone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.options.OptionSelect;
import com.nordevan.FinalAlarmExtreme.util.PrefsSwitch;

public class DialogSort extends Dialog {
	
	
	/**
	 * The six options are wired the same way. Each gets a view, an icon and a text label, and a
	 * click on it stores its SORT_ORD value.
	 */
	public DialogSort(Context context) {
		super(context);
		this.setContentView(R.layout.dialog_sort);
		setTitle(R.string.sort);
		setCancelable(true);

		OptionSelect sortByTitle = (OptionSelect) findViewById(R.id.sort_by_title);
		sortByTitle.setImage(R.drawable.ic_menu_sort_alphabetically);
		sortByTitle.setText(this.getContext().getResources().getString(R.string.by_title));
        sortByTitle.setOnOptionClickListener(new View.OnClickListener() {
		public void onClick(View view){
				saveAndExit(SelectRingtone.SORT_ORD.BY_TITLE);
			}});	

		// A reversed option shows the same label as its forward option. Only the _rev icon tells
		// them apart.
		OptionSelect sortByTitleRev = (OptionSelect) findViewById(R.id.sort_by_title_rev);
		sortByTitleRev.setImage(R.drawable.ic_menu_sort_alphabetically_rev);
		sortByTitleRev.setText(this.getContext().getResources().getString(R.string.by_title));
        sortByTitleRev.setOnOptionClickListener(new View.OnClickListener() {
		public void onClick(View view){
				saveAndExit(SelectRingtone.SORT_ORD.BY_TITLE_REV);
			}});	

		OptionSelect sortByArtist = (OptionSelect) findViewById(R.id.sort_by_artist);
		sortByArtist.setImage(R.drawable.ic_menu_sort_alphabetically);
		sortByArtist.setText(this.getContext().getResources().getString(R.string.by_artist));
        sortByArtist.setOnOptionClickListener(new View.OnClickListener() {
		public void onClick(View view){
				saveAndExit(SelectRingtone.SORT_ORD.BY_ARTIST);
			}});	

		OptionSelect sortByArtistRev = (OptionSelect) findViewById(R.id.sort_by_artist_rev);
		sortByArtistRev.setImage(R.drawable.ic_menu_sort_alphabetically_rev);
		sortByArtistRev.setText(this.getContext().getResources().getString(R.string.by_artist));
        sortByArtistRev.setOnOptionClickListener(new View.OnClickListener() {
		public void onClick(View view){
				saveAndExit(SelectRingtone.SORT_ORD.BY_ARTIST_REV);
			}});	
		
		OptionSelect sortByAlbum = (OptionSelect) findViewById(R.id.sort_by_album);
		sortByAlbum.setImage(R.drawable.ic_menu_sort_alphabetically);
		sortByAlbum.setText(this.getContext().getResources().getString(R.string.by_album));
        sortByAlbum.setOnOptionClickListener(new View.OnClickListener() {
		public void onClick(View view){
				saveAndExit(SelectRingtone.SORT_ORD.BY_ALBUM);
			}});	
        
		OptionSelect sortByAlbumRev = (OptionSelect) findViewById(R.id.sort_by_album_rev);
		sortByAlbumRev.setImage(R.drawable.ic_menu_sort_alphabetically_rev);
		sortByAlbumRev.setText(this.getContext().getResources().getString(R.string.by_album));
        sortByAlbumRev.setOnOptionClickListener(new View.OnClickListener() {
		public void onClick(View view){
				saveAndExit(SelectRingtone.SORT_ORD.BY_ALBUM_REV);
			}});	
		
		// Dismissing here leaves "sortKey" unchanged, so the list keeps its previous order.
		ImageButton imageButtonDissmis = (ImageButton)findViewById(R.id.imageButtonSortCancel);
		imageButtonDissmis.setOnClickListener( new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
	
	
	/**
	 * Saves the chosen value's toString text, then dismisses. Whatever reads "sortKey" must turn
	 * that text back into a SORT_ORD.
	 */
	public void saveAndExit(SelectRingtone.SORT_ORD sortUser){
		PrefsSwitch prefs = new PrefsSwitch(this.getContext());
		prefs.setString("sortKey", sortUser.toString());
		this.dismiss();
	}
	
	
    /**
     * Builds a bare dialog: no content view, title or option listeners are set, so saveAndExit is
     * never triggered.
     */
    public DialogSort(Context context, int theme) {
        super(context, theme);
    }

    public DialogSort(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    

}
