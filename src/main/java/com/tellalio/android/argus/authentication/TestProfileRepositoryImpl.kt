package com.tellalio.android.argus.authentication

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.InputStream

/**
 * Holds the signed-in user's profile: loaded once from the server (`v2/users/me`), kept in memory
 * for that session, saved back to the server on request.
 */
object TestProfileRepositoryImpl : UserProfileRepository {

    private const val PROFILE_PATH = "v2/users/me"

    private val changes = PublishSubject.create<UserProfile>()

    @Volatile
    private var cached: Pair<Session, UserProfile>? = null

    /** Loaded from the server unless this session's profile is in memory; empty when no one is signed in. */
    override fun getUser(): Single<UserProfile> = Single.fromCallable {
        val session = SessionController.getDefaultSession() ?: return@fromCallable UserProfile()
        cached?.takeIf { it.first == session }?.second
            ?: API.getInstance().callRequest(ProfileRequest("GET", session, null)).also { cached = session to it }
    }.subscribeOn(Schedulers.io())

    /** Delivered on the main thread, where its observers touch views and live data, whichever thread updated it. */
    override fun userProfileChanges(): Observable<UserProfile> = changes.observeOn(AndroidSchedulers.mainThread())

    /** Keeps the profile and tells the observers; with [pushToServer] it is also saved on the server. */
    @JvmStatic
    @JvmOverloads
    fun updateUser(profile: UserProfile, pushToServer: Boolean = false) {
        val session = SessionController.getDefaultSession() ?: return
        cached = session to profile
        changes.onNext(profile)
        if (pushToServer) {
            Single.fromCallable { API.getInstance().callRequest(ProfileRequest("PUT", session, profile)) }
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { com.tellalio.android.argus.utils.Log.e("TestProfileRepositoryImpl", "Profile not saved", it) })
        }
    }

    private class ProfileRequest(method: String, session: Session, private val profile: UserProfile?) :
        AbstractAPIRequest<UserProfile>(method, session) {

        override fun getEncodedPath() = PROFILE_PATH

        override fun getHttpParameters(): Map<String, String>? =
            profile?.let { mapOf("json" to sharedObjectMapper.writeValueAsString(it)) }

        override fun parseResponse(inputStream: InputStream): UserProfile {
            val node = sharedObjectMapper.readTree(inputStream)
            ensureNotErrorOrThrowException(node)
            return sharedObjectMapper.treeToValue(node, UserProfile::class.java)
        }
    }
}
