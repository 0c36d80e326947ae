/*
 * Lists the speakers, tracks or tags of the active event as a multiple-choice list, and checks
 * those already in the filter. Each tap toggles the entry's oid in the fragment's own
 * ScheduleFilter, which the caller reads through getScheduleFilter. The "filterCategory" argument
 * must be a ScheduleFilter key such as "track_oid".
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

public class ScheduleFilterItemFragment extends ListFragment {

	private ScheduleFilter scheduleFilter;
	private String category;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scheduleFilter = new ScheduleFilter(getArguments().getString("filterQueryString"));
		category = getArguments().getString("filterCategory");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Event event = ((ActiveEventHelper.IActiveEventContext) getActivity()).getActiveEvent();
		// Stripping "_oid" gives the provider's list name: "track_oid" queries "track", which
		// returns oid AS _id and name, sorted by name.
		Cursor cursor = getActivity().getContentResolver().query(
				EventContentProvider.buildListUri(event, category.replace("_oid", "")).build(),
				null, null, null, "name");
		setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice,
				cursor, new String[]{"name"}, new int[]{android.R.id.text1}, 0));
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < cursor.getCount(); i++) {
			// getItemId returns the "_id" column, which is the entry's oid, so its string form
			// matches how toggle stores oids.
			getListView().setItemChecked(i, scheduleFilter.isSelected(category, String.valueOf(getListAdapter().getItemId(i))));
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// id is the clicked row's "_id", which is the oid, in the same string form the filter was
		// checked against.
		scheduleFilter.toggle(category, String.valueOf(id));
	}

	public ScheduleFilter getScheduleFilter() {
		return scheduleFilter;
	}
}
