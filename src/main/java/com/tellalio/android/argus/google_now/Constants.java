/*
 * String keys and values for intent extras and a broadcast action, plus a credential-revoke URL
 * and an alarm request code; the method extra takes one of three values, selecting add, check or
 * revoke credentials.
 */
package com.tellalio.android.argus.google_now;

class Constants {
    static final String BROADCAST_ACTION = "com.tellalio.instantheartrate.full.google_now.BROADCAST";
    static final String AUTH_CODE_EXTRA = "authCode";
    static final String ACCESS_TOKEN_EXTRA = "accessToken";
    static final String GOOGLE_REVOKE_CREDENTIALS_URL = "https://accounts.google.com/o/oauth2/revoke";

    public static final int ALARM_SERVICE_REQUEST_CODE = 0;

    /**
     * Key whose value is one of the three method constants below.
     */
    static final String METHOD_EXTRA = "method";
    static final String METHOD_EXTRA_VALUE_ADD_CREDENTIALS = "method_add";
    static final String METHOD_EXTRA_VALUE_CHECK_CREDENTIALS = "method_check";
    static final String METHOD_EXTRA_VALUE_REVOKE_CREDENTIALS = "method_revoke";
}
