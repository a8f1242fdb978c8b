/*
 * Web page screen that shows a fixed recommendations page; the base class loads whatever getUrl
 * returns, under the title from getTitleResourceId.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;

public class AppRecommendActivity extends AbstractHtmlActivity {

	private static final String URL = "http://m.appvendor.example/app/index.php?ename=haoyun_android";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Make WebView background transparent
		_webView.setBackgroundColor(0x00000000);
		// Once the colour is cleared, the settings drawable is drawn behind the page.
		_webView.setBackgroundResource(R.drawable.settings_background);
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.application_recommended;
	}

	@Override
	protected String getUrl() {
		return URL;
	}
}
