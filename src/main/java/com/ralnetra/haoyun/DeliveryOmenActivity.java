/*
 * Shows the bundled delivery_omen.html asset page, titled by R.string.delivery_omen, through
 * AbstractHtmlActivity.
 */
package com.ralnetra.haoyun;

public class DeliveryOmenActivity extends AbstractHtmlActivity {
	
	private static final String URL = "file:///android_asset/born/delivery_omen.html";

	@Override
	protected int getTitleResourceId() {
		return R.string.delivery_omen;
	}

	@Override
	protected String getUrl() {
		
		return URL;
	}

}
