package com.tellalio.android.argus.utils

/** The shared error logger, for callers that ask for it by its getter name. */
fun getLogOnError(): (Throwable) -> Unit = logOnError
