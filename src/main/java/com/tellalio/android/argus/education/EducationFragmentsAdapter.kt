/*
 * Supplies the education tab's two pages to a ViewPager2 and leaves the Discover fragment to
 * subclasses.
 */
package com.tellalio.android.argus.education

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.tellalio.android.argus.education.articles.EduLibSavedArticlesFragment

/** The education tab's pages: 0 is Discover, 1 Saved Articles. */
abstract class EducationFragmentsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * Must stay at 2, because createFragment treats every position other than 0 as Saved Articles.
     */
    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment =
        if (position == 0) createDiscoverFragment() else EduLibSavedArticlesFragment()

    abstract fun createDiscoverFragment(): EduLibDiscoverFragment
}
