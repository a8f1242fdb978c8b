/*
 * Base for the picture sources. Each subclass starts its source with createSource and turns the
 * returned result intent into a saved Photo or avatar, using the activity set through
 * setOwnActivity.
 */
package com.ralnetra.haoyun.picture;

import android.content.Intent;

import com.ralnetra.haoyun.AbstractActivity;
import com.ralnetra.haoyun.bean.Photo;

public abstract class PictureHandler
{
	public static final int REQUEST_PICK_PICTURE = 2;
	public static final int REQUEST_PICK_AVATAR = 3;

	/**
	 * Source flags for PictureHandlerFactory.createHandler. They form a separate set from the
	 * request codes above, even though the value 2 appears in both.
	 */
	public static final int PIC_FROM_DEFAULT = 0;
	public static final int PIC_FROM_CAMERA = 1;
	public static final int PIC_FROM_HAOYUN = 2;
	public static final int PIC_FROM_GALLERY = 3;
	
	protected AbstractActivity _ownActivity = null;

	public void setOwnActivity(AbstractActivity ownActivity)
	{
		this._ownActivity = ownActivity;
	}

	public AbstractActivity getOwnActivity()
	{
		return _ownActivity;
	}

	public abstract boolean save(Intent data, Photo photo);
	
	public abstract boolean saveAvatar (Intent data);
	
	public abstract void createSource();
}
