/*
 * Shows the onboarding landing screen: a looping three-image slideshow under two choices, get
 * started and log in. Each choice logs the same "AA_onboarding_landing" event to the Facebook
 * AppEventsLogger with its own "Selection" value, plus a CleverTap intro event, then opens the
 * next screen and finishes this one. The slideshow is chained by hand. startHandler fades in the
 * first image and posts a delayed fade-out. Each fade-out's end listener fades in the next image
 * and posts the next fade-out, and the third fade-out restarts startHandler. fadeInImageView and
 * fadeOutImageView each start one animation; their callers control the order.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.onboardings.WelcomeOnboardingActivity
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger

class GetStartedActivity : BaseCommonActivity() {

    // The views that GetStartedActivity_ViewBinding binds
    @JvmField var login: TextView? = null
    @JvmField var imageview: ImageView? = null
    @JvmField var bottomlayout: LinearLayout? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_getstarted)

        // Created once and shared by both click listeners.
        val logger = AppEventsLogger.newLogger(this as Context)

        findViewById<CenteredCustomFontView>(R.id.argus_logo).text = ArgusIconMap.getInstance().get("argus_logo")
        val bottomLayoutView = findViewById<LinearLayout>(R.id.bottomlayout)
        UiUtils.changeDrawableBackground(bottomLayoutView, this, R.color.white)
        // true makes the first image load R.anim.nofadein instead of fade_in; the restart after
        // the last fade-out passes false.
        startHandler(true)
        val mCleverTap = CleverTapEventsLogger()

        // The CleverTap flags are (false, true) here and (true, false) for log in, which tells the
        // two choices apart. finish() removes this screen from the back stack.
        findViewById<View>(R.id.bottomlayout).setOnClickListener {
            val fbAnalytics = Bundle()
            fbAnalytics.putString("Selection", "get started")
            logger.logEvent("AA_onboarding_landing", fbAnalytics)

            mCleverTap.logOnBoardingIntroEvents("Onboarding - Intro", false, true)
            startActivity(Intent(this, WelcomeOnboardingActivity::class.java))
            finish()
        }

        findViewById<XMLTypefaceTextView>(R.id.login).setOnClickListener {
            val fbAnalytics = Bundle()
            fbAnalytics.putString("Selection", "log in")
            logger.logEvent("AA_onboarding_landing", fbAnalytics)

            mCleverTap.logOnBoardingIntroEvents("Onboarding - Intro", true, false)

            // Login goes through AuthenticationActivity.start with three Params values, and this
            // screen then finishes too.
            AuthenticationActivity.start(this@GetStartedActivity,
                    AuthenticationActivity.Params.CLEAR_TASK,
                    AuthenticationActivity.Params.NEW_TASK,
                    AuthenticationActivity.Params.NO_ANIMATION)
            finish()
        }

    }


    /**
     * drawableId is set in onAnimationStart, so the image changes as the fade-in begins. Whichever
     * anim is loaded, its interpolator becomes AccelerateInterpolator and its duration becomes
     * FADE_IN_DURATION, 2000 ms.
     */
    internal fun fadeInImageView(drawableId: Int, isFirstTime: Boolean) {
        val fadeInAnim: Animation
        if (isFirstTime) {
            fadeInAnim = AnimationUtils.loadAnimation(this@GetStartedActivity, R.anim.nofadein)
        } else {
            fadeInAnim = AnimationUtils.loadAnimation(this@GetStartedActivity, R.anim.fade_in)
        }
        findViewById<ImageView>(R.id.image_view).startAnimation(fadeInAnim)
        fadeInAnim.interpolator = AccelerateInterpolator()
        fadeInAnim.duration = FADE_IN_DURATION.toLong()
        fadeInAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                findViewById<ImageView>(R.id.image_view).setImageResource(drawableId)
            }

            override fun onAnimationEnd(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    /**
     * Returns the animation so the caller can attach the listener for the next step. startOffset
     * is 3000 - 500 = 2500 ms; added to the 3000 ms post delay, the fade-out starts about 5500 ms
     * after the fade-in started.
     */
    internal fun fadeOutImageView(): Animation {
        val fadeoutAnim = AnimationUtils.loadAnimation(this@GetStartedActivity, R.anim.fade_out)
        findViewById<ImageView>(R.id.image_view).startAnimation(fadeoutAnim)
        fadeoutAnim.interpolator = AccelerateInterpolator()
        fadeoutAnim.startOffset = (DISPLAY_INTERVAL - TIME_IN_BETWEEN).toLong()

        return fadeoutAnim
    }

    /**
     * One cycle shows sign_up, squatguy and wake_up in that order. Each image waits the 3000 ms
     * delay plus the 2500 ms offset before fading out. The end of the third fade-out calls
     * startHandler(false) to start again. Handler() binds to the calling thread's looper, so every
     * step runs on the UI thread.
     */
    internal fun startHandler(isFirstTime: Boolean) {
        fadeInImageView(R.drawable.sign_up, isFirstTime)

        val handler1 = Handler()

        handler1.postDelayed({
            fadeOutImageView().setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    fadeInImageView(R.drawable.squatguy, false)
                    val handler = Handler()
                    handler.postDelayed({
                        fadeOutImageView().setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {

                            }

                            override fun onAnimationEnd(animation: Animation) {
                                fadeInImageView(R.drawable.wake_up, false)
                                val handler1 = Handler()
                                handler1.postDelayed({
                                    fadeOutImageView().setAnimationListener(object : Animation.AnimationListener {
                                        override fun onAnimationStart(animation: Animation) {

                                        }

                                        override fun onAnimationEnd(animation: Animation) {
                                            startHandler(false)
                                        }

                                        override fun onAnimationRepeat(animation: Animation) {

                                        }
                                    })
                                }, DISPLAY_INTERVAL.toLong())
                            }

                            override fun onAnimationRepeat(animation: Animation) {

                            }
                        })
                    }, DISPLAY_INTERVAL.toLong())

                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
        }, DISPLAY_INTERVAL.toLong())


    }

    companion object {
        const val SHOW_DIALOG = "ShowDialog"
        /**
         * Used both as the delay between steps and as the base of the fade-out offset, so changing
         * it changes both.
         */
        private const val DISPLAY_INTERVAL = 3000
        /**
         * Subtracted from DISPLAY_INTERVAL to shorten the fade-out start offset.
         */
        private const val TIME_IN_BETWEEN = 500
        private const val FADE_IN_DURATION = 2000

    }

}
