package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.UserProfile;

import io.reactivex.Observable;
import io.reactivex.Single;

/** The profile repository under its other name; {@link TestProfileRepositoryImpl} holds the profile. */
public class UserProfileRepositoryImpl implements UserProfileRepository {

    @Override
    public Single<UserProfile> getUser() {
        return TestProfileRepositoryImpl.INSTANCE.getUser();
    }

    @Override
    public Observable<UserProfile> userProfileChanges() {
        return TestProfileRepositoryImpl.INSTANCE.userProfileChanges();
    }
}
