package com.tellalio.android.argus.cgm

import io.reactivex.Single

/** Whether a continuous glucose monitor feeds the check-in store. */
interface CGMService {
    fun isConnected(): Single<Boolean>
}
