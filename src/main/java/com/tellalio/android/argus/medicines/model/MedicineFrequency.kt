package com.tellalio.android.argus.medicines.model

/** How often a medicine is taken; the frequency spinner shows [label]. */
enum class MedicineFrequency(private val label: String) {
    ONCE_A_DAY("Once a day"),
    TWICE_A_DAY("Twice a day"),
    THREE_TIMES_A_DAY("3 times a day"),
    ONCE_A_WEEK("Once a week"),
    AS_NEEDED("As needed");

    override fun toString() = label
}
