/*
 * Decides whether a failure comes from lost connectivity. It walks the throwable and each of its
 * causes, and tests each one for an unknown-host error or a connection-abort message.
 */
package com.tellalio.android.argus.utils

import java.net.UnknownHostException

object ExceptionHelper {

    fun isNoInternetException(throwable: Throwable): Boolean {
        var thruthableOrCause: Throwable? = throwable
        // Stops at the first matching link. A chain with no match ends at a null cause and yields
        // false.
        while (thruthableOrCause != null) {
            if (isNetworkError(thruthableOrCause)) {
                return true
            }
            thruthableOrCause = thruthableOrCause.cause
        }
        return false
    }

    /**
     * The message tests look for the text anywhere in the message, so wrapped or prefixed messages
     * still match.
     */
    private fun isNetworkError(throwable: Throwable): Boolean {
        return (throwable is UnknownHostException
                || (throwable.message != null
                && throwable.message!!.contains("Software caused connection abort"))
                ||
                (throwable.message != null
                && throwable.message!!.contains("Read error: ssl=0x7c13fdd9c8: I/O error during system call, Software caused connection abort") ))
    }

}
