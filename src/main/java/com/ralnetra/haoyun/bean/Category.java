/*
 * Describes one item category of a given list type: a name, a specification text ("guige"), a list
 * of product IDs, and expected and prepared flags. Products arrive as a comma-separated string,
 * from JSON or setProducts(String), and are parsed into integers. getProductsAsString writes them
 * back in the same comma form. getCategory renders the name and specification as styled HTML text,
 * and getExpectationType maps the list type to a related key.
 */
package com.ralnetra.haoyun.bean;

import android.text.Html;

import com.ralnetra.haoyun.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Category {
	
	public static final String TYPE_USER_ITEMS = "userItems";
	public static final String TYPE_NEWBORN_ITEMS = "newBornItems";
	public static final String TYPE_BABY_ITEMS = "babyItems";
	public static final String TYPE_MOTHER_ITEMS = "motherItems";
	public static final String TYPE_OTHER_ITEMS = "otherItems";
	
	public static final long DUMMY_ID = -1;
	
	private long _id;
	private String _type;
	private String _name;
	private String _guige;
	private List<Integer> _products; // product IDs
	private boolean _expected;
	private boolean _prepared;
	
	public Category() {
		// empty category
	}
	
	public Category(String type) {
		_type = type;
	}
	
	/**
	 * The type is the empty string here, so getExpectationType falls through to
	 * "motherExpectations" for categories built this way.
	 */
	public Category(JSONObject o) {
		this("", o); // init without type
	}
	
	/**
	 * Missing "name" or "guige" become empty strings, and a missing "products" leaves an empty
	 * list.
	 */
	public Category(String type, JSONObject o) {
		_type = type;
		_name = o.optString("name", "");
		_guige = o.optString("guige", "");
		
		// products is list of product IDs split by comma
		setProducts(o.optString("products", ""));
	}

	public long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}
	
	/**
	 * The name is wrapped in bold, and the full-width colon is added only when there is a
	 * specification. For example, name "A" with an empty guige gives just a bold "A".
	 */
	public CharSequence getCategory() {
		StringBuilder buf = new StringBuilder("<b>");
		buf.append(_name);
		if(!StringUtils.isNullOrEmpty(_guige)) {
			buf.append("：");
		}
		buf.append("</b>")
			.append(_guige);
		return Html.fromHtml(buf.toString());
	}

	public String getGuige() {
		return _guige;
	}

	public void setGuige(String guige) {
		_guige = guige;
	}
	
	public boolean hasProduct() {
		return !getProducts().isEmpty();
	}

	/**
	 * Created lazily so callers always get a usable list, even after the no-argument constructor
	 * or setProducts(null).
	 */
	public List<Integer> getProducts() {
		if(null == _products) {
			_products = new ArrayList<Integer>();
		}
		return _products;
	}
	
	public void setProducts(List<Integer> products) {
		_products = products;
	}
	
	/**
	 * Each ID is followed by a comma, the last one included, e.g. [3, 7] gives "3,7,". A null list
	 * gives "". setProducts(String) reads this form back.
	 */
	public String getProductsAsString() {
		StringBuilder buf = new StringBuilder();
		if(_products != null) {
			for(Integer product : _products) {
				buf.append(product).append(",");
			}
		}
		return buf.toString();
	}
	
	/**
	 * Clears the current list first, so the call replaces rather than appends. Empty pieces, such
	 * as the middle of "3,,7", are skipped, as are IDs for which isProductNeedRemove is true. The
	 * rest go through StringUtils.toInt.
	 */
	public void setProducts(String strProducts) {
		getProducts().clear();
		if(!StringUtils.isNullOrEmpty(strProducts)) {
			String[] products = strProducts.split(",");
			for(String product : products) {
				if(!StringUtils.isNullOrEmpty(product)&& !isProductNeedRemove(product)) { // non-blank
					getProducts().add(StringUtils.toInt(product));
				}
			}
		}
	}

	/**
	 * Compares the raw piece as text, so only exact matches of these four IDs are dropped. A piece
	 * with surrounding spaces would not match.
	 */
	public boolean isProductNeedRemove(String string) {
		return string.equals("9032") || string.equals("9033") 
				|| string.equals("9034") || string.equals("9035");
		
	}

	public boolean isExpected() {
		return _expected;
	}

	public void setExpected(boolean expected) {
		this._expected = expected;
	}

	public boolean isPrepared() {
		return _prepared;
	}
	
	public void setPrepared(boolean prepared) {
		_prepared = prepared;
	}

	/**
	 * "userItems" gives "userExpectations" and "newBornItems" gives "newBornExpectations". Every
	 * other type, null included, gives "motherExpectations".
	 */
	public String getExpectationType() {
		return TYPE_USER_ITEMS.equals(_type)?"userExpectations":
			TYPE_NEWBORN_ITEMS.equals(_type)?"newBornExpectations":
				"motherExpectations";
	}

	@Override
	public String toString() {
		return "Category [_id=" + _id + ", _type=" + _type + ", _name=" + _name + ", _guige=" + _guige
				+ ", _products=" + _products + ", _expected=" + _expected + ", _prepared=" + _prepared
				+ "]";
	}

}
