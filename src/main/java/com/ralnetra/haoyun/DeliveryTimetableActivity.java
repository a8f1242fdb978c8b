/*
 * Shows the bundled delivery_timetable.html asset page, titled by R.string.delivery_timetable,
 * through AbstractHtmlActivity.
 */
package com.ralnetra.haoyun;

public class DeliveryTimetableActivity extends AbstractHtmlActivity {
	
	private static final String URL = "file:///android_asset/born/delivery_timetable.html";

	@Override
	protected int getTitleResourceId() {
		return R.string.delivery_timetable;
	}

	@Override
	protected String getUrl() {
		return URL;
	}

}
