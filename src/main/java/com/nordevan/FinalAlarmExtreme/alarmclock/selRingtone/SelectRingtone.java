package com.nordevan.FinalAlarmExtreme.alarmclock.selRingtone;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordevan.FinalAlarmExtreme.R;
import com.nordevan.FinalAlarmExtreme.util.PrefsSwitch;

import java.io.IOException;

/**
 * Lists the device's sounds, the built-in ones first, each volume in the order chosen in
 * DialogSort. A tap on a row's icon plays or stops its preview; a tap on the row returns that sound.
 */
public class SelectRingtone extends ListActivity {

	public static enum SORT_ORD {BY_TITLE, BY_TITLE_REV, BY_ARTIST, BY_ARTIST_REV, BY_ALBUM, BY_ALBUM_REV}

	/** The icon of the row whose preview plays. */
	public static ImageView mPlayIcon;

	private static final int MENU_SORT = 1;
	private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.IS_RINGTONE,
			MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION,
			MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.DATA};

	private SelectListAdapter mAdapter;
	private MediaPlayer mPreview;
	private Uri mPlayingUri;
	/** The rows before this place are the internal volume's, the rest the external one's. */
	private int mInternalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new SelectListAdapter(this, R.layout.select_ringtone_row, null,
				new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.DATA},
				new int[]{R.id.row_title, R.id.row_artist, R.id.row_album, R.id.row_icon, R.id.row_options_button}, 0) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.findViewById(R.id.row_icon).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View icon) {
						togglePreview(position, (ImageView) icon);
					}
				});
				return view;
			}
		};
		setListAdapter(mAdapter);
		loadSounds();
	}

	/** Queries the built-in sounds, then the user's own, each in the order stored under sortKey. */
	void loadSounds() {
		String sortKey = new PrefsSwitch(this).getString("sortKey", SORT_ORD.BY_TITLE.toString());
		String order = sortOrder(SORT_ORD.valueOf(sortKey));
		Cursor internal = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, COLUMNS,
				null, null, order);
		Cursor external = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
				null, null, order);
		mInternalCount = internal == null ? 0 : internal.getCount();
		mAdapter.changeCursor(new MergeCursor(new Cursor[]{internal, external}));
	}

	static String sortOrder(SORT_ORD sort) {
		switch (sort) {
			case BY_TITLE_REV:
				return MediaStore.Audio.Media.TITLE + " DESC";
			case BY_ARTIST:
				return MediaStore.Audio.Media.ARTIST + " ASC";
			case BY_ARTIST_REV:
				return MediaStore.Audio.Media.ARTIST + " DESC";
			case BY_ALBUM:
				return MediaStore.Audio.Media.ALBUM + " ASC";
			case BY_ALBUM_REV:
				return MediaStore.Audio.Media.ALBUM + " DESC";
			default:
				return MediaStore.Audio.Media.TITLE + " ASC";
		}
	}

	/** The row's sound on its own volume: ids repeat across the two volumes. */
	private Uri soundUri(int position) {
		return ContentUris.withAppendedId(position < mInternalCount ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI
				: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mAdapter.getItemId(position));
	}

	void togglePreview(int position, ImageView icon) {
		Uri uri = soundUri(position);
		boolean wasPlaying = uri.equals(mPlayingUri);
		stopPreview();
		if (wasPlaying) {
			return;
		}
		try {
			mPreview = new MediaPlayer();
			mPreview.setDataSource(this, uri);
			mPreview.setAudioStreamType(AudioManager.STREAM_ALARM);
			mPreview.prepare();
			mPreview.start();
			mAdapter.startPlayingPreview((Cursor) mAdapter.getItem(position), icon);
			mPlayingUri = uri;
		} catch (IOException e) {
			Log.e("Final Alarm Xtreme", "Cannot play the preview", e);
			mPreview.release();
			mPreview = null;
		}
	}

	private void stopPreview() {
		if (mPreview != null) {
			mPreview.release();
			mPreview = null;
			mAdapter.stopPlayingPreview();
			mPlayingUri = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		stopPreview();
		Intent data = new Intent();
		data.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, soundUri(position));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SORT, 0, R.string.sort).setIcon(R.drawable.ic_menu_sort_alphabetically)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SORT) {
			DialogSort dialog = new DialogSort(this);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					loadSounds();
				}
			});
			dialog.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		stopPreview();
		super.onPause();
	}
}
