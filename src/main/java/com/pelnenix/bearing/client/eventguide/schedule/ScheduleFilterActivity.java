/*
 * Hosts a two-step filter picker in one container: a category fragment first, then an item
 * fragment for the chosen category, swapped by replace transactions. The current filter travels
 * between them as a query string under the "filterQueryString" argument. It is seeded from the
 * launching intent and returned to the caller as a result extra when the filter is applied. The
 * back key and the Up button step from the item fragment back to the category fragment instead of
 * closing the activity. ActiveEventHelper restores and saves the active event across recreation.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.pelnenix.appejGuSNKKZt.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.util.DebugConstants;

/**
 * Activity that covers both activity category and activity item fragments, replacing them as
 * necessary.
 */
public class ScheduleFilterActivity extends BaseToolbarActivity implements ActiveEventHelper.IActiveEventContext {

    public static final boolean DEBUG = DebugConstants.DEBUG_SCHEDULE;
    private static final String TAG = ScheduleFilterActivity.class.getSimpleName();

    private Event event;

    @Override protected int specifyContentViewId() {
        return R.layout.view_schedule_filter_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the active event from saved state or the intent, so getActiveEvent has a value
        // for the hosted fragments.
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);

        // Runs only on first creation; after recreation the fragment manager restores whichever
        // fragment was showing, and adding one here would replace it.
        if (savedInstanceState == null) {
            Fragment fragment = new ScheduleFilterCategoryFragment();
            Bundle args = new Bundle();
            args.putString("filterQueryString",
                    getIntent().getStringExtra("filterQueryString"));

            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActiveEventHelper.saveActiveEvent(outState, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is routed through onBackPressed so it takes the same item-to-category step.
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        // The transactions here are never added to the back stack, so the default back action
        // would finish the activity; instead a fresh category fragment is built from the item
        // fragment's current filter.
        if (frag != null && frag instanceof ScheduleFilterItemFragment) {
            backToFilterCategoryFragment(((ScheduleFilterItemFragment)frag).getScheduleFilter());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Launches the activity item fragment with the appropriate filter query string and
     * filter category populated.
     */
    public void launchFilterItemFragment(String category, ScheduleFilter scheduleFilter) {

        Fragment newFrag = new ScheduleFilterItemFragment();
        Bundle args = new Bundle();
        // The item fragment gets the whole filter string, not just its own category's part, so
        // selections in other categories survive the round trip.
        args.putString("filterQueryString",
                scheduleFilter.getFilterQueryString());
        args.putString("filterCategory", category);

        newFrag.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, newFrag)
                .commit();

    }

    /**
     * Switches the activity filter fragment from "item" to "category".
     */
    public void backToFilterCategoryFragment(ScheduleFilter scheduleFilter) {
        // A new fragment is built each time, so the category screen reflects the filter string
        // passed in rather than any earlier fragment state.
        Fragment newFrag = new ScheduleFilterCategoryFragment();
        Bundle args = new Bundle();
        args.putString("filterQueryString",
                scheduleFilter.getFilterQueryString());

        newFrag.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, newFrag)
                .commit();
    }

    /**
     * Finishes the activity and returns the filter string to the activity calling this.
     */
    public void applySelectedFilter(ScheduleFilter scheduleFilter) {
        // Log analytics events for the applied filter criteria.
        AnalyticsEngine.logEventFilterApplied("activities",
                scheduleFilter.hasFilter("bookmarked"),
                scheduleFilter.getOidCountForFilter("speaker_oid"),
                scheduleFilter.getOidCountForFilter("track_oid"),
                scheduleFilter.getOidCountForFilter("tag_oid"));

        // The result carries only the serialized filter string; the caller rebuilds a
        // ScheduleFilter from it.
        Intent data = new Intent();
        data.putExtra("filterQueryString", scheduleFilter.getFilterQueryString());
        setResult(RESULT_OK, data);

        finish();
    }

    @Override
    public Event getActiveEvent() {
        // Returns null until ActiveEventHelper has called setActiveEvent.
        return event;
    }

    @Override
    public void setActiveEvent(Event event) {
        this.event = event;
    }
}
