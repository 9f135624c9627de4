package com.tellalio.android.argus.settings.stepcounting

/** The option rows of the step counting screen. */
const val OPTION_STEP_COUNTING = 50
const val OPTION_STEP_NOTIFICATION = 51
/** The step counter: 0 the phone's sensor, 1 Google Fit. */
const val OPTION_STEP_CLIENT = 52
