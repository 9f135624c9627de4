package com.tellalio.android.heartrate2020

/** Session settings; an autostop of 0 lets the session run until it is stopped. */
class HeartRateSessionSettings {
    var autostopSeconds: Double = 0.0
}
