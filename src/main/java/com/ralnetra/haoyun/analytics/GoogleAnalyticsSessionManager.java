/*
 * Reference-counts started screens in a process-wide singleton so that the analytics session spans
 * the whole app's use. The first getInstance(Application) creates it; the no-argument getInstance
 * returns null until then.
 */
package com.ralnetra.haoyun.analytics;

import android.app.Application;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Counts the live screens of the process: the tracker's session starts when the first opens and
 * stops when the count is back at 0.
 */
public class GoogleAnalyticsSessionManager {

	private static GoogleAnalyticsSessionManager _instance;

	private final Application _application;
	private int _activityCount = 0;

	private GoogleAnalyticsSessionManager(Application application) {
		_application = application;
	}

	/**
	 * Only the first call's Application is kept; later arguments are ignored.
	 */
	public static synchronized GoogleAnalyticsSessionManager getInstance(Application application) {
		if (_instance == null) {
			_instance = new GoogleAnalyticsSessionManager(application);
		}
		return _instance;
	}

	public static synchronized GoogleAnalyticsSessionManager getInstance() {
		return _instance;
	}

	public synchronized void incrementActivityCount() {
		if (_activityCount == 0) {
			// A session starts only on the move from 0 to 1.
			GoogleAnalyticsTracker.getInstance().startNewSession(AnalyticsEventPath.PROFILE_ID, _application);
		}
		_activityCount++;
	}

	public synchronized void decrementActivityCount() {
		// Clamped at 0, so an extra decrement does not go negative. It still calls stopSession
		// again.
		_activityCount = Math.max(0, _activityCount - 1);
		if (_activityCount == 0) {
			GoogleAnalyticsTracker.getInstance().stopSession();
		}
	}
}
