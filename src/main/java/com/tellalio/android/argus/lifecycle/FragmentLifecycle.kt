package com.tellalio.android.argus.lifecycle

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

/** Whether the fragment has been created and not yet destroyed. */
fun Fragment.isAtLeastCreated(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
