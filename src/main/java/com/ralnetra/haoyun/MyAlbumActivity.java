package com.ralnetra.haoyun;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralnetra.haoyun.bean.Photo;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.FirstRunUtils;

import java.io.File;

/**
 * All the app's photos. Started with the extra chooser_mode, a tap picks the photo: the screen
 * ends with RESULT_OK and the photo file's Uri as the result's data; otherwise a tap opens the
 * photo on the photo setting screen.
 */
public class MyAlbumActivity extends PhotoAlbumActivity {

	public static final String CHOOSER_MODE = "chooser_mode";

	private static final String HELP_FILE = "MyAlbum.txt";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called for its effect; the result is not used here.
		firstRun();
	}

	@Override
	protected int getAlbumType() {
		// 0 means the album of all photos.
		return 0;
	}

	@Override
	protected void loadData() {
		_photos.clear();
		// Every file in the photo folder, in the order listFiles gives, with no date filter.
		for (String filename : FileUtils.listFiles(FileUtils.getPhotoPath())) {
			_photos.add(new Photo(filename));
		}
		updateEmptyView();
	}

	@Override
	protected void editPhotoSetting(View v, int position, long id) {
		// In chooser mode the file's Uri goes back to the caller, and the setting screen is not
		// opened.
		if (getBooleanParam(CHOOSER_MODE)) {
			File file = new File(FileUtils.getPhotoPath(), _photos.get(position).getFilename());
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("photo_position", position);
			// The position must match PhotoSettingActivity's list, which is built from the same
			// folder listing. REQUEST_PHOTO_SETTING makes the album reload on return.
			startActivityForResult(PhotoSettingActivity.class, bundle, REQUEST_PHOTO_SETTING);
		}
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.my_album;
	}

	@Override
	protected String getHelpTitle() {
		return getResources().getString(R.string.my_album);
	}

	@Override
	protected String getHelpFilename() {
		return HELP_FILE;
	}

	@Override
	protected String getFirstRunKey() {
		return FirstRunUtils.ACTIVITY_MY_ALBUM;
	}
}
