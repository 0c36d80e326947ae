/*
 * Base activity that sets the subclass's layout, uses its toolbar as the action bar with Up shown,
 * and passes the search item's expand and collapse to each registered delegate in the order they
 * were added. The layout must hold a Toolbar with id toolbar, or getSupportActionBar returns null
 * and the Up call throws.
 */
package com.pelnenix.bearing.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pelnenix.bearing.R;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class BaseToolbarActivity extends AppCompatActivity {

	public interface ExpandSearchDelegate {
		void onExpandSearchView(MenuItem actionItem);

		void onCollapseSearchView(MenuItem actionItem);
	}

	/**
	 * Adding the same delegate twice keeps one entry, so it is called once per event.
	 */
	private final Set<ExpandSearchDelegate> expandSearchDelegates = new LinkedHashSet<>();

	protected abstract int specifyContentViewId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(specifyContentViewId());
		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void addExpandSearchDelegate(ExpandSearchDelegate delegate) {
		expandSearchDelegates.add(delegate);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null) {
			// Set each time the menu is prepared; the new listener replaces the old one, so
			// delegates are not called twice. Returning true lets the expand or collapse go ahead.
			searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					for (ExpandSearchDelegate delegate : expandSearchDelegates) {
						delegate.onExpandSearchView(item);
					}
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					for (ExpandSearchDelegate delegate : expandSearchDelegates) {
						delegate.onCollapseSearchView(item);
					}
					return true;
				}
			});
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
