/*
 * View kinds sent with a page view to AnalyticsEngine.logPageView: a plain or a filtered list.
 */
package com.pelnenix.util.analytics;

public enum TrackedParameterType {
	VIEW_TYPE_LIST,
	VIEW_TYPE_FILTERED_LIST
}
