/*
 * Starts the detailed setup screen: it sets up the back arrow, then asks the retriever for the
 * current profile. When the profile arrives, the view gets it before it fills its rows, which is
 * the order setGoalTextValue needs.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.authentication.UserProfileRetriever;

/**
 * Loads the profile for the detailed setup, then has the view show its rows.
 */
public class DetailedSetUpPresenter implements DetailedSetUpContract.Presenter {

    private final DetailedSetUpContract.View view;
    private final UserProfileRetriever retriever;

    public DetailedSetUpPresenter(Context context, DetailedSetUpContract.View view, SharedPreferences sharedPreferences,
                                  UserProfileRetriever retriever) {
        this.view = view;
        this.retriever = retriever;
    }

    @Override
    public void onCreate() {
        view.initBackArrow();
        // The listener is set before the retrieval starts, so an answer that is delivered at once
        // is not missed.
        retriever.setRetrieveListener(profile -> {
            view.updateUserProfile(profile);
            view.setGoalTextValue();
        });
        retriever.retrieveCurrentProfile();
    }
}
