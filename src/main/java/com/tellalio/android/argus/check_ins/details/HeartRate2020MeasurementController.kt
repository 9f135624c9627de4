package com.tellalio.android.argus.check_ins.details

import android.app.Activity
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata

/**
 * Stores a measurement of the camera engine as a heart-rate check-in with the given tags, the
 * waveform among its properties, then tells the listener.
 */
class HeartRate2020MeasurementController(
    private val activity: Activity,
    private val tags: List<String>
) : HeartRateMeasurementController {
    override fun handleHeartRateMeasurement(
        scanningData: HeartRateScanningMetadata,
        showRater: Boolean,
        requestCode: Int,
        completeListener: HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete?
    ) {
        val checkIn = CheckIn(CheckinServiceHelper.HEART_RATE_TYPE, null)
        checkIn.value = scanningData.heartrate
        checkIn.secondaryValues["tags"] = tags
        checkIn.secondaryValues["waveform"] = scanningData.waveform?.toList()
        CheckinSyncServiceAPI.insertCheckin(activity, checkIn)
        completeListener?.onComplete(showRater, checkIn)
    }
}
