/*
 * Relays selected medicines: onMedSelected pushes each item to every current subscriber, and a
 * PublishSubject replays nothing to later subscribers.
 */
package com.tellalio.android.argus.v3logger.form.meds

import com.tellalio.android.argus.v3logger.MedicineModel

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object MedSelectedObservable {
    private val subject = PublishSubject.create<MedicineModel>()

    fun observeMedSelected(): Observable<MedicineModel> {
        return subject
    }

    fun onMedSelected(item: MedicineModel) {
        subject.onNext(item)
    }
}
