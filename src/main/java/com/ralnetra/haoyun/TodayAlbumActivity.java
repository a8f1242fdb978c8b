/*
 * Builds the photo album for one date. loadData refills _photos with every file in the photo
 * directory whose name contains the date between "@" marks, then refreshes the empty view. Tapping
 * a photo opens TodayPhotoSettingActivity with the position and the date.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ralnetra.haoyun.bean.Photo;
import com.ralnetra.haoyun.util.FileUtils;

import java.util.List;

public class TodayAlbumActivity extends PhotoAlbumActivity
{
	private static final String TAG = TodayAlbumActivity.class.getSimpleName();

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getAlbumType ()
	{
		return 1;
	}

	@Override
	protected void loadData ()
	{
		_photos.clear();
		List<String> filenames = FileUtils.listFiles(FileUtils
			.getPhotoPath());
		// The "@" marks keep the date from matching inside other text. For example, _dateString
		// "X" matches only names containing "@X@".
		String filter = "@" + _dateString + "@";
		for ( String filename : filenames ) {
			if ( filename.contains(filter) )
			{
				_photos.add(new Photo(filename));
			}
		}
		Log.d(TAG, "load photos: " + _photos.size());
		updateEmptyView();
	}

	@Override
	protected void editPhotoSetting ( View v, int position, long id )
	{
		Bundle bundle = new Bundle();
		// The position is valid there because TodayPhotoSettingActivity rebuilds its list with the
		// same filter and in the same order.
		bundle.putInt("photo_position", position);
		bundle.putString("photo_album_date", _dateString);
		startActivityForResult(TodayPhotoSettingActivity.class, bundle,
			REQUEST_PHOTO_SETTING);
	}

	@Override
	protected int getTitleResourceId ()
	{
		return R.string.photo_album_today;
	}
}
