package com.ralnetra.haoyun;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralnetra.haoyun.bean.Photo;
import com.ralnetra.haoyun.util.FileUtils;

import java.io.File;

/**
 * All the app's photos. Started with the extra chooser_mode, a tap picks the photo: the screen
 * ends with RESULT_OK and the photo file's Uri as the result's data.
 */
public class MyAlbumActivity extends PhotoAlbumActivity {

	public static final String CHOOSER_MODE = "chooser_mode";

	@Override
	protected int getAlbumType() {
		return 0;
	}

	@Override
	protected void loadData() {
		_photos.clear();
		for (String filename : FileUtils.listFiles(FileUtils.getPhotoPath())) {
			_photos.add(new Photo(filename));
		}
		updateEmptyView();
	}

	@Override
	protected void editPhotoSetting(View v, int position, long id) {
		if (getBooleanParam(CHOOSER_MODE)) {
			File file = new File(FileUtils.getPhotoPath(), _photos.get(position).getFilename());
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.my_album;
	}
}
