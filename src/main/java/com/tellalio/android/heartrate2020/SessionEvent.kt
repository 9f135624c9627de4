package com.tellalio.android.heartrate2020

/** A session event built by the native library; event is a [SessionEventEnum] rawValue. */
class SessionEvent(val event: Int, val state: SignalProcessorState?)
