/*
 * Adds a heart-rate event stream to the shared calendar view model and supplies a repository that
 * includes heart rate.
 */
package com.tellalio.android.argus.main_menu.diabetesCalendar

import android.app.Application
import io.reactivex.subjects.PublishSubject

class DiabetesCalendarViewModel(
        application: Application
) : com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel(application) {

    /**
     * Being a PublishSubject, it drops clicks that arrive with no subscriber and does not replay
     * them.
     */
    val startRestingHeartRateLogging = PublishSubject.create<Any>()

    override fun onHeartRateClick() {
        super.onHeartRateClick()

        startRestingHeartRateLogging.onNext(0)
    }

    override fun createDiabetesGoalTypesRepository(): DiabetesGoalTypesRepository.Default {
        return DiabetesGoalTypesRepository.Default()
    }
}
