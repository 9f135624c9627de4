/*
 * Shows the three goal pages in a ViewPager, starting at the page index passed in the intent. The
 * Next button saves the shown page's goal, then moves to the next page, or finishes on the last
 * one.
 */
package com.tellalio.android.argus.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.profile.steps_goals.StepsGoalsFragment

/**
 * The goal pages (meals, medication, steps) one after the other. Next saves the shown page's goal
 * and moves on; after the last page the screen closes.
 */
class ProfileGoalsActivity : BaseCommonActivity() {
    private lateinit var pager: ViewPager
    /**
     * The order is fixed, so the page index passed to start means 0 for meals, 1 for medication
     * and 2 for steps.
     */
    private val pages = listOf(MealsGoalsFragment.newInstance(), MedicationGoalsFragment.newInstance(), StepsGoalsFragment.newInstance())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_goals)
        pager = findViewById(R.id.goalsPager)
        // With this behavior only the current page is resumed, so each page's refresh in onResume
        // runs as that page comes to the front.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = pages[position]
            override fun getCount() = pages.size
        }
        pager.currentItem = intent.getIntExtra(PAGE_KEY, 0)
        findViewById<android.view.View>(R.id.goalsNext).setOnClickListener {
            // FragmentPagerAdapter tags its fragments in this form. After a recreation the
            // restored fragment is found by tag, rather than the new instance in pages, which was
            // never attached.
            val shown = supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:${pager.currentItem}") ?: pages[pager.currentItem]
            (shown as GoalBaseFragment).saveGoal()
            moveToNextScreen()
        }
    }

    fun moveToNextScreen() {
        // With 3 pages, Next on index 0 or 1 moves forward, and on index 2 it finishes the screen.
        if (pager.currentItem < pages.size - 1) {
            pager.currentItem = pager.currentItem + 1
        } else {
            finish()
        }
    }

    companion object {
        private const val PAGE_KEY = "PAGE_KEY"

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, page: Int = 0) {
            context.startActivity(Intent(context, ProfileGoalsActivity::class.java).putExtra(PAGE_KEY, page))
        }
    }
}
