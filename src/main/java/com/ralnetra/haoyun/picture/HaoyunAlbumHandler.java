/*
 * Handles avatars picked from the app's own album. createSource opens MyAlbumActivity in chooser
 * mode under REQUEST_PICK_AVATAR, and saveAvatar reads the returned content Uri and writes the
 * picture to the avatar file. Saving into a Photo is not supported here and always returns false.
 */
package com.ralnetra.haoyun.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ralnetra.haoyun.MyAlbumActivity;
import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.bean.Photo;
import com.ralnetra.haoyun.util.FileUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

public class HaoyunAlbumHandler extends PictureHandler
{
	private static final String TAG = HaoyunAlbumHandler.class.getSimpleName();
	
	public boolean save (Intent data, Photo photo)
	{
		return false;
	}
	
	public boolean saveAvatar (Intent data)
	{
		boolean isOk = false;
		
		if (data != null)
		{
			// The picked picture comes back as the result intent's data Uri.
			Uri uri = data.getData();
			Log.i(TAG, "Choose avatar from gallery: " + uri);
			FileDescriptor dataSource = null;
			try
			{
				dataSource = getOwnActivity().getApplicationContext().getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor();
				// Decoded at full size, not shrunk through ThumbnailUtils as in the gallery
				// handler.
				Bitmap bm = BitmapFactory.decodeFileDescriptor(dataSource);
				isOk = FileUtils.saveBitmap(bm, Mom.getAvatar());
				bm.recycle();
			} catch (FileNotFoundException ex)
			{
				// A missing file is only logged, with no message to the user, and the method
				// returns false.
				Log.e(TAG, "Save photo from gallery failed!", ex);
			}
		}
		
		return isOk;
	}

	public void createSource()
	{
		Bundle b = new Bundle();
		b.putBoolean("chooser_mode", true);
		Intent intent = new Intent(_ownActivity.getApplicationContext(), MyAlbumActivity.class);
		intent.putExtras(b);
		// Started for a result, so the pick comes back to the owning activity's onActivityResult.
		_ownActivity.startActivityForResult(intent, REQUEST_PICK_AVATAR);
	}
}
