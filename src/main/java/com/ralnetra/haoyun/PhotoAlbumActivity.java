package com.ralnetra.haoyun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.Photo;
import com.ralnetra.haoyun.dialog.PictureChooserDialog;
import com.ralnetra.haoyun.picture.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the photo albums: a grid of photo thumbnails with an empty view and a button that adds
 * a photo from the camera or the device album. Subclasses load the photos and say what a tap on one
 * does.
 */
public abstract class PhotoAlbumActivity extends AbstractActivity {

	/**
	 * Request code of the photo setting screen; the album reloads when it returns.
	 */
	protected static final int REQUEST_PHOTO_SETTING = 2;

	/**
	 * Request code of the camera and the device album (PictureUtils starts both with 1).
	 */
	protected static final int REQUEST_ADD_PHOTO = 1;

	/**
	 * Shared with the adapter; it is refilled in place and never replaced.
	 */
	protected List<Photo> _photos = new ArrayList<Photo>();

	/**
	 * Date of the album ("yyyy.MM.dd", extra photo_album_date), or null for all photos.
	 */
	protected String _dateString;

	protected ImageAdapter _adapter;
	protected GridView _grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Null when the extra is absent, which means the album of all photos.
		_dateString = getStringParam("photo_album_date");

		((TextView) findViewById(R.id.text_title)).setText(getTitleResourceId());

		_grid = (GridView) findViewById(R.id.listview);
		_adapter = new ImageAdapter(this, _photos);
		_grid.setAdapter(_adapter);
		_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				editPhotoSetting(v, position, id);
			}
		});

		// Runs after the grid and adapter are set, because loadData ends with updateEmptyView,
		// which uses both.
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The setting screen may rename or delete photos, so the list reloads whatever the result
		// code.
		if (requestCode == REQUEST_PHOTO_SETTING) {
			loadData();
		} else if (requestCode == REQUEST_ADD_PHOTO && _pictureHandler != null) {
			// The new photo takes the album's date, or today's in the album of all photos; a
			// cancelled pick brings no data and saves nothing.
			if (_pictureHandler.save(data, new Photo(System.currentTimeMillis(), Photo.DEFAULT_EXTENSION, _dateString))) {
				loadData();
			}
		}
	}

	/**
	 * onClick of btn_add: the chooser offers the camera and the device album; the picture comes back
	 * in onActivityResult.
	 */
	public void addPhoto(View v) {
		// The dialog is built once and reused.
		if (_dialogPictureChooser == null) {
			_dialogPictureChooser = new PictureChooserDialog("AddImage");
			_dialogPictureChooser.build(this, R.string.photo_album_add_photo,
					PictureChooserDialog.BUTTON_CAMERA | PictureChooserDialog.BUTTON_PHOTO_ALBUM);
		}
		// Avoids showing the dialog twice on a quick double tap.
		if (!_dialogPictureChooser.isShowing()) {
			_dialogPictureChooser.show();
		}
	}

	/**
	 * Shows the empty view instead of the grid while the album has no photo, and refreshes the
	 * grid.
	 */
	protected void updateEmptyView() {
		boolean empty = _photos.isEmpty();
		findViewById(R.id.empty).setVisibility(empty ? View.VISIBLE : View.GONE);
		_grid.setVisibility(empty ? View.GONE : View.VISIBLE);
		// The adapter is notified here, since loadData fills _photos in place.
		_adapter.notifyDataSetChanged();
	}

	/**
	 * 0 for my album (all photos), 1 for the album of one date.
	 */
	protected abstract int getAlbumType();

	/**
	 * Fills _photos, then calls updateEmptyView.
	 */
	protected abstract void loadData();

	protected abstract void editPhotoSetting(View v, int position, long id);

	protected abstract int getTitleResourceId();

	@Override
	protected int getContentViewResourceId() {
		return R.layout.photo_album;
	}
}
