/*
 * Retrofit interface for the backend's account endpoints, with the Gson-mapped answers they
 * return. Each call returns an RxJava Single that emits one parsed response or an error. The paths
 * begin with a slash, so Retrofit resolves them against the host of its base URL and drops any
 * path the base URL has.
 */
package com.tellalio.android.argus.api.apis

import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The backend's sign-in, sign-up, password reset and e-mail lookup. */
interface AuthenticationApi {

    @GET("/v2/users/exists")
    fun getEmailExists(@Query("email") email: String): Single<EmailExistsResponse>

    /**
     * Sends the email and password as form fields, and the answer's user_id and access_token map
     * onto SessionResponse.
     */
    @FormUrlEncoded
    @POST("/v2/sessions")
    fun signIn(@Field("email") email: String, @Field("password") password: String): Single<SessionResponse>

    @FormUrlEncoded
    @POST("/v2/users")
    fun signUp(@Field("email") email: String, @Field("password") password: String,
               @Field("newsletter") newsletter: Boolean): Single<SessionResponse>

    @FormUrlEncoded
    @POST("/v2/users/password/reset")
    fun resetPassword(@Field("email") email: String): Single<ResetPasswordResponse>
}

class EmailExistsResponse(val exists: Boolean)

class SessionResponse(@SerializedName("user_id") val userId: String, @SerializedName("access_token") val accessToken: String)

class ResetPasswordResponse(val success: Boolean)
