/*
 * ViewSwitcher2 variant for images. Each setter loads a resource, URI or drawable into either the
 * previous or the next child, cast to ImageView, and then calls showNext. The children must
 * therefore be ImageViews, or the cast fails.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageSwitcher2 extends ViewSwitcher2
{
	public ImageSwitcher2(Context context) {
		super(context);
	}

	public ImageSwitcher2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	/**
	 * Fills the view returned by getPreviousView rather than the next one; both kinds of setter
	 * end with the same showNext call.
	 */
	public void setPreviousImageResource(int resid) {
		ImageView image = (ImageView) getPreviousView();
		image.setImageResource(resid);
		showNext();
	}

	public void setNextImageResource(int resid) {
		ImageView image = (ImageView) getNextView();
		image.setImageResource(resid);
		showNext();
	}

	public void setPreviousImageURI(Uri uri) {
		ImageView image = (ImageView) getPreviousView();
		image.setImageURI(uri);
		showNext();
	}

	public void setNextImageURI(Uri uri) {
		ImageView image = (ImageView) getNextView();
		image.setImageURI(uri);
		showNext();
	}

	public void setPreviousImageDrawable(Drawable drawable) {
		ImageView image = (ImageView) getPreviousView();
		image.setImageDrawable(drawable);
		showNext();
	}

	public void setNextImageDrawable(Drawable drawable) {
		ImageView image = (ImageView) getNextView();
		image.setImageDrawable(drawable);
		showNext();
	}
	
}
