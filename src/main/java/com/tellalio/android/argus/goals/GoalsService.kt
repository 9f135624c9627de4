package com.tellalio.android.argus.goals

import com.tellalio.android.argus.api.model.Goal
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.goal.GoalCache
import io.reactivex.Completable

/** The user's goals, kept in the user's profile under their goal keys. */
interface GoalsService {
    fun registerTrackingMedicineGoal(key: String, value: Double): Completable

    fun registerTrackingStepsGoal(key: String, value: Double): Completable

    fun registerTrackingConsumedCaloriesGoal(key: String, value: Double): Completable

    /** The goal under the key, as last loaded from the profile; null when it is not set. */
    fun getGoalForSimpleType(key: String): Goal?

    /** Saves a goal into the profile, on the server too, and reloads the goal cache from it. */
    class Default(private val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()) : GoalsService {
        override fun registerTrackingMedicineGoal(key: String, value: Double) = register(key, value)

        override fun registerTrackingStepsGoal(key: String, value: Double) = register(key, value)

        override fun registerTrackingConsumedCaloriesGoal(key: String, value: Double) = register(key, value)

        override fun getGoalForSimpleType(key: String): Goal? =
                GoalCache.getInstance().goals[key]?.let { GoalsFactory.createGoal(key, it) }

        private fun register(key: String, value: Double): Completable =
                userProfileRepository.getUser().flatMapCompletable { profile ->
                    Completable.fromAction {
                        profile.goals = (profile.goals ?: emptyMap()) + (key to value)
                        TestProfileRepositoryImpl.updateUser(profile, true)
                        GoalCache.getInstance().updateGoalsFromUserProfileAsync()
                    }
                }
    }
}
