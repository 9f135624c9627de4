package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Observer;

/** Keeps user-bound state in step with the session's user: another user (or none) drops the former user's premium status. */
public final class SessionUserIdSynchronizer {

    private static String sUserId;

    public static final Observer<Session> SESSION_OBSERVER = (observable, session) -> {
        String userId = session == null ? null : session.getUserId();
        if (userId == null || !userId.equals(sUserId)) {
            UserProfile.setPremiumStatus(null);
        }
        sUserId = userId;
    };

    private SessionUserIdSynchronizer() {
    }
}
