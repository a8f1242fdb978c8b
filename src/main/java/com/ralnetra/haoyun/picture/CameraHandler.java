/*
 * Saves the picture a camera result carries as a bitmap under the "data" extra, either into a
 * given Photo or into the avatar file from Mom.getAvatar(). createSource starts the camera through
 * PictureUtils for the owning activity.
 */
package com.ralnetra.haoyun.picture;

import android.content.Intent;
import android.graphics.Bitmap;

import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.bean.Photo;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.PictureUtils;

public class CameraHandler extends PictureHandler
{
	private static final String KEY_DATA = "data";

	public boolean save (Intent data, Photo photo)
	{
		boolean isOk = false;
		
		// A result without a picture in its extras saves nothing.
		if (data != null && data.getExtras() != null && data.getExtras().get(KEY_DATA) != null && photo != null)
		{
			Bitmap bmap = (Bitmap) data.getExtras().get(KEY_DATA);
			isOk = photo.save(bmap);
			// The bitmap is recycled right after saving, so Photo.save must not keep using it once
			// it returns.
			bmap.recycle();
		}
		
		return isOk;
	}
	
	public boolean saveAvatar (Intent data)
	{
		boolean isOk = false;
		if (data != null && data.getExtras() != null && data.getExtras().get(KEY_DATA) != null)
		{
			Bitmap bmap = (Bitmap) data.getExtras().get(KEY_DATA);
			isOk = FileUtils.saveBitmap(bmap, Mom.getAvatar());
			// Recycled as soon as the avatar file is written, whether or not saving succeeded.
			bmap.recycle();
		}
		
		return isOk;
	}

	public void createSource()
	{
		PictureUtils.startCamera(getOwnActivity());
	}
}
