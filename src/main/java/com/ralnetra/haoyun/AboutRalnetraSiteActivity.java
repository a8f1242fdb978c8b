package com.ralnetra.haoyun;

/**
 * The company's website, as a link the browser opens.
 */
public class AboutRalnetraSiteActivity extends AbstractActivity {

	/**
	 * Static screen: everything shown comes from the about_ralnetra_site layout.
	 */
	@Override
	protected int getContentViewResourceId() {
		return R.layout.about_ralnetra_site;
	}
}
