package com.tellalio.android.instantheartrate

import android.content.Context
import com.tellalio.android.argus.onboarding.ArgusParameters

/** The measuring app's launch parameters: the app's own ([ArgusParameters]) under this name. */
class InstantHeartRateParameters(context: Context) : ArgusParameters(context)
