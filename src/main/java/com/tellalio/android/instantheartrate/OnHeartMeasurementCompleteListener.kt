package com.tellalio.android.instantheartrate

/** Implemented by the activity that hosts an [InstantHeartRateFragment]. */
interface OnHeartMeasurementCompleteListener {
    fun onMeasurementComplete(fragment: InstantHeartRateFragment, scanningData: HeartRateScanningMetadata)
}
