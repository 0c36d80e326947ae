package com.pelnenix.bearing.analytics;

import android.util.Log;

import com.pelnenix.util.analytics.TrackedParameterType;

/** Stand-in for the analytics service, which is not part of this code: it writes each event to the log. */
public class AnalyticsEngine {

	public static void logPageView(String title, TrackedParameterType type) {
		Log.i("AnalyticsEngine", "page view: " + title + " " + type);
	}

	public static void logEventFilterApplied(String list, boolean bookmarked, int speakers, int tracks, int tags) {
		Log.i("AnalyticsEngine", "filter applied: " + list + " bookmarked=" + bookmarked + " speakers=" + speakers
				+ " tracks=" + tracks + " tags=" + tags);
	}
}
