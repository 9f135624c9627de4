package com.tellalio.android.argus.v3logger

import com.tellalio.android.argus.addmulticheckin.model.Medicine

/** A dose of one medicine being logged; [dose] stays null until one is entered. */
class MedicineModel(var medicine: Medicine, category: LogCategoryImpl) : CategoryModel(category) {
    var dose: Int? = null
}
