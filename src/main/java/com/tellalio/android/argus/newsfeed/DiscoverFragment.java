/*
 * Shows the discover feed by reusing the shared news-feed fragment with the discover request
 * builder. The list header added by the parent is removed, and the tab title is a fixed string
 * resource read through the application context.
 */
package com.tellalio.android.argus.newsfeed;

import android.os.Bundle;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.request.NewsFeedsRequest;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

public class DiscoverFragment extends NewsFeedFragmentAbstract {
	public final static String NAME = DiscoverFragment.class.getSimpleName();
	/**
	 * The given title is ignored, because getPageTitle always returns the same resource string.
	 */
	@Override
	public void setPageTitle(CharSequence title) {

	}

	@Override
	public String getPageTitle() {
		return ApplicationContextProvider.getApplicationContext().getString(R.string.social_discover_tab_name);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This runs after super.onViewCreated, so the header is removed only once the base setup
		// has run.
		expandableListView.removeHeaderView(header);
	}


	@Override
	protected NewsFeedsRequest.Builder getBuilder() {
		return NewsFeedsRequest.Builder.newDiscoverBuilder();
	}

}
