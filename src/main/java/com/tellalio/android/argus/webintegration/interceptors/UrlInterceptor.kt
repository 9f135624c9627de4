package com.tellalio.android.argus.webintegration.interceptors

import android.net.Uri

/** Runs its action when the web screen arrives at a page that it matches. */
abstract class UrlInterceptor(private val onMatch: () -> Unit) {

    protected abstract fun matches(url: Uri): Boolean

    fun intercept(url: String?) {
        if (url != null && matches(Uri.parse(url))) {
            onMatch()
        }
    }

    /** The path segments after "challenges", or null for a page outside the challenges. */
    protected fun Uri.afterChallenges(): List<String>? {
        val index = pathSegments.indexOf("challenges")
        return if (index < 0) null else pathSegments.subList(index + 1, pathSegments.size)
    }
}

/** The list of challenges: .../challenges */
class ChallengesListUrlInterceptor(onMatch: () -> Unit) : UrlInterceptor(onMatch) {
    override fun matches(url: Uri) = url.afterChallenges()?.isEmpty() == true
}

/** One challenge: .../challenges/{id} */
class SimpleChallengePageUrlInterceptor(onMatch: () -> Unit) : UrlInterceptor(onMatch) {
    override fun matches(url: Uri) = url.afterChallenges()?.size == 1
}

/** Inviting friends to a challenge: .../challenges/{id}/invite-friends */
class ChallengesInviteFriendsUrlInterceptor(onMatch: () -> Unit) : UrlInterceptor(onMatch) {
    override fun matches(url: Uri) = url.afterChallenges()?.let { it.size == 2 && it[1] == "invite-friends" } == true
}

/** A popup page of the web app: a path with a "mobile-popup" segment. */
class MobilePopupInterceptor(onMatch: () -> Unit) : UrlInterceptor(onMatch) {
    override fun matches(url: Uri) = url.pathSegments.contains("mobile-popup")
}
