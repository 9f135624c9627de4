/*
 * Supplies a view pager with one questionnaire page per question. Each page is built by
 * IHRQuestionnaireFragment.newInstance from the question at that position. While questionnaire is
 * null, the pager shows one blank placeholder Fragment.
 */
package com.tellalio.android.argus.onboardings.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter

import com.tellalio.android.argus.api.model.IHROnboardingsQuestionnaireModel
import com.tellalio.android.argus.client_questionnaire.adapter.CustomFragmentPagerAdapter
import com.tellalio.android.argus.onboardings.IHRQuestionnaireFragment

class CustomFragmentIHRPagerAdapter(
    fragmentManager: FragmentManager,
    data: IHROnboardingsQuestionnaireModel?
) : CustomFragmentPagerAdapter(fragmentManager) {

    /**
     * Mutable so the data can be replaced after construction; because getItemPosition returns
     * POSITION_NONE, pages built from the old data are rebuilt once the pager is notified of the
     * change.
     */
    var questionnaire: IHROnboardingsQuestionnaireModel? = data

    override fun getItem(position: Int): Fragment {
        // With no questionnaire, a plain empty Fragment fills the single page that getCount
        // reports.
        val current = questionnaire ?: return Fragment()
        val question = current.questions[position]
        return IHRQuestionnaireFragment.newInstance(question)
    }

    override fun getCount(): Int {
        // With 5 questions this returns 5, so getItem receives positions 0 to 4 and indexes
        // questions directly.
        return if (questionnaire != null) questionnaire!!.questions!!.size else 1
    }

    // Always recreate pages when the data set changes
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
