/*
 * Shows a list of Babyname objects, one row per name. Each row has a boy or girl icon and the text
 * "name chineseName". A null list is treated as empty.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.bean.Babyname;

import java.util.List;
import java.util.WeakHashMap;

public class BabynameSearchListAdapter extends BaseAdapter {
	
	private List<Babyname> _babynames;
	private int _itemResource;
	private LayoutInflater _inflater;
	
	protected final WeakHashMap<View, View[]> _holders = new WeakHashMap<View, View[]>();

	public BabynameSearchListAdapter(Context context, List<Babyname> babynames, int itemResource) {
		_babynames = babynames;
		_itemResource = itemResource;
		
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never calls getView.
		return _babynames == null ? 0 : _babynames.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return position >= 0 && position < getCount() ? _babynames.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// A recycled row is reused. Both the icon and the text are set on every call, so nothing
		// from the row's previous item remains.
		if(convertView != null) {
			v = convertView;
		}
		else {
			v = _inflater.inflate(_itemResource, parent, false);
		}
		Babyname babyname = _babynames.get(position);
		ImageView iv = (ImageView)v.findViewById(R.id.icon_gender);
		iv.setImageResource(babyname.isBoy() ? R.drawable.icon_gender_boy : R.drawable.icon_gender_girl);
		TextView tv = (TextView)v.findViewById(R.id.text_name);
		// A single space joins the two names; for example, name "Lily" with Chinese name "莉莉"
		// shows "Lily 莉莉".
		tv.setText(babyname.getName() + " " + babyname.getChineseName());
		
		return v;
	}
}
