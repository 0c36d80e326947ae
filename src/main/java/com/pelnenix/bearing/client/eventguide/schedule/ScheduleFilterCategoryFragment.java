/*
 * Lists the filter categories with a check for each one in use, and puts an apply row at the foot.
 * It works on its own ScheduleFilter, parsed from the "filterQueryString" argument. Tapping the
 * first row toggles the bookmark filter in place. Tapping another category opens that category's
 * item list. The footer hands the filter to the activity to apply.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnenix.appejGuSNKKZt.R;

public class ScheduleFilterCategoryFragment extends ListFragment {

	private ScheduleFilter scheduleFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scheduleFilter = new ScheduleFilter(getArguments().getString("filterQueryString"));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String[] rows = getResources().getStringArray(R.array.schedule_filter_categories);
		// Row i stands for KEYS.get(i), so the array must list at most four categories in KEYS
		// order. Row 0, bookmarks, gets no count; the others show how many oids are chosen, such
		// as "(2)".
		for (int i = 1; i < rows.length; i++) {
			rows[i] += " (" + scheduleFilter.getOidCountForFilter(ScheduleFilter.KEYS.get(i)) + ")";
		}
		TextView apply = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, getListView(), false);
		apply.setText(R.string.schedule_filter_apply);
		getListView().addFooterView(apply);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, rows));
		for (int i = 0; i < rows.length; i++) {
			// Row 0 is checked through hasFilter("bookmarked").
			getListView().setItemChecked(i, scheduleFilter.hasFilter(ScheduleFilter.KEYS.get(i)));
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The footer sits at position rows.length, which with four rows equals KEYS.size(), so any
		// position from KEYS.size() up means apply. The host must be a ScheduleFilterActivity.
		if (position == 0) {
			scheduleFilter.toggle("bookmarked", "1");
		} else if (position < ScheduleFilter.KEYS.size()) {
			((ScheduleFilterActivity) getActivity()).launchFilterItemFragment(ScheduleFilter.KEYS.get(position), scheduleFilter);
		} else {
			((ScheduleFilterActivity) getActivity()).applySelectedFilter(scheduleFilter);
		}
	}
}
