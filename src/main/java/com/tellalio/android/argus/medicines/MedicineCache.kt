package com.tellalio.android.argus.medicines

import com.tellalio.android.argus.medicines.model.Medicine

/** The medicines this app added or edited, by id, kept while the app runs. */
object MedicineCache {
    private val medicines = LinkedHashMap<String?, Medicine>()

    @Synchronized
    fun add(medicine: Medicine) {
        medicines[medicine.id] = medicine
    }

    @Synchronized
    fun replace(medicine: Medicine) {
        medicines[medicine.id] = medicine
    }
}
