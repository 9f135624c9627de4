package com.tellalio.android.argus.education

import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.azb_models.AZBEduLibModel

/** Where the education library's settings come from. */
interface EduLibAZB {
    val educationLibraryData: AZBEduLibModel?
}

/** The library's settings as the remote settings (AZB) hold them. */
class EduLibAZBTest : EduLibAZB {
    override val educationLibraryData: AZBEduLibModel?
        get() = AZB.getEducationLibraryData()?.let { AZBEduLibModel(it) }
}
