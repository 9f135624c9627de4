package com.tellalio.android.heartrate2020.research

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.zip.GZIPOutputStream
import okio.ByteString

fun currentIsoTimestamp() : String {
    val tz = TimeZone.getTimeZone("UTC")
    // The time part has no colons, which keeps the value usable inside the file name.
    val df = SimpleDateFormat("yyyy-MM-dd'T'HHmmss").apply {
        timeZone = tz
    }

    return df.format(Date())
}

fun randomString(length: Int) : String {
    // Removing the dashes leaves 32 hex digits, so a length above 32 makes substring throw.
    return UUID.randomUUID().toString().replace("-", "").substring(0, length)
}

fun gzip(data: ByteString) : ByteArray {
    val bas = ByteArrayOutputStream(data.size())
    val gzs = GZIPOutputStream(bas)
    gzs.write(data.toByteArray())
    // close must come before toByteArray, because it writes the gzip trailer.
    gzs.close()
    val outputBytes = bas.toByteArray()
    bas.close()
    return outputBytes
}
