package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.UserProfile;

import io.reactivex.Observable;
import io.reactivex.Single;

/** The signed-in user's profile. */
public interface UserProfileRepository {

    /** The profile; an empty one (no id) when no one is signed in. */
    Single<UserProfile> getUser();

    /** Each profile that is saved from now on. */
    Observable<UserProfile> userProfileChanges();
}
