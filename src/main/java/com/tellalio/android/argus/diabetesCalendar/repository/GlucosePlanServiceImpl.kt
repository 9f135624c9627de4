/*
 * Saves the day's logged plan items as JSON in shared preferences and reads them back, and wraps
 * two asynchronous curriculum API calls as RxJava Singles. The save path writes with Gson to the
 * "IHR_Preferences" file under "gb_plan_completed_items_today", while the read path goes through
 * IHRPreferencesImpl. Each Single sends its request only when subscribed and passes the callback's
 * success or failure to its emitter.
 */
package com.tellalio.android.argus.diabetesCalendar.repository

import android.content.Context
import android.content.SharedPreferences

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.SessionProvider
import com.tellalio.android.argus.diabetesCalendar.api.CreateUserCurriculumRequest
import com.tellalio.android.argus.diabetesCalendar.api.UserCurriculumRequest
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Single

import java.util.Date
import java.util.HashMap

class GlucosePlanServiceImpl : GlucosePlanService {

    override fun saveLoggedItemsForToday(context: Context, items: HashMap<String, Any>) {
        val prefs: SharedPreferences =
            context.getSharedPreferences("IHR_Preferences", Context.MODE_PRIVATE)
        // Gson writes the map as a JSON object string, e.g. {"meal": true}; apply() saves in the
        // background, so this returns before the write reaches disk.
        val itemsJson: String = Gson().toJson(items)
        prefs.edit()
            .putString("gb_plan_completed_items_today", itemsJson).apply()
    }

    override fun getLoggedItemsForToday(context: Context): HashMap<String, Any> {
        val ihrPreferencesImpl = IHRPreferencesImpl()
        val itemsJson = ihrPreferencesImpl.getGBPlanCompletedItemsToday("{}")
        val type = object : TypeToken<HashMap<String, Any>>() {}.type
        // The TypeToken keeps the generic map type for Gson, and values come back as Gson's
        // default types, so a number saved as Int is read as Double; a "{}" string parses to an
        // empty map.
        return Gson().fromJson<Any>(itemsJson, type) as HashMap<String, Any>
    }

    override fun getUserCurriculum(userId: String): Single<UserCurriculumModel> {
        // Single.create runs this block once per subscriber, so each subscription sends a new
        // request, and the Single ends with either the parsed model or the APIException.
        return Single.create { emitter ->
            val request = UserCurriculumRequest(
                SessionProvider().provide(), "heart_health-1", userId
            )

            API.getInstance().asyncCallRequest(request, object : API.OnAPIAsyncResponse<UserCurriculumModel> {
                override fun onAPIRequestSuccess(request: APIRequest<UserCurriculumModel>?, response: UserCurriculumModel) {
                    emitter.onSuccess(response)
                }

                override fun onAPIRequestFailure(request: APIRequest<UserCurriculumModel>?, exception: APIException) {
                    emitter.onError(exception)
                }
            })
        }

    }

    override fun startUserCurriculum(startdate: Date, userId: String): Single<UserCurriculumModel> {
        // Builds the creation request from the user id, the start date and the same curriculum
        // identifier that getUserCurriculum uses.
        return Single.create { emitter ->
            API.getInstance().asyncCallRequest(
                CreateUserCurriculumRequest(userId, startdate, "heart_health-1"),
                object : API.OnAPIAsyncResponse<UserCurriculumModel> {
                    override fun onAPIRequestSuccess(request: APIRequest<UserCurriculumModel>?, response: UserCurriculumModel) {
                        emitter.onSuccess(response)
                    }

                    override fun onAPIRequestFailure(request: APIRequest<UserCurriculumModel>?, exception: APIException) {
                        emitter.onError(exception)
                    }
                }
            )
        }

    }
}
