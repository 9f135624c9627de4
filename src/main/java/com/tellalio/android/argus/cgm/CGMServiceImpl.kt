/*
 * Reports whether any check-in of subtype "continuous" exists. Each subscription binds the
 * check-ins sync service, queries it asynchronously and emits true if the cursor holds any rows.
 */
package com.tellalio.android.argus.cgm

import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.utils.AppContextProvider

import io.reactivex.Single

class CGMServiceImpl : CGMService {
    override fun isConnected(): Single<Boolean> {
        return Single.create<Boolean> { emitter ->
            val servicesConnectionHelper = CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())
            servicesConnectionHelper.setOnServiceReadyListener { binder, _ ->
                binder.queryCheckInsBySubTypeAsynchronously("continuous") { cursor ->
                    emitter.onSuccess(!cursor.readCheckIns().isEmpty())
                    // The service is unbound only after the cursor has been read and the result
                    // emitted.
                    servicesConnectionHelper.unbindService()
                }
            }
            servicesConnectionHelper.bindService()
        }
    }
}
