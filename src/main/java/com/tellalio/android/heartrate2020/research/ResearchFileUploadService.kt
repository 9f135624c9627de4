/*
 * Declares a Retrofit multipart POST that sends one file part to research/{type}, with type filled
 * into the path.
 */
package com.tellalio.android.heartrate2020.research

import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** The research file upload endpoint. */
interface ResearchFileUploadService {
    @Multipart
    @POST("research/{type}")
    fun uploadResearchIhr3(@Path("type") type: String, @Part body: MultipartBody.Part): Call<ResearchUploadResponse>?
}
