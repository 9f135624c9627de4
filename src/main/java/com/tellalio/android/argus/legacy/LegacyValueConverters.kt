package com.tellalio.android.argus.legacy

import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService

/**
 * Hands each legacy key/value row to the converter that handles its key: the access token becomes
 * the session, each queued measurement a heart-rate check-in. flush() stores the check-ins in the
 * local check-in store, which syncs them.
 */
class LegacyValueConverters(private val context: Context) {

    private val tokenConverter = TokenConverter()
    private val checkIns = ArrayList<CheckIn>()

    fun handle(key: String?, value: String?) {
        if (tokenConverter.handles(key)) {
            tokenConverter.handle(value)
            return
        }
        // A converter per row, so a row that fails to parse yields nothing rather than the
        // previous row's check-in.
        val measurementConverter = MeasurementConverter()
        if (key != null && measurementConverter.handles(key)) {
            measurementConverter.handle(value)
            measurementConverter.checkIn?.let { checkIns.add(it) }
        }
    }

    fun flush() {
        for (checkIn in checkIns) {
            context.startService(Intent(context, CheckInsSyncService::class.java)
                    .putExtra(CheckInsSyncService.EXTRA_ACTION_TYPE, CheckInsSyncService.ACTION_INSERT)
                    .putExtra(CheckInsSyncService.EXTRA_CHECK_IN, checkIn))
        }
        checkIns.clear()
    }
}
