// Stand-in for the Google Analytics SDK v1 (com.google.android.apps.analytics), which no registry
// serves. It keeps the session's events in memory until dispatch() and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> pending = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (accountId != null) {
			pending.add(category + "/" + action + "/" + label + "/" + value);
		}
	}

	public synchronized boolean dispatch() {
		if (accountId == null || pending.isEmpty()) {
			return false;
		}
		pending.clear();
		return true;
	}

	public synchronized void stopSession() {
		accountId = null;
		pending.clear();
	}
}
