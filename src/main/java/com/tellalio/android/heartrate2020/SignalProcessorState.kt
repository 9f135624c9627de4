package com.tellalio.android.heartrate2020

/**
 * The signal processor's result, built by the native library: heart rate in beats per minute
 * (0 while not yet known) and the seconds of steady finger signal measured so far.
 */
class SignalProcessorState(val heartrate: Double, val duration: Double)
