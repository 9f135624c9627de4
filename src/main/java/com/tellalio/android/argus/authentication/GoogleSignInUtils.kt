/*
 * Builds the Google API client used for Google sign-in and stores a sign-in token in private
 * shared preferences. The preferences are opened from the application context when the object is
 * created. The client is only set after buildGoogleApiClient runs. The companion also holds the
 * OAuth scope strings.
 */
package com.tellalio.android.argus.authentication

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.tellalio.android.argus.utils.AppContextProvider
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.gms.plus.Plus

class GoogleSignInUtils {
    /**
     * Opened once per instance. Because instance creates a new object on each read, the
     * preferences file is the only state that instances share.
     */
    private val mSharedPreferences: SharedPreferences

    /**
     * Stays null until buildGoogleApiClient is called; only this class can replace it.
     */
    var googleApiClient: GoogleApiClient? = null
        private set

    init {
        mSharedPreferences = AppContextProvider.getContext()
                .getSharedPreferences(GOOGLE_PLUS_UTILS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException.
     * enableAutoManage ties the client's connect and disconnect to that activity's lifecycle and
     * reports failures to onConnectionFailedListener.
     */
    fun buildGoogleApiClient(context: Context,
                             connectionCallbacks: GoogleApiClient.ConnectionCallbacks,
                             onConnectionFailedListener: GoogleApiClient.OnConnectionFailedListener) {

        val gso: GoogleSignInOptions
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build()

        // Registers both the credentials API and Google sign-in with email requested, and adds the
        // "email" scope.
        googleApiClient = GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks)
                .enableAutoManage(context as FragmentActivity, onConnectionFailedListener)
                .addApi(Auth.CREDENTIALS_API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addScope(Scope(EMAIL_SCOPE))
                .build()
    }

    var token: String?
        get() = mSharedPreferences.getString(TOKEN_KEY, TOKEN_KEY)
        set(token) {
            // apply writes in the background; a read that follows in the same process still sees
            // the new value.
            mSharedPreferences.edit().putString(TOKEN_KEY, token).apply()
        }

    companion object {
        private val GOOGLE_PLUS_UTILS_SHARED_PREFERENCES_NAME = "GoogleSignInUtils"
        private const val TOKEN_KEY = "TOKEN_KEY"
        private const val EMAIL_SCOPE = "email"
        private const val OAUTH2_PREFIX = "oauth2:"
        const val TOKEN_SCOPE = OAUTH2_PREFIX + "profile"
        /**
         * Example: joins "oauth2:", the Plus login scope and "email", with a space between the two
         * scopes.
         */
        val TOKEN_DOWNLOAD_SCOPE: String = OAUTH2_PREFIX + Plus.SCOPE_PLUS_LOGIN + " " + EMAIL_SCOPE

        /**
         * Each read returns a new instance.
         */
        @JvmStatic
        val instance: GoogleSignInUtils
            get() = GoogleSignInUtils()
    }
}
