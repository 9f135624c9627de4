package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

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

    /** The profile as the repository holds it. */
    public Disposable retrieveFromProfileRepository() {
        return TestProfileRepositoryImpl.INSTANCE.getUser().observeOn(AndroidSchedulers.mainThread()).subscribe(userProfile -> {
            if (mListener != null) {
                mListener.onRetrieved(userProfile);
            }
        }, error -> Log.e(LOG_TAG, "Profile not retrieved", error));
    }
}
