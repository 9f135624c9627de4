package com.tellalio.android.argus.medicines.model

import java.io.Serializable

/** A medicine tracked as a medication goal, with the goal's frequency. */
class GoalMedicineWrapper(
    val medicine: Medicine,
    var frequency: MedicineFrequency? = null,
    val trackAsGoal: Boolean = medicine.trackAsGoal
) : Serializable
