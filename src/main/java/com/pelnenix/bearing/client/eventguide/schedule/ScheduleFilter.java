/*
 * Holds the schedule filter as a set of oids for each of four keys, read from and written back to
 * the query string. toggle and clearAllFilter change the sets. getFilterQueryString writes the
 * non-empty keys in KEYS order. buildFilterQuery adds one AND-joined SQL condition per non-empty
 * key, with the oids as bind arguments.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The filter as key=oid,oid pairs joined by &amp;, such as "bookmarked=1&amp;track_oid=3,4". */
public class ScheduleFilter {

	/**
	 * This order fixes the order of query-string parts and SQL conditions; the category fragment
	 * also maps its list positions onto it.
	 */
	public static final List<String> KEYS = Arrays.asList("bookmarked", "speaker_oid", "track_oid", "tag_oid");

	/**
	 * LinkedHashSet keeps oids in insertion order and drops repeats, so "track_oid=3,3,4" keeps 3
	 * and 4.
	 */
	private final Map<String, Set<String>> oids = new HashMap<>();

	public ScheduleFilter(String filterQueryString) {
		for (String key : KEYS) {
			oids.put(key, new LinkedHashSet<String>());
		}
		// Pairs without "=", with an unknown key, or with empty oids are skipped; the limit of 2
		// keeps any further "=" inside the value.
		for (String pair : TextUtils.isEmpty(filterQueryString) ? new String[0] : filterQueryString.split("&")) {
			String[] keyValues = pair.split("=", 2);
			if (keyValues.length == 2 && KEYS.contains(keyValues[0])) {
				for (String oid : keyValues[1].split(",")) {
					if (!oid.isEmpty()) {
						oids.get(keyValues[0]).add(oid);
					}
				}
			}
		}
	}

	public String getFilterQueryString() {
		StringBuilder ret = new StringBuilder();
		for (String key : KEYS) {
			if (hasFilter(key)) {
				// Example: bookmarked {1} and track_oid {3,4} give "bookmarked=1&track_oid=3,4".
				ret.append(ret.length() > 0 ? "&" : "").append(key).append('=').append(TextUtils.join(",", oids.get(key)));
			}
		}
		return ret.toString();
	}

	public boolean hasFilter() {
		return !getFilterQueryString().isEmpty();
	}

	public boolean hasFilter(String key) {
		return getOidCountForFilter(key) > 0;
	}

	/**
	 * The key must be one of KEYS; any other key makes oids.get return null and throw.
	 */
	public int getOidCountForFilter(String key) {
		return oids.get(key).size();
	}

	public boolean isSelected(String key, String oid) {
		return oids.get(key).contains(oid);
	}

	public void toggle(String key, String oid) {
		// remove returns false when the oid is absent, so one call removes a present oid or adds
		// an absent one.
		if (!oids.get(key).remove(oid)) {
			oids.get(key).add(oid);
		}
	}

	public void clearAllFilter() {
		for (Set<String> keyOids : oids.values()) {
			keyOids.clear();
		}
	}

	/**
	 * Example: bookmarked {1} and track_oid {3,4} append "bookmarked = 1 AND track_oid IN (?,?)"
	 * and add "3", "4" to args. No filter appends nothing. The caller supplies any leading WHERE
	 * or AND.
	 */
	public void buildFilterQuery(StringBuilder selection, List<String> args) {
		String and = "";
		for (String key : KEYS) {
			if (!hasFilter(key)) {
				continue;
			}
			selection.append(and);
			and = " AND ";
			if ("bookmarked".equals(key)) {
				selection.append("bookmarked = 1");
			} else {
				selection.append(key).append(" IN (")
						.append(TextUtils.join(",", Collections.nCopies(oids.get(key).size(), "?"))).append(')');
				args.addAll(oids.get(key));
			}
		}
	}
}
