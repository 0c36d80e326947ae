/*
 * Shows one event's schedule as a list split into start-time sections, with a spinner of days
 * above it. Two loaders share the fragment's LoaderManager. The day loader fills the spinner from
 * getDateSpinnerUri. A spinner selection, a change seen by the observer, or a handled activity
 * result restarts the list loader. Its cursor goes into the ScheduleRecyclerAdapter, and then into
 * the SectionedAdapter that adds the headers. The hosting activity must implement
 * IActiveEventContext. Tapping a row flips that activity's bookmarked flag in the database.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnenix.appejGuSNKKZt.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleRecyclerAdapter;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseScheduleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	protected Spinner daySpinner;
	protected DateSpinnerAdapter dateSpinnerAdapter;
	protected ScheduleRecyclerAdapter adapter;
	protected ScheduleRecyclerAdapter.SectionedAdapter sectionedAdapter;
	protected Parcelable savedSectionParcelable;
	/**
	 * When set, the next finished list load scrolls to the top and then clears the flag.
	 */
	protected boolean shouldScrollTop;
	/** Selected again once the days are loaded. */
	private int savedDay;

	/**
	 * The handler is on the main looper, so onChange, and with it restartLoader, runs on the UI
	 * thread.
	 */
	private final ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			loadList();
		}
	};

	/**
	 * Id of the loader that loadList restarts with this fragment as its callbacks.
	 */
	abstract int getLoaderId();

	/**
	 * Must differ from getLoaderId, because both loaders live in the same LoaderManager, which
	 * keys loaders by id.
	 */
	abstract int getDateSpinnerLoaderId();

	/**
	 * The cursor's first column must hold a yyyy-MM-dd day string, because the day loader compares
	 * it as text with the event's formatted dates.
	 */
	abstract Uri getDateSpinnerUri(Event activeEvent);

	protected abstract ScheduleRecyclerAdapter.Model getAdapterModel();

	/**
	 * Index into the schedule_list_empty string array, used for the text shown when the list is
	 * empty.
	 */
	public abstract int getListEmptyViewMode();

	protected abstract String getAnalyticsTitle();

	protected abstract TrackedParameterType getAnalyticsType();

	protected boolean doObserveChanges(Event activeEvent, Uri uri) {
		return true;
	}

	/**
	 * Called from onStart with the active event, before the page view is logged.
	 */
	protected void triggerAdditionalUpdates(Event activeEvent) {
	}

	/**
	 * Called after each bookmark toggle with the active event.
	 */
	protected void notifyOtherPage(Event activeEvent) {
	}

	/**
	 * Asked only for RESULT_OK results; returning true makes onActivityResult reload the list.
	 */
	protected boolean handleResult(int requestCode, Intent data) {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			// These are the keys onSaveInstanceState writes; savedDay is applied only once the
			// days have loaded.
			savedSectionParcelable = savedInstanceState.getParcelable("sections");
			savedDay = savedInstanceState.getInt("day");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.schedule_list_fragment, container, false);
		daySpinner = view.findViewById(R.id.day_spinner);
		RecyclerView list = view.findViewById(R.id.list);

		// The row's checked state is the one bound from the cursor, and its tag is the "_id" the
		// provider aliases from oid, so "oid = ?" matches the tapped activity.
		adapter = new ScheduleRecyclerAdapter(getAdapterModel(), new View.OnClickListener() {
			@Override
			public void onClick(View row) {
				Event event = getActiveEvent();
				ContentValues values = new ContentValues();
				// A checked row (bookmarked 1) writes 0, and an unchecked row writes 1.
				values.put("bookmarked", ((Checkable) row).isChecked() ? 0 : 1);
				getActivity().getContentResolver().update(
						EventContentProvider.buildListUri(event, "activity-tracks").build(),
						values, "oid = ?", new String[]{String.valueOf(row.getTag())});
				notifyOtherPage(event);
			}
		});
		// The RecyclerView sees only the SectionedAdapter; the plain adapter holds the cursor and
		// binds the non-header rows.
		sectionedAdapter = new ScheduleRecyclerAdapter.SectionedAdapter(adapter);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		list.setAdapter(sectionedAdapter);

		dateSpinnerAdapter = new DateSpinnerAdapter(getActivity());
		daySpinner.setAdapter(dateSpinnerAdapter);
		daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The day loader has its own callbacks, while the list loader uses this fragment's; the
		// active event must already be set here, since getDateSpinnerUri reads it.
		getLoaderManager().initLoader(getDateSpinnerLoaderId(), null, new LoaderManager.LoaderCallbacks<Cursor>() {
			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				// Sorting by "day" is what puts the merged before-event item first and the
				// after-event item last.
				return new CursorLoader(getActivity(), getDateSpinnerUri(getActiveEvent()), null, null, null, "day");
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
				// The days come in order; those before and after the event are one item each.
				Event event = getActiveEvent();
				// The zero-padded yyyy-MM-dd text sorts in date order, so compareTo on strings
				// matches date order.
				String start = event.getDateFormatter().format(event.getStartDate());
				String end = event.getDateFormatter().format(event.getEndDate());
				List<String> days = new ArrayList<>();
				for (data.moveToPosition(-1); data.moveToNext(); ) {
					String day = data.getString(0);
					day = day.compareTo(start) < 0 ? getString(R.string.schedule_schedule_before_event)
							: day.compareTo(end) > 0 ? getString(R.string.schedule_schedule_after_event) : day;
					// The contains check merges the repeated before and after labels, and any
					// repeated day, into one item.
					if (!days.contains(day)) {
						days.add(day);
					}
				}
				dateSpinnerAdapter.clear();
				dateSpinnerAdapter.addAll(days);
				// Position 0 is the spinner's default and needs no setting, and an out-of-range
				// position is ignored. A saved -1 (nothing selected) also fails the test. savedDay
				// is reset so a later reload of the days does not select it again.
				if (savedDay > 0 && savedDay < days.size()) {
					daySpinner.setSelection(savedDay);
					savedDay = 0;
				}
				// Otherwise the spinner's selection loads the list.
				if (days.isEmpty()) {
					loadList();
				}
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		triggerAdditionalUpdates(getActiveEvent());
		sendAnalytics();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops reloads driven by changes while the fragment is stopped.
		getActivity().getContentResolver().unregisterContentObserver(contentObserver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("sections", sectionedAdapter.onSaveInstanceState());
		// getSelectedItemPosition gives -1 when nothing is selected, which the day loader later
		// ignores.
		outState.putInt("day", daySpinner.getSelectedItemPosition());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && handleResult(requestCode, data)) {
			loadList();
		}
	}

	/**
	 * restartLoader drops any load still in flight and queries again, so the newest selection or
	 * change wins.
	 */
	public void loadList() {
		getLoaderManager().restartLoader(getLoaderId(), null, this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The adapter gets the cursor and the sections before the loading view is hidden; the
		// empty text appears only when the cursor has zero rows.
		updateAdapter(data);
		setLoading(false);
		TextView empty = getView().findViewById(R.id.empty);
		// The array must have an entry at the index getListEmptyViewMode returns.
		empty.setText(getResources().getStringArray(R.array.schedule_list_empty)[getListEmptyViewMode()]);
		empty.setVisibility(data.getCount() == 0 ? View.VISIBLE : View.GONE);
		if (shouldScrollTop) {
			((RecyclerView) getView().findViewById(R.id.list)).scrollToPosition(0);
			shouldScrollTop = false;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * setCursor must come first, because updateSections reads the inner adapter's cursor.
	 */
	protected void updateAdapter(Cursor data) {
		adapter.setCursor(data);
		sectionedAdapter.updateSections();
	}

	protected void setLoading(boolean loading) {
		// Needs the fragment's view, so it works only after onCreateView.
		getView().findViewById(R.id.loading).setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	protected ContentObserver getContentObserver() {
		return contentObserver;
	}

	protected void sendAnalytics() {
		AnalyticsEngine.logPageView(getAnalyticsTitle(), getAnalyticsType());
	}

	protected Event getActiveEvent() {
		// Throws ClassCastException if the host activity does not implement IActiveEventContext.
		return ((ActiveEventHelper.IActiveEventContext) getActivity()).getActiveEvent();
	}

	/**
	 * Holds the day strings and the before and after labels; getFormattedItem returns an item
	 * unchanged.
	 */
	protected static class DateSpinnerAdapter extends ArrayAdapter<String> {

		DateSpinnerAdapter(Context context) {
			super(context, android.R.layout.simple_spinner_item);
		}

		public String getFormattedItem(int position) {
			return getItem(position);
		}
	}
}
