/*
 * Contract for converters that claim legacy keys and consume values.
 */
package com.tellalio.android.argus.legacy

abstract class LegacyValueConverter {

    abstract fun handles(key: String?): Boolean

    abstract fun handle(value: String?)

}
