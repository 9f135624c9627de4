package com.tellalio.android.argus.medicines.model

/** Maps a [MedicineFrequency] to the form the server stores in [Medicine.getFrequency]. */
interface MedicineFrequencyMapper {
    fun mapToApiModel(frequency: MedicineFrequency): String

    class Default : MedicineFrequencyMapper {
        override fun mapToApiModel(frequency: MedicineFrequency) = frequency.name.lowercase()
    }
}
