/*
 * Lists the shops of one City, one row per shop with its name over its address, using the shop
 * list the city returns at construction time. Each getView inflates a new shop_item row rather
 * than reusing convertView.
 */
package com.ralnetra.haoyun.picture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.bean.City;
import com.ralnetra.haoyun.bean.Shop;

import java.util.List;

public class ShopAdapter extends BaseAdapter
{
	Context _context;
	City _city;
	List<Shop> _shops; 
	
	public ShopAdapter(Context con, City city)
	{
		this._context = con;
		this._city = city;
		this._shops = _city.getShops();
	}

	public int getCount()
	{
		return _shops.size();
	}

	public Object getItem(int position)
	{
		return _shops.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Same element as getItem but typed as Shop. A position outside the list throws, as List.get
	 * does.
	 */
	public Shop getShop(int position)
	{
		return _shops.get(position);
	}
	
	private View makeItemView(String strTitle, String strText)
	{
		LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.shop_item, null);
		
		TextView title = (TextView)view.findViewById(R.id.itemTitle);
		title.setText(strTitle);
		
		TextView text = (TextView)view.findViewById(R.id.itemText);
		text.setText(strText);
			
		return view;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		Shop shop = _shops.get(position);
		View view = makeItemView(shop.getShopName(), shop.getAddress());
		return view;
	}

}
