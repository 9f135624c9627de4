/*
 * Extends the shared diabetes calendar fragment with this package's view model and forwards that
 * view model's heart-rate-logging events to the host activity. provideViewModel supplies the
 * instance that onCreateView casts and subscribes to.
 */
package com.tellalio.android.argus.main_menu.diabetesCalendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.main_menu.diabetesCalendar.restingHeartRateLogging.RestingHeartRateOwner
import com.tellalio.android.argus.utils.logOnError

class DiabetesCalendarFragment : com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarFragment() {

    /**
     * ViewModelProviders.of(this) scopes the instance to this fragment, so it survives
     * configuration changes and repeated calls return the same object. The cast in onCreateView
     * holds only if the base viewModel comes from here.
     */
    override fun provideViewModel(): DiabetesCalendarViewModel {
        return ViewModelProviders.of(this)[DiabetesCalendarViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host activity must implement RestingHeartRateOwner, or the cast throws on the first
        // click. The subscription is disposed with the view.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        (viewModel as DiabetesCalendarViewModel).startRestingHeartRateLogging
                .subscribe(
                        { (activity as RestingHeartRateOwner).startRestingHeartRateLoggingFromCalendar() },
                        logOnError
                )
                .disposeOnDestroyView()
        return view
    }

    companion object {
        fun newInstance() = DiabetesCalendarFragment()
    }
}
