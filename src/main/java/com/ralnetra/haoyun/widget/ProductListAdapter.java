package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.util.FileUtils;

import java.util.List;
import java.util.Map;

/**
 * The product list: a HeaderAdapter whose rows also show the picture found at the asset path kept
 * under "product_picture".
 */
public class ProductListAdapter extends HeaderAdapter {

	/**
	 * The key under which each row holds the object that getItem returns.
	 */
	public static final String KEY_ITEM = "item";

	private Context _context;

	public ProductListAdapter(Context context, List<? extends Map<String, ?>> data, int headerResource,
			int resource, String[] from, int[] to) {
		super(context, data, headerResource, resource, from, to);
		_context = context;
	}

	@Override
	protected View createViewFromResource(int position, View convertView, ViewGroup parent) {
		// super binds the text fields first; the picture is set afterwards.
		View v = super.createViewFromResource(position, convertView, parent);
		if (position > 0) {
			// The row layout must contain R.id.product_picture, otherwise this throws.
			ImageView picture = (ImageView) v.findViewById(R.id.product_picture);
			// The picture is read from assets on every getView, including for recycled rows.
			picture.setImageBitmap(FileUtils.readAsBitmap(_context,
					(String) _data.get(position - 1).get("product_picture")));
		}
		return v;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 is the header; data row n sits at list position n + 1.
		return position == 0 ? null : _data.get(position - 1).get(KEY_ITEM);
	}
}
