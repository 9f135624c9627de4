/*
 * Makes an insights statistic parcelable. writeToParcel writes title, method, type, property and
 * formatter in that order, and CREATOR reads them back in the same order, rebuilding the two enums
 * from their names.
 */
package com.tellalio.android.argus.insights

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter
import com.tellalio.android.argus.db.Statistic
import com.tellalio.android.argus.db.StatisticMethod
import com.tellalio.android.argus.db.StatisticType

/**
 * A titled statistic of the insights header, with the formatter of its value.
 */
class InsightsStatistic(
        val title: String,
        method: StatisticMethod,
        type: StatisticType,
        property: String,
        val valueFormatter: NumberFormatter?
) : Statistic(method, type, property), Parcelable {

    /**
     * Any change to this order must be mirrored in createFromParcel, or fields are read into the
     * wrong slots.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(method.name)
        dest.writeString(type.name)
        dest.writeString(property)
        dest.writeSerializable(valueFormatter)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Parcelable looks for it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<InsightsStatistic> {
            // The !! calls throw when a string comes back null, and valueOf throws for a name the
            // enum does not have.
            override fun createFromParcel(source: Parcel) = InsightsStatistic(
                    source.readString()!!,
                    StatisticMethod.valueOf(source.readString()!!),
                    StatisticType.valueOf(source.readString()!!),
                    source.readString()!!,
                    source.readSerializable() as NumberFormatter?)

            override fun newArray(size: Int) = arrayOfNulls<InsightsStatistic>(size)
        }
    }
}
