/*
 * Hosts the event guide. It sets the active event from saved state or the database and hands it to
 * fragments through IActiveEventContext. On first creation it puts a GuidePagerFragment, holding
 * one ScheduleListFragment page, into the container. After recreation the fragment manager
 * restores the pager, so the transaction runs only without saved state. The event is saved along
 * with the instance state.
 */
package com.pelnenix.bearing.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleListFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.model.PlayerAction;

public class GuideActivity extends BaseToolbarActivity implements ActiveEventHelper.IActiveEventContext {

	private Event event;

	@Override
	protected int specifyContentViewId() {
		return R.layout.view_schedule_filter_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, before the schedule fragments start their loaders, which read the
		// active event.
		ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, new GuidePagerFragment())
					.commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ActiveEventHelper.saveActiveEvent(outState, this);
	}

	/** Stand-in for the game service that rewards player actions, not part of this code: it logs them. */
	public void registerPlayerAction(PlayerAction.TriggerName triggerName) {
		Log.i("GuideActivity", "player action: " + triggerName);
	}

	@Override
	public Event getActiveEvent() {
		return event;
	}

	@Override
	public void setActiveEvent(Event event) {
		this.event = event;
	}

	public static class GuidePagerFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ViewPager pager = new ViewPager(getActivity());
			// FragmentPagerAdapter tags its page fragments with the container id, so the pager
			// needs an id for pages to be found again.
			pager.setId(R.id.pager);
			pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					// Called only when no fragment exists yet for the position; the single page is
					// always a ScheduleListFragment.
					return new ScheduleListFragment();
				}

				@Override
				public int getCount() {
					return 1;
				}
			});
			return pager;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Passes each result to every page fragment; BaseScheduleFragment then decides by
			// requestCode whether to reload.
			for (Fragment fragment : getChildFragmentManager().getFragments()) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
