/*
 * Holds the search state: the text being typed, the text last submitted, and whether the search
 * view is expanded. It travels as a Parcelable, written and read in the same order: two strings,
 * then 1 or 0 for the flag. The setters turn null into "", so neither getter returns null,
 * including after a null string is read back from a Parcel.
 */
package com.pelnenix.bearing.client.eventguide.search;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchParcel implements Parcelable {

	private String ongoingSearch = "";
	private String submittedSearch = "";
	private boolean searchExpanded;

	public CharSequence getOngoingSearch() {
		return ongoingSearch;
	}

	public void setOngoingSearch(String ongoingSearch) {
		this.ongoingSearch = ongoingSearch != null ? ongoingSearch : "";
	}

	public CharSequence getSubmittedSearch() {
		return submittedSearch;
	}

	public void setSubmittedSearch(String submittedSearch) {
		this.submittedSearch = submittedSearch != null ? submittedSearch : "";
	}

	public boolean isSearchExpanded() {
		return searchExpanded;
	}

	public void setSearchExpanded(boolean searchExpanded) {
		this.searchExpanded = searchExpanded;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ongoingSearch);
		dest.writeString(submittedSearch);
		dest.writeInt(searchExpanded ? 1 : 0);
	}

	public static final Creator<SearchParcel> CREATOR = new Creator<SearchParcel>() {
		@Override
		public SearchParcel createFromParcel(Parcel in) {
			SearchParcel parcel = new SearchParcel();
			parcel.setOngoingSearch(in.readString());
			parcel.setSubmittedSearch(in.readString());
			// Only 1 reads back as expanded, matching writeToParcel's 1 or 0.
			parcel.setSearchExpanded(in.readInt() == 1);
			return parcel;
		}

		@Override
		public SearchParcel[] newArray(int size) {
			return new SearchParcel[size];
		}
	};
}
