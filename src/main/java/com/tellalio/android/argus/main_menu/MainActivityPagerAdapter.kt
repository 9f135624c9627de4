/*
 * Supplies the five pages of a ViewPager, in this order: insights, glucose plan composite, instant
 * heart rate, education library and profile settings fragments. getItem builds each fragment on
 * first request and caches it by position. instantiateItem keeps a weak reference to the fragment
 * the pager actually attaches, so getFragment can return it later. saveState drops the base
 * adapter's per-fragment saved states.
 */
package com.tellalio.android.argus.main_menu

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.tellalio.android.argus.insights.InsightsFragment
import com.tellalio.android.argus.settings.ProfileSettingsFragment
import com.tellalio.android.instantheartrate.InstantHeartRateFragment
import java.lang.ref.Reference
import java.lang.ref.WeakReference

/**
 * Pager adapter to manage the ViewPager.
 */
class MainActivityPagerAdapter(
    context: Context,
    fm: FragmentManager?,
    private val statisticsContainer: InsightsStatisticsContainer,
    currentItem: Int
) : FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * The capacity comes from getCount(), which already returns 5 while the constructor runs.
     */
    private val fragments: MutableMap<Int, Fragment> =
            HashMap(count)
    private val fragmentReference: MutableMap<Int, Reference<Fragment>> =
            HashMap()
    private var currentItem: Int = currentItem
    /**
     * Read only when the insights fragment is first built; changing it later leaves a cached
     * insights page as it is.
     */
    var currentIndex = 0

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return count.
     */
    override fun getCount(): Int {
        return 5
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position - the page position.
     *
     * @return fragment.
     */
    override fun getItem(position: Int): Fragment {
        // Positions 0 to 3 reuse their cached fragment, but position 4 always gets a new
        // ProfileSettingsFragment that replaces the cached one; provideInsights runs for position
        // 0 even when the cache is hit.
        var fragment: Fragment? = fragments[position]
        when (position) {
            0 -> {
                val insights = statisticsContainer.provideInsights()
                if (fragment == null) {
                    fragment = InsightsFragment.newInstance(InsightsFragment.newArguments(
                            currentIndex == 1,
                            "heartrate",
                            null,
                            insights,
                            HeartRateCheckInListViewBinder(),
                            true
                    ))
                }
            }
            1 -> {
                if (fragment == null) fragment = GlucosePlanCompositeFragment.newInstance()
            }
            2 -> {
                if (fragment == null) fragment = InstantHeartRateFragment.newInstance(false)
            }
            3 -> {
                if (fragment == null)  fragment = EduLibFragmentImpl.newInstance()
            }
            4 -> {
                fragment = ProfileSettingsFragment()
            }
        }
        // A position outside 0..4 leaves fragment null and throws here; getCount keeps the pager
        // inside that range.
        fragments[position] = fragment!!
        return fragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // Weak references do not keep detached fragments alive, so getFragment returns null for
        // pages never instantiated or already collected.
        fragmentReference[position] = WeakReference(fragment)
        return fragment
    }

    override fun saveState(): Parcelable? {
        // Because the states array is nulled, pages recreated after a restore start without their
        // saved fragment state, while the rest of the base bundle is kept.
        val bundle = super.saveState() as Bundle?
        bundle?.putParcelableArray("states", null) // Never maintain any states from the base class, just null it out
        return bundle
    }

    fun getFragment(position: Int): Fragment? {
        val reference = fragmentReference[position]
        return reference?.get()
    }

    override fun getItemPosition(item: Any): Int {
        val index = getFragmentIndex(item)
        // A fragment cached at 0 or 1, or not cached at all (-1), stays UNCHANGED; one cached at
        // 2, 3 or 4 returns POSITION_NONE, so notifyDataSetChanged rebuilds those pages.
        if (index < -1 || index > 1) {
            return POSITION_NONE
        }
        return POSITION_UNCHANGED
    }

    private fun getFragmentIndex(item: Any): Int {
        for (key in fragments.keys) {
            if (item === fragments[key]) {
                return key
            }
        }
        return -1
    }

    fun destroy() {
        // Only the getItem cache is cleared; the weak references in fragmentReference remain.
        fragments.clear()
    }

    init {
        // Runs after the property initializers above, so statistics are set up during
        // construction, before any page is requested.
        statisticsContainer.setupStatistics()
    }
}
