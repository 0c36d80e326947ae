/*
 * Serves the event database through content URIs. query picks a fixed SELECT from the list name in
 * the path, binds the event oid from the first path segment, and wraps that SELECT so the caller's
 * selection and sort order apply outside it. update writes to the activity table and notifies the
 * URI, so cursors registered on it reload. Database creates the event, activity, speaker, track
 * and tag tables.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lists as content://AUTHORITY/[event oid]/[list name], a further segment (a day) aside. */
public class EventContentProvider extends ContentProvider {

	public static final Uri EVENT_URI = Uri.parse("content://com.pelnenix.appejGuSNKKZt.events/event");

	private Database database;

	/**
	 * path replaces EVENT_URI's "event" segment: oid 7 and "track" give a path of 7/track.
	 */
	public static Uri.Builder buildListUri(Event event, String listName) {
		return EVENT_URI.buildUpon().path(String.valueOf(event.getOid())).appendPath(listName);
	}

	@Override
	public boolean onCreate() {
		database = new Database(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> segments = uri.getPathSegments();
		// Path 7/track gives args ["7"] and list "track"; EVENT_URI's single segment gives no args
		// and list "event". Only segment args.size() is read, so a further day segment is left
		// aside. The caller's selectionArgs come after the oid because the inner "?" comes before
		// the outer WHERE.
		List<String> args = new ArrayList<>(segments.subList(0, segments.size() > 1 ? 1 : 0));
		String list = segments.get(args.size());
		String sql = list.equals("event") ? "SELECT * FROM event"
				: list.equals("activity-tracks") ? "SELECT oid AS _id, * FROM activity WHERE event_oid = ?"
				: list.equals("my-schedule") ? "SELECT oid AS _id, *, activity_name AS name FROM activity WHERE event_oid = ? AND bookmarked = 1"
				: list.equals("schedule_dates") ? "SELECT DISTINCT date(start_datetime) AS day FROM activity WHERE event_oid = ?"
				: list.matches("speaker|track|tag") ? "SELECT oid AS _id, name FROM " + list + " WHERE event_oid = ?" : null;
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		// The outer WHERE and ORDER BY can use the inner aliases, such as "_id", "name" or "day".
		Cursor cursor = database.getReadableDatabase().rawQuery("SELECT * FROM (" + sql + ")"
				+ (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection)
				+ (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder), args.toArray(new String[0]));
		// The cursor watches the URI it was queried with, so a notifyChange on that same URI
		// reaches it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Always writes to the activity table, whatever list the URI names.
		int count = database.getWritableDatabase().update("activity", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	public static class Database extends SQLiteOpenHelper {

		public Database(Context context) {
			// Version 1 with an empty onUpgrade: the tables are built only when the file is first
			// created.
			super(context, "event.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE event (oid INTEGER PRIMARY KEY, name TEXT, start_date TEXT, end_date TEXT)");
			db.execSQL("CREATE TABLE activity (oid INTEGER PRIMARY KEY, event_oid INTEGER, activity_name TEXT,"
					+ " activity_description TEXT, start_datetime TEXT, bookmarked INTEGER DEFAULT 0,"
					+ " speaker_oid INTEGER, track_oid INTEGER, tag_oid INTEGER)");
			for (String table : new String[]{"speaker", "track", "tag"}) {
				// speaker, track and tag share one shape, which query reads as oid AS _id and
				// name.
				db.execSQL("CREATE TABLE " + table + " (oid INTEGER PRIMARY KEY, event_oid INTEGER, name TEXT)");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
