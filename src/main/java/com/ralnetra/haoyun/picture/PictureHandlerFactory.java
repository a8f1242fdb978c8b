/*
 * Maps a PIC_FROM_* flag to a new handler instance, and any other flag yields null. The caller
 * must still call setOwnActivity on the result.
 */
package com.ralnetra.haoyun.picture;

public class PictureHandlerFactory
{
	public static PictureHandler createHandler(int flag)
	{
		PictureHandler handler = null;
		
		switch (flag)
		{
			case PictureHandler.PIC_FROM_DEFAULT:
				handler = new DefaultHandler();
				break;
				
			case PictureHandler.PIC_FROM_CAMERA:
				handler = new CameraHandler();
				break;
				
			case PictureHandler.PIC_FROM_GALLERY:
				handler = new GalleryHandler();
				break;
				
			case PictureHandler.PIC_FROM_HAOYUN:
				handler = new HaoyunAlbumHandler();
				break;
				
			default:
				handler = null;
				break;
		}
		
		return handler;
	}
}
