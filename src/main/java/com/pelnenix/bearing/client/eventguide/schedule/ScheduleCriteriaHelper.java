/*
 * Builds a CursorLoader over one of the event's list URIs and combines optional date, search-term
 * and ScheduleFilter criteria into a single SQL selection. The Builder collects the criteria, and
 * build() copies them into the helper. getCursorLoader appends each active clause in a fixed
 * order: date, then search, then filter. Each clause after the first is wrapped in " AND (...)",
 * and the argument list is kept in the same order as the ? placeholders. The list name picks both
 * the URI and the sort order, and a non-empty date value is also added to the URI as a path
 * segment.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for the Schedule related DB queries/loaders.
 *
 * You <b>must</b>, at a minimum, set the listName before calling build.
 *
 */
public class ScheduleCriteriaHelper {

    private String listName;
    private String dateValue;
    private String searchTerm;
    private Event selectedEvent;
    private ScheduleFilter scheduleFilter;


    /**
     * Private constructor to require use of Builder.
     */
    private ScheduleCriteriaHelper(Builder builder) {
        this.listName = builder.listName;
        this.dateValue = builder.dateValue;
        this.searchTerm = builder.searchTerm;
        this.selectedEvent = builder.selectedEvent;
        this.scheduleFilter = builder.scheduleFilter;
    }

    /**
     * Creates a CursorLoader with the appropriate parameters for the data requested/filters applied.
     * @param context Context to be used in the Loader's instantiation.
     */
    public CursorLoader getCursorLoader(Context context) {

        // The selection text and the argument list grow together; each clause appends its
        // placeholders and their values in the same order, so the two stay aligned.
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        // Tracks whether any clause has been written yet, so later clauses know whether to add "
        // AND (" and the loader gets a null selection when nothing applies.
        boolean hasFilter = false;

        // A date clause needs both a date and the event, because the before and after cases format
        // that event's start or end date.
        if (!TextUtils.isEmpty(dateValue) && selectedEvent != null) {
            buildDateValueQuery(selection, args);
            hasFilter = true;
        }

        if (!TextUtils.isEmpty(searchTerm)) {
            // Example: with a date and the search term "talk", the selection becomes the date
            // clause followed by " AND ((activity_name LIKE ? OR activity_description LIKE ?))",
            // and the args are the date value and then "%talk%" twice.
            if (hasFilter) {
                selection.append(" AND (");
                buildSearchTermQuery(selection, args);
                selection.append(")");
            } else {
                buildSearchTermQuery(selection, args);
                hasFilter = true;
            }
        }

        if (scheduleFilter != null && scheduleFilter.hasFilter()) {

            if (hasFilter) {
                selection.append(" AND (");
                scheduleFilter.buildFilterQuery(selection, args);
                selection.append(")");
            } else {
                scheduleFilter.buildFilterQuery(selection, args);
                hasFilter = true;
            }
        }

        // only need to add the selection and selection arguments if we constructed the query
        if (hasFilter) {
            return new CursorLoader(context, getListUri(),
                    null,
                    selection.toString(),
                    args.toArray(new String[args.size()]),
                    getSortOrder());
        } else {
            return new CursorLoader(context, getListUri(),
                    null,
                    null,
                    null,
                    getSortOrder());
        }
    }

    /**
     * Picks one of three date clauses by comparing dateValue with the localized "before event" and
     * "after event" labels; any other value is treated as a day string that must exactly match
     * strftime('%Y-%m-%d') of start_datetime.
     */
    private void buildDateValueQuery(StringBuilder selection, List<String> args) {
        String queryString;
        String queryArgument;

        if (ApplicationDelegate.getContext().getResources().getString(R.string.schedule_schedule_before_event).equals(dateValue)) {

            queryString = "date(start_datetime) < date(?)";
            // Matches activities that start on a day before the event's start day; the event's own
            // date formatter turns the start date into the text that SQLite's date() parses.
            queryArgument = selectedEvent.getDateFormatter().format(selectedEvent.getStartDate());

        } else if (ApplicationDelegate.getContext().getResources().getString(R.string.schedule_schedule_after_event).equals(dateValue)) {
            queryString = "date(start_datetime) > date(?)";
            // Uses the end date, so "after" means after the last event day, not after the first.
            queryArgument = selectedEvent.getDateFormatter().format(selectedEvent.getEndDate());

        } else {
            queryString = "strftime('%Y-%m-%d', start_datetime) = ?";
            queryArgument = dateValue;
        }

        selection.append(queryString);
        args.add(queryArgument);
    }

    private void buildSearchTermQuery(StringBuilder selection, List<String> args) {
        // parenthesized so that a following AND clause applies to both columns
        selection.append("(activity_name LIKE ? OR activity_description LIKE ?)");

        // Two identical arguments fill the two LIKE placeholders, and the surrounding % turns each
        // into a substring match.
        args.add("%" + searchTerm + "%");
        args.add("%" + searchTerm + "%");
    }

    private Uri getListUri() {
        // The base URI comes from the globally selected event, not from the selectedEvent given to
        // the builder.
        Uri.Builder builder = EventContentProvider.buildListUri(Event.getSelectedEvent(), listName);

        if (!TextUtils.isEmpty(dateValue)) {
            // The date value, including the before and after labels, becomes an extra path segment
            // of the list URI.
            builder.appendPath(dateValue);
        }

        return builder.build();
    }

    private String getSortOrder() {

        // Sorts by start time and then by name, ignoring case; any other list name gets an empty
        // sort order string.
        if ("activity-tracks".equals(listName)) {
            return "start_datetime, activity_name COLLATE NOCASE ASC";
        } else if ("my-schedule".equals(listName)) {
            return "start_datetime, name COLLATE NOCASE ASC";
        }

        return "";
    }

    /**
     * Builder to instantiate a ScheduleCriteriaHelper object.
     */
    public static class Builder {

        private String listName;
        private String dateValue;
        private String searchTerm;
        private Event selectedEvent;
        private ScheduleFilter scheduleFilter;

        /**
         * Nothing is checked here, so a null listName reaches buildListUri and getSortOrder
         * unchanged.
         */
        public ScheduleCriteriaHelper build(){
            return new ScheduleCriteriaHelper(this);
        }

        public Builder listName(String name){
            this.listName = name;
            return this;
        }

        public Builder dateValue(String date){
            this.dateValue = date;
            return this;
        }

        public Builder searchTerm(String term){
            this.searchTerm = term;
            return this;
        }

        public Builder selectedEvent(Event event) {
            this.selectedEvent = event;
            return this;
        }

        public Builder scheduleFilter(ScheduleFilter scheduleFilter) {
        	this.scheduleFilter = scheduleFilter;
        	return this;
        }
    }
}
