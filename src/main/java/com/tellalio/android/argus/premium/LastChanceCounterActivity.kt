/*
 * Shows a countdown screen that offers premium. The texts, the starting count, the product to buy
 * and the analytics come from an AZB config map. Each tick fades the number in and out, scrolls a
 * tall background image up one step and then shows the next lower number. At 1 the screen sends
 * the user to onboarding or the main screen, and the close button takes the same route at any
 * time. Tapping redeem sets a flag that stops the loop and starts a purchase or opens the purchase
 * screen, with the payment view model reporting progress through setLoadingVisible.
 */
package com.tellalio.android.argus.premium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentViewModel
import com.tellalio.android.argus.ads.PaymentViewModelUiSetup
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.isLoggedIn
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.events.FBLogEventsHelper
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.onboardings.WelcomeOnboardingActivity as OnboardingActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.DeviceUtils
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.LockableScrollView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.activity.BasePremiumActivity
import com.facebook.appevents.AppEventsLogger

open class LastChanceCounterActivity : BasePremiumActivity(), Loadable {
    /**
     * Pixels the background scrolls up per tick; set in setupBackgroundAnimation so that all ticks
     * together cover the image's overflow below the screen.
     */
    private var scrollStep = 0f
    /**
     * Count still to show: loaded from the config "timer", it is lowered by one at the end of each
     * tick, and the loop ends when it is 1.
     */
    private var timerCounts = 0
    /**
     * Last value the background was scrolled for, so that showing the same number again, as
     * happens when onResume restarts the animation, does not scroll twice.
     */
    private var lastScrolledCount = 0
    private var productId: String? = null
    /**
     * Keeps the starting timer value from the config.
     */
    private var azbCounterValue = 0
    /**
     * Set once redeem is tapped; the next fade-out then ends without showing a new number or
     * leaving the screen.
     */
    private var upgradePremium = false
    private var eventsLogger: AppEventsLogger? = null
    private var cleverTapEventsHelper: CleverTapEventsLogger? = null
    private var FBLogEventsHelper: FBLogEventsHelper? = null
    /**
     * Taken from the config's premium-btn "analytics" entry and logged through FBLogEventsHelper
     * when redeem is tapped.
     */
    private var cleverTapAnalyticsData: HashMap<String, Any>? = null
    private val paymentViewModel: PaymentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_last_chance_counter)
        eventsLogger = AppEventsLogger.newLogger(this)
        cleverTapEventsHelper = CleverTapEventsLogger()
        FBLogEventsHelper = com.tellalio.android.argus.events.FBLogEventsHelper(this)
        isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus())
        // Must run before setupBackgroundAnimation, because scrollStep is divided by the
        // timerCounts this loads. With no "timer" key the count stays 0, and the float division
        // gives an infinite or NaN step instead of throwing.
        getDataFromAZB()
        ColorUtils.setStatusBarColor(
            this, ContextCompat.getColor(this, R.color.orange_color),
            ContextCompat.getColor(this, R.color.orange_color)
        )
        val clossButton = findViewById<CenteredCustomFontView>(com.tellalio.instantheartrate.full.R.id.cross)
        clossButton.text = ArgusIconMap.getInstance().get("close")
        clossButton.setOnClickListener {
            // A missing or logged-out profile goes to onboarding, as does a user who still needs
            // onboarding. Everyone else goes to MainActivity with CLEAR_TOP, and this screen
            // finishes in every case.
            TestProfileRepositoryImpl.getUser()
                .subscribe { s: UserProfile?, throwable: Throwable? ->
                    if (s == null || !s.isLoggedIn()) {
                        OnboardingActivity.start(this)
                        finish()
                        return@subscribe
                    }
                    if (OnboardingActivity.shouldShowOnboarding(this)) {
                        OnboardingActivity.start(this)
                        finish()
                    } else {
                        // The main screen reads the paid build (is_pro_ihr) itself.
                        val intent = Intent(this, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        this.startActivity(intent)
                        finish()
                    }
                }.disposeOnDestroy()
        }
        findViewById<LinearLayout>(R.id.redeemUser).setOnClickListener { redeemClick() }
        paymentManagerInit()
        setupBackgroundAnimation()
        logFacebookEvent()
    }

    override fun onResume() {
        super.onResume()
        // The countdown starts, or restarts, here from the current count; with a count of 1 or
        // less no animation runs and the screen waits for the user.
        if (timerCounts > 1) {
            animateTextFromAZB(findViewById<XMLTypefaceTextView>(R.id.counterView), timerCounts)
        }
    }

    private fun paymentManagerInit() {
        // Connects the payment view model to this activity, with this activity as the Loadable
        // whose setLoadingVisible shows the loader.
        PaymentViewModelUiSetup(
            paymentViewModel = paymentViewModel,
            activity = this,
            loadable = this,
            lifecycleOwner = this
        ).setup()
    }

    private fun logFacebookEvent() {
        val facebookEventsLogger = AppEventsLogger.newLogger(this)
        facebookEventsLogger.logEvent("AA_Countdown Premium Open")
    }

    /**
     * Both branches read the same keys; they differ only in the AZB method that supplies the map.
     * The "countdown-last-chance" map fills the title, description, subtitle and button texts, the
     * product id, the analytics and the timer. A "variant" entry is logged to Facebook.
     */
    private fun getDataFromAZB() {
        var maxDays = 0
        var testObject: HashMap<*, *>? = null
        // AZB for fitnessBuddy
        if ("ihr".equals(
                "FB",
                ignoreCase = true
            ) ||
            "ihr".equals(
                "FB+",
                ignoreCase = true
            )
        ) {
            testObject = AZB.getLastChanceCounterDownData()
            if (testObject != null) {
                if (testObject.containsKey("countdown-last-chance")) {
                    val premiumBtnData = testObject["countdown-last-chance"] as HashMap<*, *>?
                    if (premiumBtnData != null) {
                        if (premiumBtnData.containsKey("title")) {
                            findViewById<XMLTypefaceTextView>(R.id.textTitle).text =
                                premiumBtnData["title"].toString()
                        }
                        if (premiumBtnData.containsKey("description")) {
                            findViewById<XMLTypefaceTextView>(R.id.description).text =
                                premiumBtnData["description"].toString()
                        }
                        if (premiumBtnData.containsKey("subtitle")) {
                            findViewById<XMLTypefaceTextView>(R.id.subtitle).text =
                                premiumBtnData["subtitle"].toString()
                        }
                        if (premiumBtnData.containsKey("premium-btn")) {
                            val btnData =
                                premiumBtnData["premium-btn"] as HashMap<String, Any>?
                            if (btnData!!.containsKey("text")) {
                                findViewById<XMLTypefaceTextView>(R.id.premiumbtntxt).text =
                                    btnData["text"].toString()
                            }
                            if (btnData.containsKey("analytics")) {
                                cleverTapAnalyticsData =
                                    btnData["analytics"] as HashMap<String, Any>?
                            }
                            if (btnData.containsKey("url")) {
                                // The product id is the text after the first "=". For example
                                // "store?product=pro_year" splits into ["store?product",
                                // "pro_year"], giving "pro_year". "a=b=c" gives "b", and "a="
                                // gives "", which later sends the user to the purchase screen.
                                if (btnData["url"].toString().contains("=")) {
                                    val urlParts =
                                        btnData["url"].toString().split("=".toRegex())
                                            .toTypedArray()
                                    productId = urlParts[1]
                                }
                            }
                        }
                        if (premiumBtnData.containsKey("timer")) {
                            // toInt throws NumberFormatException unless the value's text is a
                            // whole number: "5" becomes 5, but "5.0" fails.
                            maxDays = premiumBtnData["timer"].toString().toInt()
                            timerCounts = maxDays
                            azbCounterValue = timerCounts
                        }
                    }
                }
                if (testObject.containsKey("variant")) {
                    val params = Bundle()
                    val facebookEventsLogger = AppEventsLogger.newLogger(this)
                    params.putString("variant", testObject["variant"].toString())
                    facebookEventsLogger.logEvent(
                        "Aazbvariant - last-chance-countdownscreen",
                        params
                    )
                }
            }
        } else {
            // Same parsing as the branch above, applied to the map from getLastChanceCounterData.
            testObject = AZB.getLastChanceCounterData()
            if (testObject != null) {
                if (testObject.containsKey("countdown-last-chance")) {
                    val premiumBtnData = testObject["countdown-last-chance"] as HashMap<*, *>?
                    if (premiumBtnData != null) {
                        if (premiumBtnData.containsKey("title")) {
                            findViewById<XMLTypefaceTextView>(R.id.textTitle).text =
                                premiumBtnData["title"].toString()
                        }
                        if (premiumBtnData.containsKey("description")) {
                            findViewById<XMLTypefaceTextView>(R.id.description).text =
                                premiumBtnData["description"].toString()
                        }
                        if (premiumBtnData.containsKey("subtitle")) {
                            findViewById<XMLTypefaceTextView>(R.id.subtitle).text =
                                premiumBtnData["subtitle"].toString()
                        }
                        if (premiumBtnData.containsKey("premium-btn")) {
                            val btnData =
                                premiumBtnData["premium-btn"] as HashMap<String, Any>?
                            if (btnData!!.containsKey("text")) {
                                findViewById<XMLTypefaceTextView>(R.id.premiumbtntxt).text =
                                    btnData["text"].toString()
                            }
                            if (btnData.containsKey("analytics")) {
                                cleverTapAnalyticsData =
                                    btnData["analytics"] as HashMap<String, Any>?
                            }
                            if (btnData.containsKey("url")) {
                                if (btnData["url"].toString().contains("=")) {
                                    val urlParts =
                                        btnData["url"].toString().split("=".toRegex())
                                            .toTypedArray()
                                    productId = urlParts[1]
                                }
                            }
                        }
                        if (premiumBtnData.containsKey("timer")) {
                            maxDays = premiumBtnData["timer"].toString().toInt()
                            timerCounts = maxDays
                            azbCounterValue = timerCounts
                        }
                    }
                }
                if (testObject.containsKey("variant")) {
                    val params = Bundle()
                    val facebookEventsLogger = AppEventsLogger.newLogger(this)
                    params.putString("variant", testObject["variant"].toString())
                    facebookEventsLogger.logEvent("Aazbvariant - last-chance-countdownscreen", params)
                }
            }
        }
    }

    private fun setupBackgroundAnimation() {
        val deviceWidth = DeviceUtils.getDeviceWidthPortait()
        val deviceHeight = DeviceUtils.getDeviceHeight()
        // Scales the image to the screen width at a fixed 203:1023 ratio. For a 1080 px wide, 1920
        // px high screen the height is 1080 / 203 × 1023 ≈ 5442.6. With a timer of 5 the step is
        // (5442.6 − 1920) / 5 ≈ 704.5, so five ticks scroll exactly from bottom to top.
        val height = deviceWidth / imageWidth * imageHeight
        scrollStep = (height - deviceHeight) / timerCounts
        findViewById<ImageView>(R.id.mainView).layoutParams = FrameLayout.LayoutParams(
            deviceWidth.toInt(),
            height.toInt()
        )
        findViewById<ImageView>(R.id.mainView).adjustViewBounds = true
        findViewById<ImageView>(R.id.mainView)
            .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.countdown_background))
        val handler = Handler()
        // Posted so the scroll runs after the new layout size is applied. Smooth scrolling is
        // turned off so the jump to the bottom is immediate, then turned back on for the per-tick
        // scrollBy.
        handler.post {
            findViewById<LockableScrollView>(R.id.backgroundScroll).setSmoothScrollingEnabled(false)
            findViewById<LockableScrollView>(R.id.backgroundScroll).fullScroll(View.FOCUS_DOWN)
            findViewById<LockableScrollView>(R.id.backgroundScroll).setSmoothScrollingEnabled(true)
        }
    }

    private fun animateTextFromAZB(textView: TextView, counterValue: Int) {
        textView.text = "" + counterValue
        // Each distinct value scrolls once, the first value included: counting 5, 4, 3, 2, 1 makes
        // five steps, which ends at the top of the image.
        if (counterValue != lastScrolledCount) {
            lastScrolledCount = counterValue
            findViewById<LockableScrollView>(R.id.backgroundScroll).scrollBy(
                0,
                -scrollStep.toInt()
            )
        }
        val textApearAnimation: Animation
        val textDisappearAnimation: Animation
        textApearAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_fadein_animation)
        textDisappearAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_fade_out_animation)
        textApearAnimation.startOffset = 0
        textApearAnimation.duration = 500
        // The fade-in is attached with setAnimation rather than started, so it plays when the view
        // is next drawn after the text change.
        textView.animation = textApearAnimation
        textApearAnimation.setAnimationListener(
            object : Animation.AnimationListener {
                val ANIMATION_DURATION_SPLASH: Int = 500
                override fun onAnimationEnd(animation: Animation) {
                    // The number stays visible for 500 ms after the 500 ms fade-in before the
                    // fade-out starts; the fade-out's own length comes from the animation
                    // resource.
                    textDisappearAnimation.startOffset = ANIMATION_DURATION_SPLASH.toLong()
                    textView.startAnimation(textDisappearAnimation)
                }

                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {}
            })
        textDisappearAnimation.setAnimationListener(
            object :
                Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    if (!upgradePremium) {
                        // timerCounts is the field, which the previous tick set to this call's
                        // counterValue. At 1 the loop stops and the close-button route runs;
                        // otherwise the next lower number is shown through a recursive call.
                        if (timerCounts != 1) {
                            timerCounts = counterValue - 1
                            animateTextFromAZB(textView, timerCounts)
                        } else {
                            TestProfileRepositoryImpl.getUser()
                                .subscribe { s: UserProfile?, throwable: Throwable? ->
                                    if (s == null || !s.isLoggedIn()) {
                                        OnboardingActivity.start(this@LastChanceCounterActivity)
                                        finish()
                                        return@subscribe
                                    }
                                    if (OnboardingActivity.shouldShowOnboarding(this@LastChanceCounterActivity)) {
                                        OnboardingActivity.start(this@LastChanceCounterActivity)
                                        finish()
                                    } else {
                                        val intent = Intent(this@LastChanceCounterActivity, MainActivity::class.java)
                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        // finish only schedules the close, so the start call below
                                        // still runs.
                                        finish()
                                        this@LastChanceCounterActivity.startActivity(intent)
                                    }
                                }.disposeOnDestroy()
                        }
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {}
            })
    }

    private fun logCleverTapEvent(EventName: String) {
        // Non-null once onCreate has run, because onCreate sets the helper before any click can
        // arrive.
        cleverTapEventsHelper!!.logPremiumPageEvents(EventName, "Last Chance CountDown")
    }

    private fun redeemClick() {
        // Set first so that a countdown still running stops at its next fade-out instead of
        // leaving the screen during the purchase.
        upgradePremium = true
        if (cleverTapAnalyticsData != null) FBLogEventsHelper!!.logEvents(cleverTapAnalyticsData)
        val params = Bundle()
        params.putString(KEY_SELECTION_SCREEN, "Last Chance CountDown")
        eventsLogger!!.logEvent(AA_APPLICATION_PREMIUM_SELECT, params)
        logCleverTapEvent("Premium Page Viewed")
        // No id was parsed from the config, so the full purchase screen opens and this one closes.
        if (productId != null) {
            purchaseProduct(productId ?: "")
        } else {
            PremiumPurchaseActivity.start(this)
            finish()
        }
    }

    private fun purchaseProduct(identifier: String) {
        // An empty id, for example from a url ending in "=", also falls back to the purchase
        // screen.
        if (!TextUtils.isEmpty(identifier)) {
            paymentViewModel.purchaseProduct(identifier, null, this)
        } else {
            PremiumPurchaseActivity.start(this)
            finish()
        }
    }

    /**
     * Loadable callback that shows or hides the loader overlay while the payment view model is
     * working.
     */
    override fun setLoadingVisible(visible: Boolean) {
        val view = findViewById<View>(R.id.loader)
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    companion object {
        private const val KEY_SELECTION_SCREEN = "Selection Screen"
        private const val AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select"
        private const val IS_PREMIUM = "isPremium"
        private const val DATE_FORMAT = "dd-MM-yyyy"
        private const val LIMIT_MEASUREMENT_DATE = "04-04-2020"
        /**
         * Width and height that set the aspect ratio for scaling the background image in
         * setupBackgroundAnimation.
         */
        private const val imageHeight = 1023.0f
        private const val imageWidth = 203.0f
        fun start(context: Context) {
            start(context, createStartingIntent(context))
        }

        /**
         * The IS_PREMIUM extra is put on the intent, but onCreate reads premium status from
         * UserProfile instead.
         */
        fun start(context: Context, isPremium: Boolean) {
            val intent = createStartingIntent(context)
            intent.putExtra(IS_PREMIUM, isPremium)
            start(context, intent)
        }

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK so callers that do not hold an Activity context can start
         * the screen.
         */
        fun startNewTask(context: Context, isPremium: Boolean) {
            val intent = createStartingIntent(context)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(IS_PREMIUM, isPremium)
            start(context, intent)
        }

        private fun start(context: Context, intent: Intent) {
            context.startActivity(intent)
        }

        private fun createStartingIntent(context: Context): Intent {
            return Intent(context, LastChanceCounterActivity::class.java)
        }
    }
}
