/*
 * Shows one web page under a title bar: subclasses give a title resource and a URL, onCreate finds
 * the views in R.layout.html, loads the URL and hides the spinner when loading ends.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class AbstractHtmlActivity extends AbstractActivity {

	protected WebView _webView;

	private ProgressBar _loadingIndicator;
	private TextView _textTitle;

	@Override
	public void onCreate (Bundle savedInstanceState) {

		// The base onCreate inflates R.layout.html through getContentViewResourceId, so the
		// lookups below must follow it.
		super.onCreate (savedInstanceState);

		_textTitle = (TextView) findViewById (R.id.text_title);
		_webView = (WebView) findViewById (R.id.web_view);
		_loadingIndicator = (ProgressBar) findViewById (R.id.progressbar_loading);
		
		_textTitle.setText (getTitleResourceId ());

		_webView.setWebChromeClient (new WebChromeClient () {

			@Override
			public void onProgressChanged (WebView view, int progress) {

				// Progress reaches 100 when a page finishes; the spinner is hidden then and
				// nothing here shows it again for later pages.
				if (progress >= 100) {

					_loadingIndicator.setVisibility (View.GONE);
				}
			}
		});

		_webView.loadUrl (getUrl ());
	}

	@Override
	protected int getContentViewResourceId () {

		return R.layout.html;
	}

	protected abstract int getTitleResourceId ();

	protected abstract String getUrl ();
}
