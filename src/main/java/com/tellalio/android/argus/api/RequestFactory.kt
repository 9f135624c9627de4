package com.tellalio.android.argus.api

import com.tellalio.android.argus.api.model.Session
import okhttp3.Headers
import okhttp3.Request

/** Builds requests carrying the app's common headers (time zone, local time, the session's token). */
interface RequestFactory {

    fun createCommonRequestBuilder(): Request.Builder

    fun createCommonRequestBuilder(session: Session?): Request.Builder

    fun createCommonRequestBuilder(session: Session?, builder: Request.Builder): Request.Builder

    fun createCommonRequestBuilder(builder: Request.Builder, headers: Headers): Request.Builder

    /** The common headers on a builder with no headers of its own. */
    fun createCommonRequestBuilder(builder: Request.Builder): Request.Builder =
        createCommonRequestBuilder(builder, Headers.of())
}
