package com.tellalio.android.argus.check_ins.details.sections.descriptors

import com.tellalio.android.argus.api.model.CheckIn

/**
 * What a check-in detail section shows (its check-ins) and in which colours.
 */
class CheckInFragmentsDescriptor(val checkIns: List<CheckIn>, val dividerColorId: Int, val leftIconColorId: Int)
