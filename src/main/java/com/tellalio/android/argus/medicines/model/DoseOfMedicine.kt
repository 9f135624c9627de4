package com.tellalio.android.argus.medicines.model

/** A dose of a medicine of the medicine forms. */
class DoseOfMedicine(medicine: Medicine) :
    com.tellalio.android.argus.addmulticheckin.model.DoseOfMedicine(medicine)
