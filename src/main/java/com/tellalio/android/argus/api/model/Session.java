/*
 * Holds a user id and access token as an immutable pair and compares sessions by value. Two
 * sessions are equal when both fields match, nulls included, and hashCode mixes the same two
 * fields so that equal sessions hash alike.
 */
package com.tellalio.android.argus.api.model;

/** A signed-in user's id and access token. */
public class Session {

    private final String mUserId;
    private final String mAccessToken;

    public Session(String userId, String accessToken) {
        mUserId = userId;
        mAccessToken = accessToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Session)) {
            return false;
        }
        Session other = (Session) o;
        return equal(mUserId, other.mUserId) && equal(mAccessToken, other.mAccessToken);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // A null field adds 0 in its place, so a session with both fields null hashes to 0.
        return (mUserId == null ? 0 : mUserId.hashCode()) * 31 + (mAccessToken == null ? 0 : mAccessToken.hashCode());
    }
}
