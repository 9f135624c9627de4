package com.tellalio.android.argus.authentication

import com.tellalio.android.argus.api.model.Session

/** Hands on the signed-in user's session (SessionController's default session; null when signed out). */
class SessionProvider {
    fun provide(): Session? = SessionController.getDefaultSession()
}
