/*
 * Builds OkHttp request builders that carry the device's time-zone id, local clock time and UTC
 * offset in hours, plus OAuth headers when a session is given. The session overloads start from a
 * builder via the single-builder overload and then add the auth headers, while the
 * builder-plus-headers overload replaces the builder's headers before appending the time headers.
 */
package com.tellalio.android.argus.api

import com.tellalio.android.argus.api.model.Session
import okhttp3.Headers
import okhttp3.Request
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

class RequestFactoryImpl : RequestFactory {


    override fun createCommonRequestBuilder(): Request.Builder {
        val builder = Request.Builder()
        return createCommonRequestBuilder(builder)
    }

    override fun createCommonRequestBuilder(session: Session?): Request.Builder {
        return createCommonRequestBuilder(session, createCommonRequestBuilder())
    }

    override fun createCommonRequestBuilder(session: Session?, builder: Request.Builder): Request.Builder {
        val requestBuilder = createCommonRequestBuilder(builder)
        addRequestHeaders(requestBuilder, session)
        return requestBuilder
    }

    /**
     * Because headers() replaces everything already on the builder, the time headers must be added
     * after it, or they would be wiped.
     */
    override fun createCommonRequestBuilder(builder: Request.Builder, headers: Headers): Request.Builder {
        builder.headers(headers)
        val now = GregorianCalendar.getInstance(Locale.getDefault())
        val time = now.time
        val timeZoneId = now.timeZone.id
        builder.addHeader(HTTP_HEADER_X_TIMEZONE, timeZoneId)
        val formattedDate = mLocalTimeFormat.format(time)
        builder.addHeader(HTTP_HEADER_X_LOCAL_TIME, formattedDate)

        // getOffset at the current instant includes daylight saving, so an offset of 19800000 ms
        // gives 5.5 hours while 3600000 ms gives 1.0.
        val dstAdjustedOffsetHours = now.timeZone.getOffset(time.time) / 3600000.0
        val dstAdjustedOffsetLong = dstAdjustedOffsetHours.toLong()
        // Whole-hour offsets are sent as integers, e.g. 1.0 becomes "1" and -5.0 becomes "-5";
        // fractional ones go through %f, so 5.5 becomes "5.500000" and is then trimmed to "5.5".
        if (dstAdjustedOffsetLong.toDouble() == dstAdjustedOffsetHours) {
            val formattedOffset = String.format(Locale.US, "%d", dstAdjustedOffsetLong)
            builder.addHeader(HTTP_HEADER_X_TIMEZONE_OFFSET, formattedOffset)
        } else {
            val formattedOffset = String.format(Locale.US, "%f", dstAdjustedOffsetHours)
            builder.addHeader(HTTP_HEADER_X_TIMEZONE_OFFSET, trimTrailingZeros(formattedOffset))
        }
        return builder
    }

    private fun trimTrailingZeros(number: String): String {
        // Strings without a dot are returned untouched, so the regex cannot strip real zeros from
        // a value like "10".
        return if (!number.contains("."))
            number
        else number.replace(Regex("\\.?0*$"), "")
    }

    private fun addRequestHeaders(builder: Request.Builder, session: Session?) {
        if (session != null) {
            // A non-null session puts the same OAuth value on both Authentication and
            // Authorization; a null session adds neither header.
            val auth = String.format(Locale.US, "OAuth %s", session.accessToken)
            builder.addHeader(HTTP_HEADER_AUTHENTICATION, auth)
            val authorization = String.format(Locale.US, "OAuth %s", session.accessToken)
            builder.addHeader(HTTP_HEADER_AUTHORIZATION, authorization)
        }
    }

    private val mLocalTimeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)

    companion object {
        private const val HTTP_HEADER_AUTHENTICATION = "Authentication"
        private const val HTTP_HEADER_AUTHORIZATION = "Authorization"
        private const val HTTP_HEADER_X_TIMEZONE = "X-Timezone"
        private const val HTTP_HEADER_X_TIMEZONE_OFFSET = "X-Timezone-Offset"
        private const val HTTP_HEADER_X_LOCAL_TIME = "X-Local-Time"
    }
}
