/*
 * Turns a map of key to baby names into one flat list. Sections are sorted by key, and each one
 * contributes a header row followed by its names. Every positional lookup walks the sections in
 * order and subtracts each section's row count, header included, until the position falls inside
 * one. For example, with "A" holding 2 names (3 rows) and "B" holding 1 name (2 rows), position 3
 * is B's header and position 4 is B's first name. The sorted keys also serve as SectionIndexer
 * sections.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.bean.Babyname;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BabynameAlphabetListAdapter extends BaseAdapter implements SectionIndexer {
	
	private static final String TAG = BabynameAlphabetListAdapter.class.getSimpleName();
	
	/**
	 * Kept in the same order as _sectionIndexs, so section index i always matches key i.
	 */
	private List<Section<Babyname>> _sections = new ArrayList<BabynameAlphabetListAdapter.Section<Babyname>>();
	private int _headerResource;
	private int _itemResource;
	private LayoutInflater _inflater;
	
	private String[] _sectionIndexs;
	
	protected final WeakHashMap<View, View[]> _holders = new WeakHashMap<View, View[]>();

	public BabynameAlphabetListAdapter(Context context, Map<String, List<Babyname>> babynameSectionMap, int headerResource, int itemResource) {
		_headerResource = headerResource;
		_itemResource = itemResource;
		
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		_sectionIndexs = babynameSectionMap.keySet().toArray(new String[0]);
		// Natural String order, which also fixes the order of the rows and of the fast-scroll
		// sections.
		Arrays.sort(_sectionIndexs);
		for(String sectionIndex : _sectionIndexs) {
			Section<Babyname> section = new Section<Babyname>();
			section.setKey(sectionIndex);
			// The map's entries are copied into the section's own list, which getData creates on
			// first use.
			section.getData().addAll(babynameSectionMap.get(sectionIndex));
			_sections.add(section);
		}
	}

	@Override
	public int getCount() {
		// Counts header rows as well; an empty map gives 0.
		int count = 0;
		for(Section<Babyname> section : _sections) {
			count += section.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for(Section<Babyname> section : _sections) {
			// Relative position 0 is the header, so it returns the key String. Any later position
			// n returns the Babyname at data index n - 1. Positions past the end return null.
			if(position < section.getCount()) {
				if(position == 0) {
					return section.getKey();
				}
				else {
					return section.getData().get(position -1);
				}
			}
			else {
				position -= section.getCount();
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		for(Section<Babyname> section : _sections) {
			if(position < section.getCount()) {
				// Header rows and name rows use different layouts, but both write into a view with
				// id text_name.
				if(position == 0) {
					v = _inflater.inflate(_headerResource, parent, false);
					TextView tv = (TextView)v.findViewById(R.id.text_name);
					tv.setText(section.getKey());
				}
				else {
					v = _inflater.inflate(_itemResource, parent, false);
					Babyname babyname = section.getData().get(position - 1);
					ImageView iv = (ImageView)v.findViewById(R.id.icon_gender);
					iv.setImageResource(babyname.isBoy() ? R.drawable.icon_gender_boy : R.drawable.icon_gender_girl);
					TextView tv = (TextView)v.findViewById(R.id.text_name);
					tv.setText(babyname.getName() + " " + babyname.getChineseName());
				}
				break;
			}
			else {
				position -= section.getCount();
			}
			
		}
		return v;
	}

	@Override
	public int getPositionForSection(int section) {
		int position = 0;
		if(section < _sections.size()) {
			for(int i=0; i<section; i++) {
				position += _sections.get(i).getCount();
			}
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Uses the same walk as getItem; a position past the end falls back to section 0.
		for(int i=0; i<_sections.size(); i++) {
			if(position < _sections.get(i).getCount()) {
				return i;
			}
			else {
				position -= _sections.get(i).getCount();
			}
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		return _sectionIndexs;
	}

	
	class Section<T> {
		
		String _key;
		List<T> _data;
		
		public String getKey() {
			return _key;
		}
		public void setKey(String key) {
			this._key = key;
		}
		
		public List<T> getData() {
			if(_data == null) {
				_data = new ArrayList<T>();
			}
			return _data;
		}
		public void setData(List<T> data) {
			this._data = data;
		}
		// 包含分组标题所占的一行
		public int getCount() {
			return getData().size()+1;
		}
	}
}
