/*
 * Robolectric tests drive a GuideActivity, loaded from a sample SQL event, through day browsing,
 * search, filtering, bookmarking and analytics logging, comparing the rendered rows from
 * GuideStart.rows with expected lists through waitFor. Setup loads the data, starts the activity
 * and moves the day spinner to position 1, so every test begins on DAY_1. Helpers reach into the
 * toolbar menu, the filter activity's list fragment, the content provider's list URIs and
 * ShadowLog. Several tests change data through the provider or recreate the activity, then check
 * that the shown state follows.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static com.pelnenix.bearing.client.eventguide.schedule.GuideStart.rows;
import static com.pelnenix.bearing.client.eventguide.schedule.GuideStart.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnenix.appejGuSNKKZt.R;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.widget.GuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	/**
	 * Time headers alternate with "[ ]" activity rows, so subList(0, 2) is the first header plus
	 * the keynote and subList(0, 4) drops only "CSS grids".
	 */
	static final List<String> DAY_1 = asList("2027-03-10 09:00", "[ ] 09:00  Opening keynote",
			"2027-03-10 10:30", "[ ] 10:30  Android layouts", "[ ] 10:30  CSS grids");

	ActivityController<GuideActivity> guide;

	@Before
	public void startOnDay1() throws Exception {
		GuideStart.load("sample-event.sql");
		guide = Robolectric.buildActivity(GuideActivity.class).setup();
		// Right after setup the spinner sits on its first entry, whose list holds the 2027-03-09
		// registration row; selecting position 1 then switches to DAY_1.
		shows(asList("2027-03-09 17:00", "[ ] 17:00  Early registration"));
		((Spinner) guide.get().findViewById(R.id.day_spinner)).setSelection(1);
		shows(DAY_1);
	}

	void shows(List<String> rows) {
		waitFor(() -> rows(guide.get()), rows);
	}

	void shows(int id, String text) {
		TextView view = guide.get().findViewById(id);
		// A hidden view yields null, so its text only counts once the view is shown.
		waitFor(() -> view.isShown() ? view.getText().toString() : null, text);
	}

	MenuItem search() {
		return ((Toolbar) guide.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
	}

	Intent filterButton() {
		((Toolbar) guide.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_filter).getActionView().performClick();
		// Clicking the filter action must start an activity for result; its intent is returned so
		// tests can reuse it as the request in receiveResult.
		return shadowOf(guide.get()).getNextStartedActivityForResult().intent;
	}

	Uri listUri(String list) {
		return EventContentProvider.buildListUri(guide.get().getActiveEvent(), list).build();
	}

	@Test
	public void browsesDayByDay() {
		Spinner days = guide.get().findViewById(R.id.day_spinner);
		// Four entries: position 0 is "Before event" and position 3 is "After event".
		assertEquals(asList("Before event", "After event", 4), asList(days.getItemAtPosition(0), days.getItemAtPosition(3), days.getCount()));
		days.setSelection(3);
		shows(asList("2027-03-12 10:00", "[ ] 10:00  Hackathon"));
		ContentValues values = new ContentValues();
		values.put("activity_name", "Hack day");
		// Renames activity oid 7 through the provider; the list must pick up the change, and it
		// must still show after recreate.
		guide.get().getContentResolver().update(listUri("activity-tracks"), values, "oid = 7", new String[0]);
		shows(asList("2027-03-12 10:00", "[ ] 10:00  Hack day"));
		guide.recreate();
		shows(asList("2027-03-12 10:00", "[ ] 10:00  Hack day"));
		values.put("event_oid", 2);
		// The values still carry the new name, and adding event_oid 2 with selection "1" moves the
		// rows away from the active event, so the day ends at the empty view.
		guide.get().getContentResolver().update(listUri("activity-tracks"), values, "1", new String[0]);
		shows(R.id.empty, "No activities");
	}

	@Test
	public void searchesTheDay() {
		search().expandActionView();
		((SearchView) search().getActionView()).setQuery("keynote", true);
		shows(DAY_1.subList(0, 2));
		((SearchView) search().getActionView()).setQuery("no such", true);
		// An unmatched query shows a search-specific empty message rather than "No activities".
		shows(R.id.empty, "No activities match the search");
		guide.recreate();
		// The query text survives activity recreation.
		assertEquals("no such", ((SearchView) search().getActionView()).getQuery().toString());
		shows(R.id.empty, "No activities match the search");
		search().collapseActionView();
		shows(DAY_1);
	}

	ListView filterList(ScheduleFilterActivity filterActivity) {
		// Running queued main-looper work lets fragment transactions finish before the container's
		// fragment is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListFragment) filterActivity.getSupportFragmentManager()
				.findFragmentById(R.id.container)).getListView();
	}

	@Test
	public void filtersByTwoTracks() {
		Intent request = filterButton();
		ScheduleFilterActivity filterActivity = Robolectric.buildActivity(ScheduleFilterActivity.class, request).setup().get();
		// Position 2 is the tracks category (asserted as "Tracks (2)" below); opening it replaces
		// the list, so the list is fetched again.
		filterList(filterActivity).performItemClick(null, 2, 2);
		ListView tracks = filterList(filterActivity);
		tracks.performItemClick(null, 0, tracks.getItemIdAtPosition(0));
		tracks.performItemClick(null, 1, tracks.getItemIdAtPosition(1));
		filterActivity.onBackPressed();
		ListView categories = filterList(filterActivity);
		assertEquals("Tracks (2)", categories.getItemAtPosition(2));
		// Position 4 applies the filter; the log entry checked is index 1 because index 0 is the
		// startup page view.
		categories.performItemClick(null, 4, 0);
		assertEquals("filter applied: activities bookmarked=false speakers=0 tracks=2 tags=0", logs("AnalyticsEngine").get(1));

		// Hands the filter activity's result back to the guide as the answer to the original
		// request.
		shadowOf(guide.get()).receiveResult(request, shadowOf(filterActivity).getResultCode(),
				shadowOf(filterActivity).getResultIntent());
		// The two chosen tracks keep the keynote and Android layouts, dropping "CSS grids".
		shows(DAY_1.subList(0, 4));
		shows(R.id.filter_banner_text, "Filtered by: Mobile, Data");
		guide.recreate();
		shows(R.id.filter_banner_text, "Filtered by: Mobile, Data");
		shows(DAY_1.subList(0, 4));
		guide.get().findViewById(R.id.filter_banner_clear_button).performClick();
		assertEquals(View.GONE, guide.get().findViewById(R.id.filter_banner_container).getVisibility());
		shows(DAY_1);
	}

	@Test
	public void bookmarksATappedActivity() {
		boolean[] told = {false};
		guide.get().getContentResolver().registerContentObserver(listUri("my-schedule"), false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				told[0] = true;
			}
		});
		RecyclerView list = guide.get().findViewById(R.id.list);
		// Indices count headers: 1 is the keynote, 3 Android layouts, 4 CSS grids; row 4 is tapped
		// twice, so it ends unbookmarked and only rows 1 and 3 stay marked.
		for (int row : new int[]{4, 1, 3, 4}) {
			String shown = rows(guide.get()).get(row);
			list.getChildAt(row).performClick();
			// A "[ ]" row must turn "[x]"; an already marked row must revert to its DAY_1 text.
			waitFor(() -> rows(guide.get()).get(row), shown.startsWith("[ ]") ? shown.replace("[ ]", "[x]") : DAY_1.get(row));
		}
		assertTrue(told[0]);
		// Reads the my-schedule list straight from a cursor loader to confirm the bookmarks were
		// stored, not just drawn.
		assertEquals(asList("Opening keynote", "Android layouts"), column(new ScheduleCriteriaHelper.Builder()
				.listName("my-schedule").build().getCursorLoader(guide.get()).loadInBackground(), "name"));
	}

	@Test
	public void logsPageViewsAndThePlayerAction() {
		assertEquals(asList("page view: Schedule VIEW_TYPE_LIST"), logs("AnalyticsEngine"));
		assertEquals(asList("player action: VIEW_SCHEDULE"), logs("GuideActivity"));
		// A result carrying a filterQueryString switches the next page view to the filtered list
		// type.
		shadowOf(guide.get()).receiveResult(filterButton(), Activity.RESULT_OK, new Intent().putExtra("filterQueryString", "tag_oid=1"));
		assertEquals("page view: Schedule VIEW_TYPE_FILTERED_LIST", logs("AnalyticsEngine").get(1));
	}

	static List<String> logs(String tag) {
		List<String> logs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			logs.add(item.msg);
		}
		return logs;
	}

	static List<String> column(Cursor cursor, String column) {
		List<String> values = new ArrayList<>();
		// The cursor starts before its first row, so moveToNext visits each row once.
		while (cursor.moveToNext()) {
			values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
		}
		return values;
	}

	@Test
	public void filterStringKeepsTheKnownKeysWithOids() {
		// From "track_oid=1,2&speaker_oid=&x=1&bookmarked=1" the empty speaker_oid and unknown x
		// are dropped and bookmarked comes first, giving "bookmarked=1&track_oid=1,2".
		assertEquals("bookmarked=1&track_oid=1,2", new ScheduleFilter("track_oid=1,2&speaker_oid=&x=1&bookmarked=1").getFilterQueryString());
	}
}
