/*
 * Shows a bundled shape table HTML page by supplying its title resource and asset URL to
 * AbstractHtmlActivity.
 */
package com.ralnetra.haoyun;

public class ShapeTableActivity extends AbstractHtmlActivity
{
	private static final String URL = "file:///android_asset/born/shape_table.html";

	@Override
	protected int getTitleResourceId()
	{
		return R.string.shape_table;
	}

	@Override
	protected String getUrl()
	{
		return URL;
	}
}
