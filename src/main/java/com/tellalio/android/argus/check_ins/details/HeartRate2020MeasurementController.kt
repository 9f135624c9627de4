package com.tellalio.android.argus.check_ins.details

import android.app.Activity
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata
import java.util.UUID

/**
 * Stores a measurement of the camera engine as a heart-rate check-in with the given tags, the
 * waveform among its properties; with a request code it opens the completion screen for that
 * result; then tells the listener.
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
        // With a request code the completion screen saves the same check-in (same remote id) and
        // answers for that code.
        val completing = requestCode != HeartRateMeasurementController.NO_REQUEST_CODE
        if (completing) checkIn.remoteId = UUID.randomUUID().toString()
        CheckinSyncServiceAPI.insertCheckin(activity, checkIn)
        if (completing) activity.startActivityForResult(CompletionActivity.createIntent(activity, checkIn), requestCode)
        completeListener?.onComplete(showRater, checkIn)
    }
}
