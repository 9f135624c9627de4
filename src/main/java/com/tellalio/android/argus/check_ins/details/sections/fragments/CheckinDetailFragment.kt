/*
 * Base for the sections of the check-in detail screen. fillData writes a descriptor's check-ins
 * into an arguments bundle and the getters read them back. Subclasses supply the colour, tag,
 * refresh and visibility.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor

/**
 * A section of the check-in detail screen; its arguments, filled by [fillData], hold the check-ins
 * it shows.
 */
abstract class CheckinDetailFragment : Fragment() {

    open fun fillData(bundle: Bundle, descriptor: CheckInFragmentsDescriptor) {
        bundle.putParcelableArrayList(CHECK_INS, ArrayList(descriptor.checkIns))
    }

    /**
     * Missing arguments or a missing list give an empty list.
     */
    fun getCheckIns(): List<ICheckIn> = arguments?.getParcelableArrayList<CheckIn>(CHECK_INS) ?: emptyList()

    /**
     * The check-in with the smallest timestamp, or null when there are none.
     */
    fun getOldestCheckIn(): ICheckIn? = getCheckIns().minByOrNull { it.timeStamp }

    abstract fun getBackgroundColor(): Int

    abstract fun getDetailFragmentTag(): String

    abstract fun refresh(checkIns: List<@JvmSuppressWildcards ICheckIn>)

    abstract fun shouldShowFragment(): Boolean

    private companion object {
        const val CHECK_INS = "CHECK_INS"
    }
}
