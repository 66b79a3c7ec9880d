/*
 * Stand-in for the analytics library's EasyTracker, which no registry serves. The analytics
 * service is not rebuilt: this only lets the screens' start and stop calls run, and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
