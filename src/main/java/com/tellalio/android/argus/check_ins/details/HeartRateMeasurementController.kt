/*
 * Contract for handling a finished camera heart-rate measurement, with an optional rating-prompt
 * flag, request code and completion listener.
 */
package com.tellalio.android.argus.check_ins.details

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata

/** Handles a finished heart-rate measurement. */
interface HeartRateMeasurementController {
    fun handleHeartRateMeasurement(
        scanningData: HeartRateScanningMetadata,
        showRater: Boolean = false,
        requestCode: Int = NO_REQUEST_CODE,
        completeListener: OnHandleHeartRateMeasurementComplete? = null
    )

    /**
     * Shorthand that takes only a request code, with no rating prompt and no listener.
     */
    fun handleHeartRateMeasurement(scanningData: HeartRateScanningMetadata, requestCode: Int) =
        handleHeartRateMeasurement(scanningData, false, requestCode)

    interface OnHandleHeartRateMeasurementComplete {
        fun onComplete(showRater: Boolean, checkin: ICheckIn?)
    }

    companion object {
        /**
         * HeartRate2020MeasurementController opens the completion screen only for a request code
         * other than this one.
         */
        const val NO_REQUEST_CODE = -1
    }
}
