/*
 * Adapts the education library fragment through factory overrides. The fragment returns an adapter
 * subclass, and that adapter's discover factory returns a discover fragment that opens the premium
 * purchase screen.
 */
package com.tellalio.android.argus.main_menu

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.education.EduLibDiscoverFragment
import com.tellalio.android.argus.education.EduLibFragment
import com.tellalio.android.argus.education.EducationFragmentsAdapter
import com.tellalio.android.argus.premium.PremiumPurchaseActivity

class EduLibFragmentImpl : EduLibFragment() {

    companion object {

        fun newInstance() = EduLibFragmentImpl()

    }

    class EducationFragmentsAdapterImpl(fragment: Fragment) : EducationFragmentsAdapter(fragment) {

        override fun createDiscoverFragment(): EduLibDiscoverFragment = EduLibDiscoverFragmentImpl()
    }

    class EduLibDiscoverFragmentImpl : EduLibDiscoverFragment() {

        override fun startPremiumPurchaseActivity() {
            // requireContext throws IllegalStateException if the fragment is not attached when
            // this runs.
            val context = requireContext()
            PremiumPurchaseActivity.start(context)
        }
    }

    override fun createEducationFragmentsAdapter(fragment: Fragment): EducationFragmentsAdapter = EducationFragmentsAdapterImpl(fragment)
}
