package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Log;

import java.util.Arrays;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/** Fetches the user's profile for a screen and hands it to the screen's listener on the main thread. */
public class UserProfileRetriever {

    public interface UserRetrieveListener {
        void onRetrieved(UserProfile userProfile);
    }

    private static final String LOG_TAG = "UserProfileRetriever";

    private UserRetrieveListener mListener;

    public void setRetrieveListener(UserRetrieveListener listener) {
        mListener = listener;
    }

    /** The profile of the signed-in user (an empty one when no one is signed in). */
    public Disposable retrieveCurrentProfile() {
        return retrieveFromProfileRepository();
    }

    /** The profile, delivered only when the user's state (signed in or not) is one of the given sources. */
    public Disposable retrieve(UserProfileSources... sources) {
        UserProfileSources current = SessionController.isUserLoggedIn() ? UserProfileSources.LOGGED : UserProfileSources.NOT_LOGGED;
        return Arrays.asList(sources).contains(current) ? retrieveCurrentProfile() : Disposables.disposed();
    }

    /** The profile as the repository holds it. */
    public Disposable retrieveFromProfileRepository() {
        return TestProfileRepositoryImpl.INSTANCE.getUser().observeOn(AndroidSchedulers.mainThread()).subscribe(userProfile -> {
            if (mListener != null) {
                mListener.onRetrieved(userProfile);
            }
        }, error -> Log.e(LOG_TAG, "Profile not retrieved", error));
    }
}
