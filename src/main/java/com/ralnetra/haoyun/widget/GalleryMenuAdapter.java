/*
 * Gallery adapter that shows one ImageView for each drawable resource id. Each image is sized to
 * the given width and height in pixels and scaled with FIT_CENTER. The resource id doubles as both
 * the item and the item id.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryMenuAdapter extends BaseAdapter {
	
	private Context _context;
	private int[] _resourceIds;
	private int _w, _h;

	public GalleryMenuAdapter(Context context, int[] resourceIds, int w, int h)
	{
		this._context = context;
		this._resourceIds = resourceIds;
		this._w = w;
		this._h = h;
	}

	@Override
	public int getCount() {
		// A null array counts as zero items.
		return _resourceIds != null ? _resourceIds.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resource id, autoboxed to Integer, or 0 for positions past the end.
		return position < this.getCount() ? _resourceIds[position] : 0;
	}

	@Override
	public long getItemId(int position) {
		return position < this.getCount() ? _resourceIds[position] : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is created on every call, and the Gallery layout params fix its size at
		// _w by _h.
		ImageView imageView = new ImageView(_context);
		imageView.setImageResource(_resourceIds[position]);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(_w, _h));
		return imageView;
	}

}
