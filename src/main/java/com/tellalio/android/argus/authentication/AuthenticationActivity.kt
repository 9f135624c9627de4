/*
 * Runs sign-in, sign-up and password reset against the auth API from one screen. onCreate wires
 * the tab control to the view animator, preselects a tab from the intent and hooks up the buttons.
 * Each button checks its fields, then hands a Single to run, which subscribes off the main thread
 * and delivers the result or error back on it. A successful sign-in or sign-up stores a new
 * default Session and passes control to the SignInHandler. The companion builds the starting
 * intent from Params values.
 */
package com.tellalio.android.argus.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewAnimator
import android.widget.ViewSwitcher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import butterknife.ButterKnife
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.SessionResponse
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.utils.Log
import hell.layouts.CheckablesGroup
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The login screen: a sign-in and a sign-up form on two tabs, and the password reset. */
open class AuthenticationActivity : AppCompatActivity() {

    /**
     * Reading any of these lateinit views before it is set throws
     * UninitializedPropertyAccessException. onCreate uses several of them right after
     * ButterKnife.bind.
     */
    lateinit var checkbox: CheckBox
    lateinit var healthLineView: ViewGroup
    lateinit var healthlineText: TextView
    lateinit var providerCheckBox: CheckBox
    lateinit var provideCodeView: ViewGroup
    lateinit var providerCodeText: TextView
    lateinit var toolbar: Toolbar
    lateinit var mRootView: ViewGroup
    lateinit var containerWelcome: ViewGroup
    /**
     * A public field for Java callers, and nullable, unlike the views above.
     */
    @JvmField
    var mArgusTextview: View? = null
    lateinit var mSlideInContainer: ViewGroup
    lateinit var mAuthenticationTabsController: CheckablesGroup
    lateinit var mAuthenticationTabsViewAnimator: ViewAnimator
    lateinit var mSignUpDummyViewSwitcher: ViewSwitcher
    lateinit var mContainerSignInWithFacebook: ViewGroup

    private lateinit var signInHandler: SignInHandler
    /**
     * Lazy, so the service is built only when the first sign-up checks for an existing account.
     */
    private val authenticationService: AuthenticationService by lazy { AuthenticationServiceImpl() }
    /**
     * Holds every pending request so that onDestroy can dispose of them together.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        ButterKnife.bind(this)
        setSupportActionBar(toolbar)
        signInHandler = createSignInHandler()

        // Registered before the tab click below, so the programmatic click also switches the
        // animator: child 1 for sign-up, 0 otherwise.
        mAuthenticationTabsController.setOnItemCheckedChangeListener { _, checkedId ->
            mAuthenticationTabsViewAnimator.displayedChild = if (checkedId == R.id.tab_sign_up) 1 else 0
        }
        // Sign-in is the default tab. Only the selectRegisterForm extra, set by
        // Params.SELECT_REGISTER_FORM, opens the sign-up tab.
        findViewById<View>(if (intent.getBooleanExtra("selectRegisterForm", false)) R.id.tab_sign_up else R.id.tab_sign_in).performClick()
        providerCheckBox.setOnCheckedChangeListener { _, checked -> providerCodeText.visibility = if (checked) View.VISIBLE else View.GONE }

        val skip = findViewById<View>(R.id.button_skip)
        // Hidden unless the intent carries EXTRA_ALLOW_SKIP; skipping just closes the screen
        // without storing a session.
        skip.visibility = if (intent.getBooleanExtra(EXTRA_ALLOW_SKIP, false)) View.VISIBLE else View.GONE
        skip.setOnClickListener { finish() }
        findViewById<View>(R.id.button_sign_in).setOnClickListener { signIn() }
        findViewById<View>(R.id.button_sign_up).setOnClickListener { signUp() }
        findViewById<View>(R.id.button_reset_password).setOnClickListener { resetPassword() }
    }

    override fun onDestroy() {
        // Disposing of pending requests here keeps their callbacks from touching the views of a
        // destroyed activity.
        disposables.clear()
        super.onDestroy()
    }

    /** The step after a successful sign-in; the IHR flavour hands in its own. */
    open fun createSignInHandler(): SignInHandler = SignInHandler()

