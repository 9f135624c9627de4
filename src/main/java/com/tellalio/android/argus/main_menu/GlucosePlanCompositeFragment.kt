/*
 * Extends the plans composite fragment of the same simple name and supplies the main_menu calendar
 * fragment. The names are fully qualified because the simple names clash.
 */
package com.tellalio.android.argus.main_menu

import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarFragment

class GlucosePlanCompositeFragment : com.tellalio.android.argus.plans.GlucosePlanCompositeFragment() {

    companion object {

        fun newInstance() = GlucosePlanCompositeFragment()
    }

    override fun createDiabetesCalendarFragment(): DiabetesCalendarFragment =
            com.tellalio.android.argus.main_menu.diabetesCalendar.DiabetesCalendarFragment.newInstance()
}
