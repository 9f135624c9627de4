package com.tellalio.android.instantheartrate

import android.os.Parcel
import android.os.Parcelable

/** The result of a measurement: the heart rate and the last seconds of the pulse waveform. */
data class HeartRateScanningMetadata(val heartrate: Double, val waveform: DoubleArray?) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(heartrate)
        dest.writeDoubleArray(waveform)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<HeartRateScanningMetadata> {
        override fun createFromParcel(source: Parcel) =
            HeartRateScanningMetadata(source.readDouble(), source.createDoubleArray())

        override fun newArray(size: Int) = arrayOfNulls<HeartRateScanningMetadata>(size)
    }
}
