/*
 * Shows the shops of one city and lets the user open a shop on a map or phone the store. initView
 * must run before initData, because initData writes the city name into textCity. initData uses two
 * indices from the launching extras to pick one City out of the parsed raw shops resource.
 * ShopAdapter then renders that City. Tapping a row sends a geo: intent when the maps package is
 * installed, and otherwise shows a dialog that can search the Play Store for it.
 */
package com.ralnetra.haoyun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.haoyun.bean.City;
import com.ralnetra.haoyun.bean.Shop;
import com.ralnetra.haoyun.picture.adapter.ShopAdapter;
import com.ralnetra.haoyun.util.JsonUtils;

import java.io.InputStream;
import java.util.List;

public class ShopInfoCityActivity extends AbstractActivity
{
	
	/**
	 * Position in the parsed key list; with _cityIndex it selects one City in initData.
	 */
	private int _keyIndex;
	private int _cityIndex;
	TextView textCity;
	ShopAdapter adapter;
	ListView listView;
	/**
	 * Set only when the intent carries an extras bundle; otherwise it stays null when handed to
	 * ShopAdapter and in call().
	 */
	private City _city;
	private static final String TEL = "tel:";
	/**
	 * Exact package name that checkGooglePacket looks for before a geo: intent is sent.
	 */
	private static final String GOOGLE_MAP_PACKET = "com.google.android.apps.maps";
	private static final String MARKET_PACKET = "com.android.vending";
	static final String NAME = "name";
	static final String ADDRESS = "address";
	static final String LATITUDE = "latitude";
	static final String LONGITUDE = "longitude";
	/**
	 * Managed-dialog id, shared by showDialog and onCreateDialog.
	 */
	private static final int DIALOG_DOWN_MAP = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
		if (getIntent() != null)
		{
			Bundle bundle = getIntent().getExtras();
			// getExtras can return null; initData checks for that before reading.
			initData(bundle);
		}
		adapter = new ShopAdapter(this, _city);
		listView.setAdapter(adapter);
		// 列表项的点击事件添加
		listView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//跳转到定位地图界面
				if (checkGooglePacket(GOOGLE_MAP_PACKET))
				{
					Shop shop = adapter.getShop(position);
					startCityActivity(shop);
				}
				else
				{
					// The dialog is built once in onCreateDialog, and later showDialog calls reuse
					// it.
					showDialog(DIALOG_DOWN_MAP);
				}
				
			}	
		});
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_DOWN_MAP:
				
				dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.hint).setMessage(R.string.str_go_download_map)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int whichButton)
							{
								//能连接GooglePlay市场执行下载
								if(checkGooglePacket(MARKET_PACKET)){
									Uri uri = Uri.parse("market://search?q=pname:" + GOOGLE_MAP_PACKET);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
								else{
									Toast.makeText(ShopInfoCityActivity.this, getString(R.string.str_no_market), Toast.LENGTH_SHORT).show(); 
								}
							}
								
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}
						}).create();
				break;
			}
		// Null is returned for any id other than DIALOG_DOWN_MAP.
		return dialog;
	}

	@Override
	protected int getContentViewResourceId()
	{
		return R.layout.shop_info_city;
	}

	private void initData(Bundle bundle)
	{
		if (bundle != null)
		{
			// getInt returns 0 for an absent key, so missing extras select the first key and its
			// first city.
			this._keyIndex = bundle.getInt("keyIndex");
			this._cityIndex = bundle.getInt("cityIndex");
			//加载shop List 列表
			InputStream is = getApplicationContext().getResources().openRawResource(R.raw.shops);
			// The raw resource is parsed on each call. For example, keyIndex 2 with cityIndex 0
			// takes the first city under the third key.
			this._city = JsonUtils.getKeys(is).get(this._keyIndex).getCities().get(this._cityIndex);
			//更新当前集合点城市
			if (this._city != null)
			{
				this.textCity.setText(String.format(getString(R.string.shop_city),
							this._city.getCityName()));
			}
		}
	}

	private void initView()
	{

		this.textCity = (TextView)findViewById(R.id.text_city);
		this.listView = (ListView)findViewById(R.id.shops);
	}
	
	/**
	 * Walks every installed package (flags 0) and stops at the first exact name match. An entry
	 * whose versionName is null is skipped even when its name matches.
	 */
	private boolean checkGooglePacket(String packet)
	{
		boolean iSInstallGMap = false;  
		PackageManager manager = getPackageManager();  
	    List<PackageInfo> pkgList = manager.getInstalledPackages(0);
	     for(int i=0; i<pkgList.size(); i++) {  
	      PackageInfo pI = pkgList.get(i);  
	      if(pI.versionName!=null)  
	          if(packet.equals(pI.packageName)){ 
	           iSInstallGMap = true;  
	           break;  
	       }  
	     } 
	     return iSInstallGMap;
	}
	
	private void startCityActivity(Shop shop){
		// Name and address are appended with no separator. For example, latitude 31.2, longitude
		// 121.5, name "A" and address "B" give geo:31.2,121.5?q=AB.
		Intent intent = new Intent(Intent.ACTION_VIEW,
		Uri.parse("geo:"+shop.getLatitude()+","+shop.getLongitude()+"?q="+shop.getShopName()+shop.getAddress()));
		startActivity(intent);

	}

	
	/**
	 * 点击集合点打电话按钮，跳转到打点界面
	 */
	public void call(View v)
	{
		// The event is tracked only when a city was loaded; the call intent is sent either way.
		if ( _city != null ) {
			tracker.trackEvent("Store", "Order", _city.getCityName(), 1);
		}
		// Hyphens are stripped from the number resource, so "400-123-4567" becomes
		// "tel:4001234567". ACTION_CALL dials directly rather than opening the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(TEL + getString(R.string.str_phone_nummber).replace("-", "")));
		this.startActivity(intent);
	}
}
