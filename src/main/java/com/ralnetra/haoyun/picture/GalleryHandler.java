/*
 * Takes a picture the user picked from the gallery, given as the content Uri in the result
 * intent's data. It opens the picture through the owning activity's ContentResolver, shrinks it
 * with ThumbnailUtils and saves it into a Photo or the avatar file. createSource opens the album
 * picker through PictureUtils. The owning activity must be set before any call that reaches the
 * resolver, since those calls dereference it.
 */
package com.ralnetra.haoyun.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.bean.Photo;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.PictureUtils;
import com.ralnetra.haoyun.util.ThumbnailUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

public class GalleryHandler extends PictureHandler
{
	private static final String TAG = GalleryHandler.class.getSimpleName();
	
	public boolean save (Intent data, Photo photo)
	{
		boolean isOk = false;
		if (data != null && photo != null)
		{
			Uri uri = data.getData();
			Log.i(TAG, "Choose photo from gallery: " + uri);			
			FileDescriptor dataSource = null;
			try
			{
				// A Uri that no longer resolves to a file throws FileNotFoundException, which is
				// only logged and leaves isOk false.
				dataSource = this.getOwnActivity().getApplicationContext().getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor();
				Bitmap bm = ThumbnailUtils.createImageThumbnail(dataSource, true);
				isOk = photo.save(bm);
				bm.recycle();
			} catch (FileNotFoundException ex)
			{
				Log.e(TAG, "Save photo from gallery failed!", ex);
			}
		}
		
		return isOk;
	}
	
	public boolean saveAvatar (Intent data)
	{
		boolean isOk = false;
		
		if (data != null)
		{
			Uri uri = data.getData();
			Log.i(TAG, "Choose avatar from gallery: " + uri);
			FileDescriptor dataSource = null;
			try
			{
				dataSource = getOwnActivity().getApplicationContext().getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor();
				Bitmap bm = ThumbnailUtils.createImageThumbnail(dataSource, true);
				isOk = FileUtils.saveBitmap(bm, Mom.getAvatar());
				bm.recycle();
			} catch (FileNotFoundException ex)
			{
				// Unlike save, a missing file here also shows a long toast saying the avatar could
				// not be set because the photo may have been deleted.
				Toast.makeText(_ownActivity, "设置头像失败\n此照片不存在，可能已经被删除", Toast.LENGTH_LONG).show();
				Log.e(TAG, "Save photo from gallery failed!", ex);
			}
		}
		
		return isOk;
	}

	public void createSource()
	{
		PictureUtils.startAlbum(this.getOwnActivity());
	}
}
