package com.tellalio.android.argus.legacy

import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.authentication.SessionController

class TokenConverter : LegacyValueConverter() {

    override fun handles(key: String?): Boolean {
        // Exact match only; a null key never matches.
        return "com.tellalio.auth.access_token" == key
    }

    /**
     * Without a default session, a new one is created holding the token (a null token throws
     * here); otherwise the session is replaced by one of the same user holding the token.
     */
    override fun handle(accessToken: String?) {
        var session = SessionController.getDefaultSession()

        if (session == null) {
            session = Session("", accessToken!!)
            SessionController.setDefaultSession(session)
        } else {
            SessionController.setDefaultSession(Session(session.userId, accessToken))
        }
    }
}
