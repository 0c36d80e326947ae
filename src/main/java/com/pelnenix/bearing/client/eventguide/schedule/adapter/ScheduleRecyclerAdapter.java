/*
 * Binds a cursor of activities to checkable rows that show time and name. SectionedAdapter wraps
 * it and inserts a header before each run of rows with the same start time. The Model tells how to
 * read the start time and name; the cursor also needs "_id" and "bookmarked" columns.
 * SectionedAdapter reads the inner adapter's cursor and model directly and maps its own positions
 * through items, so updateSections must run after each setCursor.
 */
package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

public class ScheduleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * getStartTime's value both groups rows into sections and, from index 11 on, gives the time
	 * shown in each row.
	 */
	public interface Model {
		String getStartTime(Cursor cursor);

		String getName(Cursor cursor);
	}

	public static class ScheduleAdapterModel implements Model {
		@Override
		public String getStartTime(Cursor cursor) {
			// Keeps the first 16 characters: a value of the form "yyyy-MM-dd HH:mm:ss" becomes
			// "yyyy-MM-dd HH:mm". Shorter text throws StringIndexOutOfBoundsException.
			return cursor.getString(cursor.getColumnIndexOrThrow("start_datetime")).substring(0, 16);
		}

		@Override
		public String getName(Cursor cursor) {
			return cursor.getString(cursor.getColumnIndexOrThrow("activity_name"));
		}
	}

	private final Model model;
	private final View.OnClickListener onRowClick;
	private Cursor cursor;

	public ScheduleRecyclerAdapter(Model model, View.OnClickListener onRowClick) {
		this.model = model;
		this.onRowClick = onRowClick;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public int getItemCount() {
		// With no cursor set, the list has no rows.
		return cursor != null ? cursor.getCount() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType 0 means an activity row, inflated from the multiple-choice layout; any other
		// value is itself a layout id and is inflated as given.
		View view = LayoutInflater.from(parent.getContext())
				.inflate(viewType == 0 ? android.R.layout.simple_list_item_multiple_choice : viewType, parent, false);
		// Headers get no listener, so tapping them does not toggle a bookmark.
		view.setOnClickListener(viewType == android.R.layout.preference_category ? null : onRowClick);
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Positions here are cursor positions; SectionedAdapter translates its own positions
		// before calling.
		cursor.moveToPosition(position);
		CheckedTextView row = (CheckedTextView) holder.itemView;
		// substring(11) drops "yyyy-MM-dd " and leaves "HH:mm", followed by two spaces and the
		// name.
		row.setText(model.getStartTime(cursor).substring(11) + "  " + model.getName(cursor));
		row.setChecked(cursor.getInt(cursor.getColumnIndexOrThrow("bookmarked")) == 1);
		// The tag is the long "_id"; the click handler passes it on as String.valueOf(tag).
		row.setTag(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
	}

	/** Wraps a ScheduleRecyclerAdapter and puts a header over each start time. */
	public static class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final ScheduleRecyclerAdapter adapter;
		/** Each row's cursor position, -1 for a header. */
		private ArrayList<Integer> items = new ArrayList<>();

		public SectionedAdapter(ScheduleRecyclerAdapter adapter) {
			this.adapter = adapter;
		}

		/**
		 * Example: start times A, A, B give items [-1, 0, 1, -1, 2], five rows in all. section
		 * starts null, so row 0 always gets a header.
		 */
		public void updateSections() {
			items.clear();
			String section = null;
			for (int i = 0; i < adapter.getItemCount() && adapter.cursor.moveToPosition(i); i++) {
				if (!adapter.model.getStartTime(adapter.cursor).equals(section)) {
					section = adapter.model.getStartTime(adapter.cursor);
					items.add(-1);
				}
				items.add(i);
			}
			notifyDataSetChanged();
		}

		public Parcelable onSaveInstanceState() {
			Bundle state = new Bundle();
			// Saves only the position map, not the cursor.
			state.putIntegerArrayList("items", items);
			return state;
		}

		public void onRestoreInstanceState(Parcelable state) {
			// The restored map is used as it stands, so it must match the cursor the inner adapter
			// holds.
			items = ((Bundle) state).getIntegerArrayList("items");
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			// A header's view type is the preference_category layout id, which the inner
			// onCreateViewHolder inflates directly.
			return items.get(position) < 0 ? android.R.layout.preference_category : 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return adapter.onCreateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (items.get(position) >= 0) {
				// Every -1 is followed by the first row of its section, so position + 1 is in
				// range and gives the header's title.
				adapter.onBindViewHolder(holder, items.get(position));
			} else if (adapter.cursor.moveToPosition(items.get(position + 1))) {
				((TextView) holder.itemView).setText(adapter.model.getStartTime(adapter.cursor));
			}
		}
	}
}
