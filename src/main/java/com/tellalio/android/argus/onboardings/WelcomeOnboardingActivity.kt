/*
 * Runs a three-page welcome onboarding: a ViewPager shows InnerCameraFragments,
 * InnerManageStressFragment and InnerStanfordFragment, with a row of bar indicators that tracks
 * the selected page. Opening the activity clears the first-launch flag in preferences and logs a
 * CleverTap event. Tapping the bottom layout opens HowToMeasureIHRActivity and finishes this one.
 * doDots rebuilds the indicator row on start and on every page selection.
 */
package com.tellalio.android.argus.onboardings

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.preferences.IHRPreferences
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.tellalio.android.instantheartrate.utils.Utils

class WelcomeOnboardingActivity : BaseCommonActivity() {

    /**
     * Returns the three onboarding pages by position. numberOfPages must match the when branches,
     * because any other position leaves fragment null and the !! throws.
     */
    private class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        var numberOfPages = 3
        override fun getItem(pos: Int): Fragment {
            var fragment: Fragment? = null
            when (pos) {
                0 -> {
                    fragment = InnerCameraFragments.newInstance(pos)
                }
                1 -> {
                    fragment = InnerManageStressFragment.newInstance(pos)
                }
                2 -> {
                    fragment = InnerStanfordFragment.newInstance(pos)
                }
            }
            return fragment!!
        }

        override fun getCount(): Int {
            return numberOfPages
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page whenever notifyDataSetChanged
         * is called.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }

    var parameters: IHRPreferences = IHRPreferencesImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_onboarding)

        // This runs on every creation, rotation included, so shouldShowOnboarding reports false
        // from then on.
        parameters.setIsFirstLaunch(false)

        val fm = getSupportFragmentManager()
        val adapter: PagerAdapter = PagerAdapter(fm)

        findViewById<ViewPager>(R.id.pager).adapter = adapter
        findViewById<ViewPager>(R.id.pager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                private var focusedPage = 0

                override fun onPageScrollStateChanged(position: Int) {}
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    focusedPage = position
                }

                override fun onPageSelected(position: Int) {
                    // The 3 here must track numberOfPages in PagerAdapter, or the indicator row
                    // and the pages fall out of step.
                    doDots(3, position)
                }
            })

        // ViewPager does not call onPageSelected for the first page, so the row is drawn here for
        // page 0.
        doDots(3, 0)
        findViewById<ConstraintLayout>(R.id.bottomlayout)
            .setOnClickListener {
                startActivity(Intent(this, HowToMeasureIHRActivity::class.java))
                // Finishing removes this screen from the back stack, so pressing back from
                // HowToMeasureIHRActivity does not return to the welcome pages.
                finish()
            }

        CleverTapEventsLogger().logEvent("AZB ihr_onboarding_questionnaire")

    }

    /**
     * Rebuilds the indicator row from scratch with one bar per page. The selected bar is tinted
     * white and the rest grey_colortxt, all over the same rounded_grey drawable. Example:
     * doDots(3, 1) adds three bars, and only the middle one is white.
     */
    fun doDots(questionSize: Int, pageSelected: Int) {

        findViewById<LinearLayout>(R.id.llDots).requestLayout()
        findViewById<LinearLayout>(R.id.llDots).invalidate()

        findViewById<LinearLayout>(R.id.llDots).removeAllViews()

        var deviceWidth = resources.displayMetrics.widthPixels

        for (i in 0 until questionSize) {
            var view = View(this)

            var linearLayoutparams = Utils.getParams(
                this,
                resources.getDimension(R.dimen.margin),
                0F,
                resources.getDimension(R.dimen.margin),
                0F
            )

            if (i == pageSelected) {
                view.setBackgroundResource(R.drawable.rounded_grey)
                ViewCompat.setBackgroundTintList(
                    view,
                    ColorStateList.valueOf(resources.getColor(R.color.white))
                )
            } else {
                view.setBackgroundResource(R.drawable.rounded_grey)
                ViewCompat.setBackgroundTintList(
                    view,
                    ColorStateList.valueOf(resources.getColor(R.color.grey_colortxt))
                )
            }
            view.setLayoutParams(linearLayoutparams)

            // These overwrite the size on the params object just set, in raw pixels, so the 15 by
            // 115 bars vary in physical size with screen density.
            view.layoutParams.height = 15
            view.layoutParams.width = 115

            findViewById<LinearLayout>(R.id.llDots).addView(view)
            findViewById<LinearLayout>(R.id.llDots).requestLayout()
            findViewById<LinearLayout>(R.id.llDots).invalidate()

        }

    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, WelcomeOnboardingActivity::class.java))
        }

        /** True until the onboarding has opened once: it clears the first-launch flag. */
        @JvmStatic
        fun shouldShowOnboarding(context: Context): Boolean = IHRPreferencesImpl().isFirstLaunch
    }
}
