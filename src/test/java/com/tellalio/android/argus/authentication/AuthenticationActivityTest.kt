/*
 * Drives the sign-in, sign-up and password-reset forms of the authentication screen against a stub
 * server, then checks the server's stores and the default session. Each test gets a fresh server
 * and points the server URI at it. Any session is cleared before the screen is built, so every
 * test starts signed out. Requests finish asynchronously, so waitFor polls a condition while
 * draining the main looper.
 */
package com.tellalio.android.argus.authentication

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.tellalio.android.ProviderCodeSetUpActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.premium.PremiumTestSupport
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.AccountRoutes
import stubserver.AuthenticationRoutes
import stubserver.PremiumRoutes
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AuthenticationActivityTest {

    /**
     * Product id that is reported as purchased while signed out and expected in the new user's
     * server receipt.
     */
    private val MONTHLY = "com.fitnessbuddy.premium.instantheartrate.1m.10usd.trial.7d"
    private lateinit var server: StubServer
    private lateinit var activity: AuthenticationActivity

    @Before
    fun setUp() {
        server = StubServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(app)
        SecretSettingsPreferences.getInstance(app).setServerUri(Uri.parse(server.url()))
        SessionController.setDefaultSession(null)
        val intent = AuthenticationActivity.createStartingIntent(app, null, null)
        // Built as IHRAuthenticationActivity, the class the start helpers target, from an intent
        // made with both optional arguments null.
        activity = Robolectric.buildActivity(IHRAuthenticationActivity::class.java, intent).setup().get()
    }

    @After
    fun tearDown() {
        SessionController.setDefaultSession(null)
        server.stop()
    }

    /**
     * Fills one form's email and password fields and presses its button; the ids pick the sign-in
     * or the sign-up form.
     */
    private fun submit(emailId: Int, passwordId: Int, buttonId: Int, email: String, password: String) {
        activity.findViewById<EditText>(emailId).setText(email)
        activity.findViewById<EditText>(passwordId).setText(password)
        activity.findViewById<View>(buttonId).performClick()
    }

    /**
     * Polls for up to ten seconds, idling the main looper between checks so posted callbacks run.
     * It returns quietly on timeout and leaves the following assertions to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun signInStoresSessionAndOpensLauncher() {
        val user = AccountRoutes.createUser(server, "a@example.com")
        AuthenticationRoutes.setPassword(server, user[0], "secret")

        submit(R.id.sign_in_email, R.id.sign_in_password, R.id.button_sign_in, "a@example.com", "secret")
        waitFor { activity.isFinishing }

        assertEquals(user[0], SessionController.getDefaultSession().userId)
        // The stored token must be one the server actually issued, not just any non-null value.
        assertTrue(server.store<String>("sessions").containsKey(SessionController.getDefaultSession().accessToken))
        assertEquals(SignInHandler.LAUNCH_ACTIVITY, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun wrongPasswordShowsErrorAndStoresNoSession() {
        val user = AccountRoutes.createUser(server, "a@example.com")
        AuthenticationRoutes.setPassword(server, user[0], "secret")
        val error = activity.findViewById<TextView>(R.id.sign_in_error)

        submit(R.id.sign_in_email, R.id.sign_in_password, R.id.button_sign_in, "a@example.com", "wrong")
        // The error label turning visible shows the rejected request has been handled.
        waitFor { error.visibility == View.VISIBLE }

        assertEquals(activity.getString(R.string.authentication_wrong_credentials), error.text.toString())
        assertNull(SessionController.getDefaultSession())
    }

    @Test
    fun signUpCreatesUserAndSignsIn() {
        activity.findViewById<View>(R.id.tab_sign_up).performClick()
        // Clicking the sign-up tab switches the animator to its second child, index 1.
        assertEquals(1, activity.mAuthenticationTabsViewAnimator.displayedChild)

        submit(R.id.sign_up_email, R.id.sign_up_password, R.id.button_sign_up, "new@example.com", "pw")
        waitFor { activity.isFinishing }

        val userId = SessionController.getDefaultSession().userId
        // The server keeps each user as a map of fields keyed by user id, and stores passwords
        // separately, also by user id.
        assertEquals("new@example.com", server.store<Map<String, Any>>("users")[userId]!!["email"])
        assertEquals("pw", server.store<String>("passwords")[userId])
    }

    @Test
    fun codeAndPurchaseKeptWhileSignedOutAreAppliedAfterSignUp() {
        PremiumRoutes.addCode(server, "CLINIC-7", null, 10)
        val redeem = Robolectric.buildActivity(ProviderCodeSetUpActivity::class.java,
            Intent().putExtra(ProviderCodeSetUpActivity.PROMO_CODE, true)).setup().get()
        redeem.findViewById<EditText>(R.id.editText).setText("CLINIC-7")
        redeem.findViewById<View>(R.id.redeemButton).performClick()
        // Redeeming first shows a progress dialog. The wait ends once another dialog replaces it,
        // and that dialog's continue button leads a signed-out user to authentication.
        waitFor { ShadowDialog.getLatestDialog() !is ProgressDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.continueLayout).performClick()
        assertEquals(IHRAuthenticationActivity::class.java.name, shadowOf(redeem).nextStartedActivity.component!!.className)
        val purchase = Robolectric.buildActivity(PremiumPurchaseActivity::class.java).setup().get()
        // Makes the purchase screen's payment manager report a MONTHLY purchase while no one is
        // signed in.
        PremiumTestSupport.storeReportsPurchase(ViewModelProvider(purchase).get(PaymentViewModel::class.java).paymentManager, MONTHLY)

        activity.findViewById<View>(R.id.tab_sign_up).performClick()
        submit(R.id.sign_up_email, R.id.sign_up_password, R.id.button_sign_up, "new@example.com", "pw")
        // The receipt upload and the premium status refresh both follow sign-up, so the wait
        // covers both.
        waitFor { server.store<Any>("receipts").isNotEmpty() && PremiumStatus.isPremium(UserProfile.getPremiumStatus()) }

        val userId = SessionController.getDefaultSession().userId
        // A single recorded use shows the kept code was redeemed for the new account.
        assertEquals(1, server.store<Map<String, Any>>("promoCodes")["CLINIC-7"]!!["uses"])
        assertEquals(MONTHLY, server.store<Map<String, Any>>("receipts")[userId]!!["productId"])
        assertTrue(PremiumStatus.isPremium(UserProfile.getPremiumStatus()))
        // Resets the shared premium status so it does not carry into later tests.
        UserProfile.setPremiumStatus(null)
    }

    @Test
    fun signUpWithRegisteredEmailIsRefused() {
        AccountRoutes.createUser(server, "a@example.com")
        val error = activity.findViewById<TextView>(R.id.sign_up_error)

        submit(R.id.sign_up_email, R.id.sign_up_password, R.id.button_sign_up, "a@example.com", "pw")
        waitFor { error.visibility == View.VISIBLE }

        assertEquals(activity.getString(R.string.authentication_email_taken), error.text.toString())
        // Only the pre-existing user remains, so the refused sign-up created nothing.
        assertEquals(1, server.store<Any>("users").size)
        assertNull(SessionController.getDefaultSession())
    }

    @Test
    fun passwordResetIsRecordedOnlyForKnownEmail() {
        AccountRoutes.createUser(server, "a@example.com")
        val error = activity.findViewById<TextView>(R.id.sign_in_error)

        activity.findViewById<EditText>(R.id.sign_in_email).setText("nobody@example.com")
        activity.findViewById<View>(R.id.button_reset_password).performClick()
        waitFor { error.visibility == View.VISIBLE }
        // An unknown email shows an error and records no reset request.
        assertTrue(server.store<String>("password_resets").isEmpty())

        activity.findViewById<EditText>(R.id.sign_in_email).setText("a@example.com")
        activity.findViewById<View>(R.id.button_reset_password).performClick()
        waitFor { server.store<String>("password_resets").isNotEmpty() }
        // Reset requests are keyed by email address.
        assertTrue(server.store<String>("password_resets").containsKey("a@example.com"))
    }

    @Test
    fun startClearsTheTaskAndStartNoClearKeepsIt() {
        AuthenticationActivity.start(activity)
        val cleared = shadowOf(activity).nextStartedActivity
        assertEquals(IHRAuthenticationActivity::class.java.name, cleared.component!!.className)
        // start must set FLAG_ACTIVITY_CLEAR_TASK, while startNoClear must leave that bit unset.
        assertTrue(cleared.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        AuthenticationActivity.startNoClear(activity)
        assertEquals(0, shadowOf(activity).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun skipIsOfferedOnlyWhenAllowed() {
        // The intent built in setUp does not allow skipping, so the button is hidden; passing
        // ALLOW_SKIP shows it.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.button_skip).visibility)
        val intent = AuthenticationActivity.createStartingIntent(activity, null, arrayOf(AuthenticationActivity.Params.ALLOW_SKIP))
        val skippable = Robolectric.buildActivity(IHRAuthenticationActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, skippable.findViewById<View>(R.id.button_skip).visibility)
    }
}
