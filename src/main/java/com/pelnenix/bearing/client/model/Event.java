/*
 * Holds an event's oid and its first and last day. It is Serializable, so it can be put into a
 * Bundle. getSelectedEvent reads the first row of the event table through the provider.
 * getDateFormatter gives the yyyy-MM-dd format the schedule's day strings use.
 */
package com.pelnenix.bearing.client.model;

import android.database.Cursor;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Event implements Serializable {

	private final long oid;
	private final Date startDate;
	private final Date endDate;

	public Event(long oid, Date startDate, Date endDate) {
		this.oid = oid;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public long getOid() {
		return oid;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public SimpleDateFormat getDateFormatter() {
		// A new formatter on each call, so callers share no formatter state.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	}

	public static Event getSelectedEvent() {
		Cursor c = ApplicationDelegate.getContext().getContentResolver()
				.query(EventContentProvider.EVENT_URI, null, null, null, null);
		try {
			// Reads columns by index in the table's order: 0 oid, 2 start_date and 3 end_date,
			// skipping name at 1. java.sql.Date.valueOf needs yyyy-mm-dd text and throws
			// otherwise. An empty table gives null.
			return c.moveToFirst() ? new Event(c.getLong(0), java.sql.Date.valueOf(c.getString(2)),
					java.sql.Date.valueOf(c.getString(3))) : null;
		} finally {
			c.close();
		}
	}
}
