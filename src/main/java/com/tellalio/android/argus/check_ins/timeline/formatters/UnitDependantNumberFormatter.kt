package com.tellalio.android.argus.check_ins.timeline.formatters

import com.tellalio.android.argus.api.model.UnitsType

/**
 * A formatter whose output follows the user's units.
 */
abstract class UnitDependantNumberFormatter : NumberFormatter() {

    var unitsType: UnitsType = UnitsType.DEFAULT
}