    /**
     * Trimmed, so an entry of only spaces counts as empty in the checks below.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private fun showError(id: Int, message: Int) {
        val error = findViewById<TextView>(id)
        error.setText(message)
        error.visibility = View.VISIBLE
    }

    private fun signIn() {
        val email = text(R.id.sign_in_email)
        val password = text(R.id.sign_in_password)
        // Checked before any network call; both sign-in failures share the same error view.
        if (email.isEmpty() || password.isEmpty()) {
            showError(R.id.sign_in_error, R.string.authentication_missing_fields)
            return
        }
        run(ApiProvider.AUTH_API.signIn(email, password), { onSession(it) }) {
            showError(R.id.sign_in_error, R.string.authentication_wrong_credentials)
        }
    }

    private fun signUp() {
        val email = text(R.id.sign_up_email)
        val password = text(R.id.sign_up_password)
        if (email.isEmpty() || password.isEmpty()) {
            showError(R.id.sign_up_error, R.string.authentication_missing_fields)
            return
        }
        // Switches to the second child while the request runs. The error path switches back to 0
        // so that the form can be retried.
        mSignUpDummyViewSwitcher.displayedChild = 1
        // An existing account is turned into an IllegalStateException so it reaches the shared
        // error callback, where that type selects the email-taken message.
        val request = authenticationService.checkIfUserExists(email).flatMap { exists ->
            if (exists) Single.error(IllegalStateException("exists"))
            else ApiProvider.AUTH_API.signUp(email, password, checkbox.isChecked)
        }
        run(request, { onSession(it) }) {
            mSignUpDummyViewSwitcher.displayedChild = 0
            // Any other failure, network errors included, shows the generic failure message.
            showError(R.id.sign_up_error, if (it is IllegalStateException) R.string.authentication_email_taken else R.string.authentication_failed)
        }
    }

    private fun resetPassword() {
        // Reset uses the email typed on the sign-in tab, not the sign-up one.
        val email = text(R.id.sign_in_email)
        if (email.isEmpty()) {
            showError(R.id.sign_in_error, R.string.authentication_missing_fields)
            return
        }
        run(ApiProvider.AUTH_API.resetPassword(email), {
            Toast.makeText(this, R.string.authentication_reset_sent, Toast.LENGTH_LONG).show()
        }) {
            showError(R.id.sign_in_error, R.string.authentication_unknown_email)
        }
    }

    private fun onSession(response: SessionResponse) {
        // The new default session is stored before the handler runs.
        SessionController.setDefaultSession(Session(response.userId, response.accessToken))
        signInHandler.onSignedIn(this)
    }

    private fun <T : Any> run(request: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        // The request runs on the IO scheduler, and both callbacks run on the main thread, so they
        // may touch views. Errors are logged before the caller's handler runs.
        disposables.add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(it) }, {
                    Log.e(SignInHandler.LOG_TAG, "Authentication request failed", it)
                    onError(it)
                }))
    }

    /**
     * Each value sets at most one flag or extra in createStartingIntent; APP_COMPAT instead
     * changes how start launches the screen.
     */
    enum class Params {
        ALLOW_SKIP, NEW_TASK, CLEAR_TASK, CLEAR_TOP, NO_ANIMATION, ON_BOARDING, APP_COMPAT, TOKEN_CODE,
        SHOW_OVERLAY, SELECT_LOGIN_FORM, SELECT_REGISTER_FORM
    }

    companion object {
        const val EXTRA_ALLOW_SKIP = "AuthenticationActivity:AllowSkip"

        /** Clears the task and opens this screen alone in a new one, without animation. */
        @JvmStatic
        fun start(context: Context) {
            // New task, cleared task and no animation, so the screen ends up alone in its task.
            start(context, Params.NEW_TASK, Params.CLEAR_TASK, Params.NO_ANIMATION)
        }

        /** Opens this screen on top of the current ones (the first-run flow stays below it). */
        @JvmStatic
        fun startNoClear(context: Context) {
            // No Params are passed, so no flags or extras are set.
            context.startActivity(createStartingIntent(context, null, null))
        }

        @JvmStatic
        fun start(context: Context?, vararg params: Params) {
            // A null context is silently ignored.
            context ?: return
            start(context, createStartingIntent(context, null, params), params)
        }

        @JvmStatic
        fun start(context: Context, showDialog: Boolean?, launchedFrom: String?, vararg params: Params) {
            val intent = createStartingIntent(context, null, params)
            // Null arguments are replaced, so both extras are always present.
            intent.putExtra("ShowDialog", showDialog ?: false)
            intent.putExtra("LaunchedFrom", launchedFrom ?: "")
            start(context, intent, params)
        }

        private fun start(context: Context, intent: Intent, params: Array<out Params>) {
            // ActivityCompat is used, with no options, only when APP_COMPAT is asked for and the
            // context is an Activity; otherwise this is a plain startActivity.
            if (contains(params, Params.APP_COMPAT) && context is Activity) {
                ActivityCompat.startActivity(context, intent, null)
            } else {
                context.startActivity(intent)
            }
        }

        /** Each Params value adds one flag or extra; TOKEN_CODE reads "code" from options. This app is the IHR flavour. */
        @JvmStatic
        fun createStartingIntent(context: Context?, options: Bundle?, params: Array<out Params>?): Intent {
            // Whichever class calls this, the intent targets IHRAuthenticationActivity.
            val intent = Intent(context, IHRAuthenticationActivity::class.java)
            if (contains(params, Params.ALLOW_SKIP)) intent.putExtra(EXTRA_ALLOW_SKIP, true)
            if (contains(params, Params.NEW_TASK)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (contains(params, Params.CLEAR_TASK)) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            if (contains(params, Params.CLEAR_TOP)) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (contains(params, Params.NO_ANIMATION)) intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            if (contains(params, Params.ON_BOARDING)) intent.putExtra("AuthenticationActivity:OnBoarding", true)
            // With null options or no "code" entry, the extra is put as null.
            if (contains(params, Params.TOKEN_CODE)) intent.putExtra("TOKEN_CODE", options?.getString("code"))
            if (contains(params, Params.SHOW_OVERLAY)) intent.putExtra("SHOW_OVERLAY", true)
            if (contains(params, Params.SELECT_LOGIN_FORM)) intent.putExtra("selectLoginForm", true)
            if (contains(params, Params.SELECT_REGISTER_FORM)) intent.putExtra("selectRegisterForm", true)
            return intent
        }

        /**
         * A null params array contains nothing.
         */
        @JvmStatic
        fun contains(params: Array<out Params>?, param: Params): Boolean = params?.contains(param) == true
    }
}
