/*
 * Shows the plan tab's layout and, only when its container is still empty, puts the calendar
 * fragment from createDiabetesCalendarFragment into it through the child fragment manager, so the
 * calendar lives and is restored along with this fragment.
 */
package com.tellalio.android.argus.plans

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarFragment

/** The plan tab: holds the plan calendar that createDiabetesCalendarFragment makes. */
open class GlucosePlanCompositeFragment : Fragment() {

    /**
     * Open so a subclass can supply a different calendar; it is called only when the container
     * holds no fragment, so a restored calendar is never replaced.
     */
    open fun createDiabetesCalendarFragment(): DiabetesCalendarFragment = DiabetesCalendarFragment.newInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_glucose_plan_composite, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a recreation the fragment manager restores the calendar itself.
        if (childFragmentManager.findFragmentById(R.id.glucosePlanCalendarContainer) == null) {
            childFragmentManager.beginTransaction()
                    .replace(R.id.glucosePlanCalendarContainer, createDiabetesCalendarFragment())
                    .commit()
        }
    }
}
