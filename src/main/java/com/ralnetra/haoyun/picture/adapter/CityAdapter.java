/*
 * Feeds a sectioned city list. The constructor flattens each Key into a header entry followed by
 * its cities in one list, and the SectionIndexer lookups map a section's key text to that header's
 * position. getView tells headers and cities apart by their type and inflates a fresh key or city
 * row on every call.
 */
package com.ralnetra.haoyun.picture.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.bean.City;
import com.ralnetra.haoyun.bean.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityAdapter extends BaseAdapter implements SectionIndexer
{
	private static final String TAG = CityAdapter.class.getSimpleName();
	
	static final int KEY = 0;
	static final int CITY = 1;
	
	Context _context;
	List<Key> _keys;
	/**
	 * Mixes Key headers and City rows in display order. It is built once in the constructor, so
	 * later changes to the keys list are not shown.
	 */
	List _temp = new ArrayList();
	int keyPosition;
	
	int offset;
	int _keyIndex;
	int _cityIndex;
	String[] _sections;
	HashMap<String,Integer> _alphaIndexer;
	boolean isKey;
	
	public List getTemp()
	{
		return _temp;
	}	
	
	public CityAdapter(Context con, List<Key> keys)
	{
		this._keys = keys;
		this._context = con;
		initData();
	}	
	
	public int getCount()
	{
		
		return _temp.size();
	}

	public long getItemId(int position)
	{
		
		return 0;
	}

	public Object getItem(int position)
	{
		// A position past the end gives null instead of throwing.
		if(position<_temp.size())
		return _temp.get(position);
		else
			return null;
	}
	
	/**
	 * Example: keys A with two cities and B with one give _temp [A, c1, c2, B, c3], with A mapped
	 * to 0 and B to 3. Each header is a new Key holding only the key text and index, so it carries
	 * no cities.
	 */
	private void initData()
	{
		_alphaIndexer = new HashMap<String, Integer>();
		_sections = new String[_keys.size()];
		for (int i = 0; i < _keys.size(); i++)
		{
			
			Key akey = _keys.get(i);
			Key key = new Key();
			key.setKey(akey.getKey());
			key.setKeyIndex(akey.getKeyIndex());
			// If two keys share the same text, the later header's position replaces the earlier
			// one.
			_alphaIndexer.put(akey.getKey(), _temp.size());
			_sections[i] = akey.getKey();
			_temp.add(key);
			
			List<City>cities = akey.getCities();
			for (int j = 0; j < cities.size(); j++)
			{
				_temp.add(cities.get(j));
			}
		}
		
	}


	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		if (_temp.get(position) instanceof Key)
		{
			Key key = (Key) _temp.get(position);
			view = makeView(key.getKey(),KEY);
		}
		else
		if (_temp.get(position) instanceof City)
		{
			City city = (City) _temp.get(position);
			view = makeView(city.getCityName(), CITY);
		}

		return view;
	}


	private View makeView(String str,int type)
	{
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = null;
		if(type == KEY){
			view = inflater.inflate(R.layout.key_item, null);
			TextView tv = (TextView) view.findViewById(R.id.keyItem);
			tv.setText(str);
		}else{
			view = inflater.inflate(R.layout.city_item, null);
			TextView tv = (TextView) view.findViewById(R.id.cityItem);
			tv.setText(str);
		}
		
		return view;
	}

	/**
	 * section indexes _sections, so it must lie between 0 and the number of keys minus one. With
	 * the example above, section 1 returns 3.
	 */
	public int getPositionForSection(int section)
	{
		String strSection = _sections[section];
		int position = _alphaIndexer.get(strSection);
		Log.w(TAG, "section:"+strSection + ",positon:"+position);
		return position;
	}

	public int getSectionForPosition(int position)
	{
		return 1;	
	}

	public Object[] getSections()
	{
		
		return _sections;
	}	
	
}
