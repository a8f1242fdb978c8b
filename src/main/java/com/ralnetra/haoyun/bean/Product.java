/*
 * Holds one product's catalog data, built either empty through setters or from a JSON object whose
 * missing keys fall back to defaults. Picture paths come from the SKU, not the id, by formatting
 * it into a full-size or small folder pattern. toJSONString writes the same seven fields back
 * under a "product" key, so the expected flag lives in memory only and is never parsed or
 * serialized.
 */
package com.ralnetra.haoyun.bean;

import com.ralnetra.haoyun.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Product {
	public static final String PRODUCT_PIC_PATH = "product_pics/%d.jpg";
	public static final String PRODUCT_PIC_SMALL_PATH = "product_pics_small/%d.jpg";
	
	private int _id;
	private String _name;
	private int _price;
	private String _brand;
	private String _guige;
	private String _origin;
	private int _sku;
	private boolean _expected;
	
	public Product() {
	}
	
	/**
	 * Missing keys give id -1, price and sku 0, and empty strings; _expected stays false because
	 * it is not read here.
	 */
	public Product(JSONObject data) {
		_id = data.optInt("id", -1);
		_name = data.optString("name", "");
		_price = data.optInt("price", 0);
		_brand = data.optString("brand", "");
		_guige = data.optString("guige", "");
		_origin = data.optString("origin", "");
		_sku = data.optInt("sku", 0);
	}

	public int getId() {
		return _id;
	}
	public void setId(int id) {
		this._id = id;
	}
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}
	public int getPrice() {
		return _price;
	}
	public void setPrice(int price) {
		this._price = price;
	}
	public String getBrand() {
		return _brand;
	}
	public void setBrand(String brand) {
		this._brand = brand;
	}
	public boolean hasGuige() {
		return !StringUtils.isNullOrEmpty(_guige);
	}
	public String getGuige() {
		return _guige;
	}
	public void setGuige(String guige) {
		this._guige = guige;
	}
	public String getOrigin() {
		return _origin;
	}
	public void setOrigin(String origin) {
		this._origin = origin;
	}
	public int getSku() {
		return _sku;
	}
	public void setSku(int sku) {
		this._sku = sku;
	}
	public boolean isExpected() {
		return _expected;
	}
	public void setExpected(boolean expected) {
		this._expected = expected;
	}
	/**
	 * Uses the SKU as the file name, e.g. sku 123 gives "product_pics/123.jpg", so products
	 * sharing a SKU share a picture.
	 */
	public String getPictureFilename() {
		return getProductPictureFilename(_sku);
	}
	public String getPictureFilenameSmall() {
		return getProductPictureFilenameSmall(_sku);
	}
	public static String getProductPictureFilename(int sku) {
		return String.format(PRODUCT_PIC_PATH, sku);
	}
	public static String getProductPictureFilenameSmall(int sku) {
		return String.format(PRODUCT_PIC_SMALL_PATH, sku);
	}
	
	/**
	 * Returns text like {"product":{"id":...}}, or an empty string if building it throws
	 * JSONException. String fields left null by the no-arg constructor are dropped, since org.json
	 * removes a key put with a null value.
	 */
	public String toJSONString() {
		String result = "";
		JSONObject productData = new JSONObject();
		try {
			productData.put("id", _id);
			productData.put("name", _name);
			productData.put("price", _price);
			productData.put("brand", _brand);
			productData.put("guige", _guige);
			productData.put("origin", _origin);
			productData.put("sku", _sku);
			result = new JSONStringer().object()
			.key("product").value(productData).endObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String toString() {
		return "Product [_id=" + _id + ", _name=" + _name + ", _price="
				+ _price + ", _brand=" + _brand + ", _guige=" + _guige
				+ ", _origin=" + _origin + ", _sku=" + _sku + ", _expected="
				+ _expected + "]";
	}
}
