package com.ralnetra.haoyun;

/**
 * A few words about the company.
 */
public class AboutRalnetraActivity extends AbstractActivity {

	/**
	 * Static screen: everything shown comes from the about_ralnetra layout.
	 */
	@Override
	protected int getContentViewResourceId() {
		return R.layout.about_ralnetra;
	}
}
