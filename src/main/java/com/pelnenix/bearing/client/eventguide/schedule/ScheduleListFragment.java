/*
 * Shows the event's activity schedule as a sectioned list that can be narrowed by a day spinner, a
 * search box and a ScheduleFilter chosen in ScheduleFilterActivity. The filter is restored from
 * saved state, fragment arguments or the intent's data string, sent to the filter activity under
 * request code 99, and replaced from the result in handleResult. Each reload goes through
 * onCreateLoader, which passes the spinner day, the submitted search text and the filter to
 * ScheduleCriteriaHelper for the "activity-tracks" list and refreshes the banner that names the
 * active filter. The SearchParcel keeps the search box's expanded state and its typed and
 * submitted text across recreation.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnenix.appejGuSNKKZt.R;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.search.SearchParcel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.ActionBarMenuItemStyler;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.BaseToolbarActivity;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.analytics.TrackedParameterType;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListFragment extends BaseScheduleFragment implements
        BaseToolbarActivity.ExpandSearchDelegate {

	/**
	 * Created lazily, so read it through getSearchParcel; the field stays null until first needed
	 * or restored.
	 */
	private SearchParcel searchParcel;
	private ScheduleFilter scheduleFilter;

    /**
     * Mirrors setUserVisibleHint, so the VIEW_SCHEDULE player action is registered only when this
     * page is visible at start.
     */
    boolean showAchievement;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	Bundle args = getArguments();
    	
    	// Saved state wins over the arguments; an empty saved filter string leaves the filter null
    	// here, so the intent data below can still supply one.
    	if (savedInstanceState != null) {	
    		if (!TextUtils.isEmpty(savedInstanceState.getString("filterQueryString"))) {
				 scheduleFilter = new ScheduleFilter(savedInstanceState.getString("filterQueryString"));
			}
    		searchParcel = savedInstanceState.getParcelable("search_parcel");
    		
    	} else if (args != null && !TextUtils.isEmpty(args.getString("filterQueryString"))) {
    		scheduleFilter = new ScheduleFilter(args.getString("filterQueryString"));

    	}
    	// When neither source gave a filter, the intent's whole data string is used as the filter
    	// query string.
    	if (scheduleFilter == null && !TextUtils.isEmpty(getActivity().getIntent().getDataString())) {
    		scheduleFilter = new ScheduleFilter(getActivity().getIntent().getDataString());
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        // The banner needs the view, so it is refreshed only after the base class has built it.
        updateFilterBanner();
        return view;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Only the player action depends on visibility; the search delegate below is registered on
        // every start.
        if (showAchievement && getActivity() instanceof GuideActivity)
            ((GuideActivity) getActivity()).registerPlayerAction(
                    PlayerAction.TriggerName.VIEW_SCHEDULE);

                if(getActivity() instanceof BaseToolbarActivity) {
                    ((BaseToolbarActivity) getActivity()).addExpandSearchDelegate(this);
                }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null filter writes nothing, and onCreate then reads the missing key as no filter.
        if (scheduleFilter != null) {
			outState.putString("filterQueryString", scheduleFilter.getFilterQueryString());
		}
        outState.putParcelable("search_parcel", searchParcel);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.schedule_list_fragment, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_search);
        // Text still being typed is preferred over the last submitted search when the box is
        // restored.
        String searchString = getSearchParcel().getOngoingSearch().toString();
        if (TextUtils.isEmpty(searchString)) {
            searchString = getSearchParcel().getSubmittedSearch().toString();
        }

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        if (searchView != null) {
            if (getSearchParcel().isSearchExpanded()) {
                menuItem.expandActionView();
                searchView.setIconified(false);
                searchView.setQuery(searchString, false);
                // The restored query is shown without being submitted, and the field is left
                // unfocused.
                searchView.clearFocus();
            } else {
                menuItem.collapseActionView();
            }

            searchView.setQueryHint(getString(com.pelnenix.bearing.R.string.universal_search));
            // Submitting stores the query, asks for a scroll to the top and reloads; typing only
            // records the text and never reloads.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    getSearchParcel().setSubmittedSearch(query);
                    shouldScrollTop = true;
                    loadList();
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    getSearchParcel().setOngoingSearch(newText);
                    return true;
                }
            });
        }
        
		MenuItem filterItem = menu.findItem(R.id.action_filter);
		int textColor = getResources().getColor(R.color.nav_bar_text);
		TextView filterButton = ActionBarMenuItemStyler.getStyledTextActionView(this.getActivity(),
				textColor,
				android.R.color.holo_blue_light, android.R.color.transparent,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ScheduleFilterActivity.class);
						// Sends the current filter string, or null when none is set, so the filter
						// activity opens with the current selections.
						intent.putExtra("filterQueryString", scheduleFilter != null ? scheduleFilter.getFilterQueryString() : null);
						// The result goes to the parent fragment; 99 is the request code that
						// handleResult checks.
						getParentFragment().startActivityForResult(intent, 99);
					}
				});
		filterButton.setText(com.pelnenix.bearing.R.string.schedule_schedule_filter_button);
		filterItem.setActionView(filterButton);
        
	    super.onCreateOptionsMenu(menu, inflater);
	}
    
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		setLoading(true);
        // Runs on every reload, so the banner follows filter changes such as the clear button.
        updateFilterBanner();

		int dateSelectedIndex = daySpinner.getSelectedItemPosition();
		// With no selection the day is null, which drops both the date clause and the date path
		// segment from the query.
		String day = dateSelectedIndex != Spinner.INVALID_POSITION ? dateSpinnerAdapter
				.getFormattedItem(dateSelectedIndex) : null;

		ScheduleCriteriaHelper.Builder builder = new ScheduleCriteriaHelper.Builder();
		return builder.selectedEvent(Event.getSelectedEvent())
				.listName("activity-tracks")
                .dateValue(day)
                .searchTerm(getSearchParcel().getSubmittedSearch().toString())
				.scheduleFilter(scheduleFilter)
                .build()
                .getCursorLoader(getActivity());
	}

    @Override
    int getLoaderId() {
    	return R.id.cc_schedule_list_loader;
    }

    @Override
    protected boolean doObserveChanges(Event activeEvent, Uri uri) {
        return false;
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		showAchievement = isVisibleToUser;
	}

    @Override
    protected void triggerAdditionalUpdates(Event activeEvent) {
        // Watches the activity-tracks URI and its descendants, which include the dated URIs that
        // ScheduleCriteriaHelper builds by adding a day segment.
        getActivity().getContentResolver().registerContentObserver(
                EventContentProvider.buildListUri(activeEvent, "activity-tracks").build(),
                true,
                getContentObserver());
    }

    @Override
    public int getListEmptyViewMode() {
        // Mode 2 for an active search takes precedence over mode 1 for an active filter, and 0
        // means neither; for example, a search plus a filter still gives 2.
        return !TextUtils.isEmpty(getSearchParcel().getSubmittedSearch().toString()) ?
                2 :
                ((scheduleFilter != null) && (scheduleFilter.hasFilter())) ?
                        1 :
                        0;
    }
    
    @Override
	protected String getAnalyticsTitle() {
		return getString(com.pelnenix.bearing.R.string.analytics_schedule_page_view_title);
	}
    
    @Override
	protected TrackedParameterType getAnalyticsType() {
		return scheduleFilter != null && scheduleFilter.hasFilter() ? TrackedParameterType.VIEW_TYPE_FILTERED_LIST : TrackedParameterType.VIEW_TYPE_LIST;
	}
    
    @Override
	protected boolean handleResult(int requestCode, Intent data) {
		if (!super.handleResult(requestCode, data)) {
			if (requestCode == 99) {
				// The new filter replaces the old one entirely, and dropping the saved section
				// state makes updateAdapter take the default path instead of restoring the old
				// position.
				scheduleFilter = new ScheduleFilter(data.getStringExtra("filterQueryString"));
                savedSectionParcelable = null;

                // When we apply a filter we want the list to scroll to top.
                shouldScrollTop = true;

				// Since you are now on "filtered list" mode.
				sendAnalytics();
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected ScheduleRecyclerAdapter.Model getAdapterModel() {
		return new ScheduleRecyclerAdapter.ScheduleAdapterModel();
	}

    @Override
    protected void updateAdapter(Cursor data) {
        // Restored section state is applied once, after the cursor is set, and then cleared so
        // later loads use the base update.
        if(savedSectionParcelable != null) {
            adapter.setCursor(data);
            sectionedAdapter.onRestoreInstanceState(savedSectionParcelable);
            savedSectionParcelable = null;
        } else {
            super.updateAdapter(data);
        }
    }

    @Override
    protected void notifyOtherPage(Event activeEvent) {
        // Tells observers of the my-schedule list to reload, since changes made on this page can
        // affect it.
        Uri uri = EventContentProvider.buildListUri(activeEvent, "my-schedule").build();
        getActivity().getContentResolver().notifyChange(uri, null);
    }
    
    protected void updateFilterBanner() {
    	if (getView() != null) {
	    	// The banner is hidden first, so a removed filter, or one whose selections match no
	    	// names, leaves no stale banner.
	    	getView().findViewById(R.id.filter_banner_container).setVisibility(View.GONE);
	    	if (scheduleFilter != null) {
	    		final Context context = getActivity().getApplicationContext();
	    		final Event event = getActiveEvent();
	        	AsyncTask<ScheduleFilter, Integer, String> asyncTask = new AsyncTask<ScheduleFilter, Integer, String>() {
	        		
					@Override
					protected String doInBackground(ScheduleFilter... params) {
						// Bookmarked, then the names of the selected speakers, tracks and tags.
						List<String> names = new ArrayList<>();
						// Index 0 of the categories array holds the label for the bookmarked
						// category.
						if (params[0].hasFilter("bookmarked")) {
							names.add(context.getResources().getStringArray(R.array.schedule_filter_categories)[0]);
						}
						// Uses the keys at indices 1 to 3; each key, with "_oid" stripped, names a
						// list, so speaker_oid would query the speaker list, whose rows give an id
						// in column 0 and a display name in column 1.
						for (String key : ScheduleFilter.KEYS.subList(1, 4)) {
							Cursor c = context.getContentResolver().query(EventContentProvider.buildListUri(event,
									key.replace("_oid", "")).build(), null, null, null, null);
							while (c.moveToNext()) {
								if (params[0].isSelected(key, c.getString(0))) {
									names.add(c.getString(1));
								}
							}
							c.close();
						}
						// Returning null rather than empty text lets onPostExecute leave the
						// banner hidden.
						return names.isEmpty() ? null : TextUtils.join(", ", names);
					}

					@Override
					protected void onPostExecute(String result) {
						if (result != null) {
							setFilterBannerText(result);
						}
					}
				};
	        	// The thread pool executor keeps this query from waiting behind other AsyncTasks
	        	// on the default serial executor.
	        	asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scheduleFilter);
		    }
    	}
    }

	final void setFilterBannerText(String result) {
		if (getView() != null) {
			View filterContainer = getView().findViewById(R.id.filter_banner_container);
			filterContainer.setVisibility(View.VISIBLE);
			TextView filterText = filterContainer.findViewById(R.id.filter_banner_text);
			filterText.setText(getString(com.pelnenix.bearing.R.string.schedule_filter_banner, result));
			View clearBtn = filterContainer.findViewById(R.id.filter_banner_clear_button);
			clearBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (getView() != null) {
						getView().findViewById(R.id.filter_banner_container).setVisibility(View.GONE);
						if (scheduleFilter != null) {
					        // Clears the filter object in place and reloads, so the filter stays
					        // non-null but has no selections.
					        scheduleFilter.clearAllFilter();
					        loadList();
					    }
					}
				}
			});
		}
	}
	
    @Override
    int getDateSpinnerLoaderId() {
    	return R.id.cc_schedule_date_spinner_loader;
    }
    
    @Override
    Uri getDateSpinnerUri(Event activeEvent) {
    	return EventContentProvider.buildListUri(activeEvent, "schedule_dates").build();
    }

    @Override
    public void onExpandSearchView(MenuItem actionItem) {
        // Only the flag changes; the list is not reloaded until a query is submitted.
        getSearchParcel().setSearchExpanded(true);
    }

    @Override
    public void onCollapseSearchView(MenuItem actionItem) {
        // Collapsing discards both texts and reloads, so the list returns to its unsearched state.
        getSearchParcel().setOngoingSearch(null);
        getSearchParcel().setSubmittedSearch(null);
        getSearchParcel().setSearchExpanded(false);
        loadList();
    }
    
    SearchParcel getSearchParcel() {
		if (searchParcel == null) {
			searchParcel = new SearchParcel();
		}
		return searchParcel;
	}
}
