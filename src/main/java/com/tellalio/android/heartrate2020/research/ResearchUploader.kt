/*
 * Gzips a payload and uploads it as a multipart file part through a Retrofit service, tagged with
 * an upload type. The ByteArray overload wraps its input and delegates to the ByteString overload.
 * That overload names the file, enqueues the call and returns the name at once, before the upload
 * finishes. The server's URI goes to onComplete, while an empty body or a failure goes to onError.
 */
package com.tellalio.android.heartrate2020.research

import android.util.Log
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.zip.GZIPOutputStream
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.ByteString
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class ResearchUploader(val retrofit: Retrofit) {
    companion object {
        val TYPE_IHR3 = "ihr3"
        val TYPE_IHR3PARTIAL = "ihr3-partial"
    }

    private val TAG = "ResearchUploader"

    fun queueForUpload(type: String, data: ByteArray, onComplete: (String)->Unit, onError: (Throwable)->Unit) : String {
        // Only wraps the raw bytes; compression happens in the other overload.
        val dataGz = ByteString.of(ByteBuffer.wrap(data))
        return queueForUpload(type, dataGz, onComplete, onError)
    }

    fun queueForUpload(type: String, data: ByteString, onComplete: (String)->Unit, onError: (Throwable)->Unit) : String {
        val service: ResearchFileUploadService = retrofit.create(ResearchFileUploadService::class.java)
        val requestFile: RequestBody = RequestBody.create(MediaType.get("application/binary"), gzip(data))

        // MultipartBody.Part is used to send also the actual file name
        val fileName = "${currentIsoTimestamp()}-${randomString(20)}.ihr2.gz"
        // The part is sent under the form field "file" with the generated name.
        val body = MultipartBody.Part.createFormData("file", fileName, requestFile)

        // The call runs asynchronously; if the service returns null, nothing is enqueued and
        // neither callback runs.
        service.uploadResearchIhr3(type, body)
            ?.enqueue(object : Callback<ResearchUploadResponse> {
                override fun onResponse(
                    call: Call<ResearchUploadResponse>,
                    response: Response<ResearchUploadResponse>
                ) {
                    val body = response.body()
                    // Retrofit gives a null body for non-success HTTP codes, so those also end in
                    // onError.
                    if (body != null) {
                        Log.i(TAG, "ResearchUploader response ${body.uri}")
                        onComplete(body.uri)
                    } else {
                        onError(Throwable("No body"))
                    }
                }

                override fun onFailure(call: Call<ResearchUploadResponse>, t: Throwable) {
                    Log.e(TAG, "ResearchUploader onFailure", t)
                    onError(t)
                }
            })
        return fileName
    }

}

fun currentIsoTimestamp() : String {
    val tz = TimeZone.getTimeZone("UTC")
    // The time part has no separators, so hours, minutes and seconds run together as six digits.
    val df = SimpleDateFormat("yyyy-MM-dd'T'HHmmss").apply {
        timeZone = tz
    }

    return df.format(Date())
}

fun randomString(length: Int) : String {
    // A dashless UUID has 32 hex characters, so a length above 32 throws.
    return UUID.randomUUID().toString().replace("-", "").substring(0, length)
}

fun gzip(data: ByteString) : ByteArray {
    val bas = ByteArrayOutputStream(data.size())
    val gzs = GZIPOutputStream(bas)
    gzs.write(data.toByteArray())
    // Closing before reading the buffer flushes the deflater and writes the gzip trailer.
    gzs.close()
    val outputBytes = bas.toByteArray()
    bas.close()
    return outputBytes
}
