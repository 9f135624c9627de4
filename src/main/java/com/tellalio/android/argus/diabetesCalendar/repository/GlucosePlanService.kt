package com.tellalio.android.argus.diabetesCalendar.repository

import android.content.Context
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import io.reactivex.Single
import java.util.Date
import java.util.HashMap

/** The user's plan curriculum on the server and the plan items completed today. */
interface GlucosePlanService {
    fun saveLoggedItemsForToday(context: Context, items: HashMap<String, Any>)

    fun getLoggedItemsForToday(context: Context): HashMap<String, Any>

    fun getUserCurriculum(userId: String): Single<UserCurriculumModel>

    fun startUserCurriculum(startdate: Date, userId: String): Single<UserCurriculumModel>
}
