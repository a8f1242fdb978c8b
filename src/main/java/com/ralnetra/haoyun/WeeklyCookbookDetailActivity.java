/*
 * Displays one recipe that arrives as a JSON string in the extras under KEY_ITEM_JSON_STRING. The
 * title, week, material, efficacy, methods and tips are filled as HTML-styled text, and the
 * picture is read from a path built from the item's "pinyin" value. A section whose value is an
 * empty string is hidden. If the string does not parse, every view is left unfilled.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.haoyun.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyCookbookDetailActivity extends AbstractActivity
{
	/**
	 * The list screen writes the item under this same key before starting this activity.
	 */
	public static final String KEY_ITEM_JSON_STRING = "KEY_ITEM_JSON_STRING";

	private TextView _weekTextView;
	private TextView _clTextView;
	private TextView _gxTextView;
	private TextView _functionTextView;
	private TextView _tipTextView;
	private ImageView _imageView;
	private JSONObject _cookbookItem;

	@Override
	protected int getContentViewResourceId()
	{
		return R.layout.cookbook_detail;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_weekTextView = (TextView)findViewById(R.id.item_week);
		_clTextView = (TextView)findViewById(R.id.item_cl);
		_gxTextView = (TextView)findViewById(R.id.item_gx);
		_functionTextView = (TextView)findViewById(R.id.item_function);
		_tipTextView = (TextView)findViewById(R.id.item_tip);
		_imageView = (ImageView)findViewById(R.id.item_image);
		try
		{
			// If parsing fails, _cookbookItem stays null and the whole fill block below is
			// skipped.
			_cookbookItem = new JSONObject(
					getStringParam(WeeklyCookbookDetailActivity.KEY_ITEM_JSON_STRING));
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		if (_cookbookItem != null)
		{
			try
			{
				TextView titleTextView = (TextView)this.findViewById(R.id.item_name);
				// getString throws JSONException for a missing key. That ends the block early, and
				// views filled before it keep their content.
				titleTextView.setText(_cookbookItem.getString("name"));
				TextPaint tp = titleTextView.getPaint(); 
				// Fake bold is set on the paint, so the whole title draws bold without a bold
				// font.
				tp.setFakeBoldText(true);
				_weekTextView.setText(Html.fromHtml(String.format("<font color=\"black\" font-weight=\"bold\">适用阶段: </font>孕期第%s周", _cookbookItem.getString("week"))));
				// A missing key throws rather than returning null, so only an empty string reaches
				// the GONE branch.
				if (_cookbookItem.getString("material") != null && !_cookbookItem.getString("material").equals(""))
				{
					// Labels get different runs of &nbsp; (nine after two-character labels, five
					// after the tips label, one after the methods label), which puts the values
					// roughly in one column.
					_clTextView.setText(Html.fromHtml(String.format("<font color=\"black\" font-weight=\"bold\">材料:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</font>%s", _cookbookItem.getString("material"))));
				}
				else {
					_clTextView.setVisibility(View.GONE);
				}
				
				if (_cookbookItem.getString("efficacy") != null && !_cookbookItem.getString("efficacy").equals(""))
				{
					_gxTextView.setText(Html.fromHtml(String.format("<font color=\"black\" font-weight=\"bold\">功效:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</font>%s", _cookbookItem.getString("efficacy"))));
				}
				else {
					_gxTextView.setVisibility(View.GONE);
				}

				if (_cookbookItem.getString("methods") != null && !_cookbookItem.getString("methods").equals(""))
				{
					_functionTextView.setText(Html.fromHtml(String.format("<font color=\"black\" font-weight=\"bold\">制作方法: </font>%s", _cookbookItem.getString("methods"))));
				}
				else {
					_functionTextView.setVisibility(View.GONE);
				}

				if (_cookbookItem.getString("tips") != null && !_cookbookItem.getString("tips").equals(""))
				{
					_tipTextView.setText(Html.fromHtml(String.format("<font color=\"black\" font-weight=\"bold\">小贴士:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</font>%s", _cookbookItem.getString("tips"))));
				}
				else {
					_tipTextView.setVisibility(View.GONE);
				}

				// For example, pinyin "abc" gives "cookbook_pics/abc.jpg", the same path the list
				// rows use.
				_imageView.setImageBitmap(FileUtils.readAsBitmap(this, String.format(
						WeeklyCookbookMainActivity.COOKBOOK_PIC_PATH, _cookbookItem.getString("pinyin"))));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
