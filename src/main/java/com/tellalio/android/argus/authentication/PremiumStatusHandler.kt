/*
 * Fetches the user's premium status, stores it in UserProfile and pushes it to observers on the
 * main looper. checkAndSetUserStatus returns a Single that parses the response body into a
 * PremiumStatus. On success the status is stored; on error or a missing session it is cleared to
 * null. The observer list lives in the companion, so every handler instance notifies the same
 * observers.
 */
package com.tellalio.android.argus.authentication

import android.os.Looper
import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.PremiumApi
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.Observer
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.ObjectMapperProvider
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import javax.annotation.CheckReturnValue
import okhttp3.ResponseBody

class PremiumStatusHandler {

    val api: PremiumApi = ApiProvider.PREMIUM_API

    interface PremiumWatcher : Observer<PremiumStatus>

    @CheckReturnValue
    @JvmOverloads
    fun checkAndSetUserStatus(session: Session? = SessionController.getDefaultSession()): Single<PremiumStatus> {
        /**
         * In the null-session branch, the status is cleared and observers are notified as soon as
         * the method is called, not when the returned Single is subscribed.
         */
        return if (session == null) {
            setPremiumStatus(null)
            Single.error(SessionInstanceNullException("Requested checking whether user is premium,"
                    + " but no Session instance passed to the handler"))
        } else api.premiumStatus
                .map { it: ResponseBody ->
                    val mapper = ObjectMapperProvider.getSharedJsonInstance()
                    // The body is read fully as a string, parsed into a JSON tree, and then bound
                    // to PremiumStatus with the shared mapper. A parse failure becomes an error of
                    // the Single and takes the doOnError path.
                    val statusJSON = mapper.readTree(it.string())
                    mapper.treeToValue(statusJSON, PremiumStatus::class.java)
                }
                .doOnSuccess {
                    Log.d(LOG_TAG, "Successfully retrieved premium status as: ${it.isPremium}")
                    setPremiumStatus(it)
                }
                .doOnError { setPremiumStatus(null) }
                .ioSingle()
    }


    /** [checkAndSetUserStatus] for Java callers: the result or the error goes to [callback]. */
    fun checkUserStatus(session: Session?, callback: BiConsumer<PremiumStatus, Throwable>): Disposable =
        checkAndSetUserStatus(session).subscribe(callback)

    /**
     * notifyObservers reads the stored status back, so clearing it to null may reach no observer.
     */
    private fun setPremiumStatus(newPremiumStatus: PremiumStatus?) {
        UserProfile.setPremiumStatus(newPremiumStatus)
        notifyObservers()
    }

    companion object {

        private val TAG = PremiumStatusHandler::class.java.simpleName

        private val LOG_TAG = "PremiumStatusHandler"

        /**
         * Observers registered here are called back on the main looper.
         */
        private val premiumStatusObservers = LooperAwareObservable<PremiumStatus>()

        /**
         * A null observer is ignored. Otherwise it gets one update at once, so it never waits for
         * the next fetch.
         */
        @JvmStatic
        fun addPremiumObserver(observer: Observer<PremiumStatus>?) {
            if (observer != null) {
                premiumStatusObservers.addObserver(observer, Looper.getMainLooper())
                // Seeds an empty PremiumStatus(null, null) when nothing is stored, so the
                // immediate update below has a value to send.
                if (UserProfile.getPremiumStatus() == null) {
                    UserProfile.setPremiumStatus(PremiumStatus(null, null))
                }
                val premiumStatus = UserProfile.getPremiumStatus()
                if (premiumStatus != null) {
                    // update right-away
                    observer.update(premiumStatusObservers, premiumStatus)
                }
            }
        }

        @JvmStatic
        fun removePremiumObserver(observer: Observer<PremiumStatus>) {
            premiumStatusObservers.deleteObserver(observer)
        }

        fun notifyObservers() {
            // Sends only a non-null stored status.
            UserProfile.getPremiumStatus()?.let { premiumStatusObservers.notifyObservers(it) }
        }

    }

}
