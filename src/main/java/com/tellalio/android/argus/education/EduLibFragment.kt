/*
 * Hosts a two-page ViewPager2 whose fragments come from the adapter a subclass supplies. Page 0 is
 * discover and page 1 is saved articles. Swiping is disabled, so only the two buttons move the
 * pager. A page change callback then marks the matching button as selected and swaps the bookmark
 * icon. A welcome dialog observer is attached once per view, the first time the fragment is
 * visible with a view. This happens through setUserVisibleHint, which onResume also calls.
 * onDestroyView clears the flag so the next view can attach the observer again.
 */
package com.tellalio.android.argus.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2

import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.CenteredCustomFontView

abstract class EduLibFragment : Fragment() {
    private lateinit var educationFragmentsAdapter: EducationFragmentsAdapter
    private var uiInitialized: Boolean = false

    private val viewModel: EduLibFragmentViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edu_lib, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter has to exist before initViewPager assigns it to the pager.
        educationFragmentsAdapter = createEducationFragmentsAdapter(this)

        initViewPager()

        // This runs after initViewPager, so the pager already has its adapter and page callback
        // when the first page is selected.
        moveToDiscoverScreen()

        requireView().findViewById<Button>(R.id.discoverButton).apply {
            setOnClickListener {
                moveToDiscoverScreen()
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.savedArticlesButton).apply {
            setOnClickListener {
                moveToSavedArticlesScreen()
            }
        }

        initViewModel()
    }

    /**
     * Subclasses decide which fragments fill positions 0 and 1. The page callback and the two move
     * methods assume that order.
     */
    abstract fun createEducationFragmentsAdapter(fragment: Fragment): EducationFragmentsAdapter

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Nothing is done unless ContextUtils.isAttachedToNotFinishing passes.
        if (!ContextUtils.isAttachedToNotFinishing(this)) {
            return
        }

        Log.d("EduLibFragment", "Visible: $isVisibleToUser")

        // The view check is needed because viewLifecycleOwner throws when no view exists. The flag
        // stops repeated resumes from stacking duplicate observers, each of which would show the
        // dialog.
        if (view != null && isVisibleToUser && !uiInitialized) {
            viewModel.showWelcomeDialogLiveData.observe(viewLifecycleOwner) {
                EduLibWelcomeDialog.show(childFragmentManager)
            }

            uiInitialized = true
        }
    }

    // Pagers that resume only their current page never call setUserVisibleHint: resuming is being shown.
    override fun onResume() {
        super.onResume()
        setUserVisibleHint(true)
    }

    private fun initViewModel() {
        // The view model receives the events of the view lifecycle, so it follows each new view
        // rather than the fragment itself.
        viewLifecycleOwner.lifecycle.addObserver(viewModel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this reset, a recreated view would never get the welcome dialog observer.
        uiInitialized = false
    }

    private fun initViewPager() {
        requireView().findViewById<ViewPager2>(R.id.viewPager).apply {
            adapter = educationFragmentsAdapter
        }

        // With swiping off, page changes come only from the two buttons through setCurrentItem.
        requireView().findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false

        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Positions other than 0 and 1 leave both buttons unchanged.
                when (position) {
                    0 -> selectDiscoverButton()
                    1 -> selectSavedArticlesButton()
                }
            }
        })
    }

    private fun moveToSavedArticlesScreen() {
        requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1)
    }

    private fun moveToDiscoverScreen() {
        requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(0)
    }

    private fun selectDiscoverButton() {
        requireView().findViewById<Button>(R.id.discoverButton).isSelected = true
        requireView().findViewById<ConstraintLayout>(R.id.savedArticlesButton).isSelected = false

        // The plain bookmark icon marks the saved tab as inactive, and selectSavedArticlesButton
        // switches it to the "-on" variant.
        requireView().findViewById<CenteredCustomFontView>(R.id.savedArticlesButtonBookmarkIcon)
            .setArgusIconMapKey("argus-bookmark")
    }

    private fun selectSavedArticlesButton() {
        requireView().findViewById<Button>(R.id.discoverButton).isSelected = false
        requireView().findViewById<ConstraintLayout>(R.id.savedArticlesButton).isSelected = true

        requireView().findViewById<CenteredCustomFontView>(R.id.savedArticlesButtonBookmarkIcon)
            .setArgusIconMapKey("argus-bookmark-on")
    }
}
