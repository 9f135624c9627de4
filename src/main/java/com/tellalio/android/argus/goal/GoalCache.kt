package com.tellalio.android.argus.goal

import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.functions.Consumer

/** The signed-in user's goals (goal key to target value), as the user's profile holds them. */
class GoalCache private constructor(private val userProfileRepository: UserProfileRepository) {

    @Volatile
    var goals: Map<String, Double> = emptyMap()
        private set

    /** Refreshes the goals from the user's profile in the background. */
    fun updateGoalsFromUserProfileAsync() {
        userProfileRepository.getUser()
                .ioSingle()
                .subscribe(Consumer { goals = it.goals ?: emptyMap() }, Consumer(logOnError))
    }

    companion object {
        private val cache by lazy { GoalCache(UserProfileRepositoryImpl()) }

        @JvmStatic
        fun getInstance() = cache
    }
}
