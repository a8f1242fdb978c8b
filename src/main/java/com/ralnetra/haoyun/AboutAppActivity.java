/*
 * Fills the about screen's text_about_app with the app_version_text string formatted around the
 * app_version_name resource.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The app's name, version and copyright.
 */
public class AboutAppActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((TextView) findViewById(R.id.text_about_app)).setText(getString(R.string.app_version_text, getString(R.string.app_version_name)));
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.about_app;
	}
}
