/*
 * A no-op source: both save methods report failure, and createSource starts nothing.
 */
package com.ralnetra.haoyun.picture;

import android.content.Intent;

import com.ralnetra.haoyun.bean.Photo;

public class DefaultHandler extends PictureHandler
{
	public boolean save (Intent data, Photo photo)
	{
		return false;
	}
	
	public boolean saveAvatar (Intent data)
	{
		return false;
	}

	public void createSource()
	{
	}
}
