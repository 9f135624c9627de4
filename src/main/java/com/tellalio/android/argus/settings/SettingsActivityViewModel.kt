/*
 * Keeps the heart-rate zone preferences in step with the settings screen: each handler writes
 * through InstantHeartRateSettingsHelper, and maxHrLiveData and restingHrLiveData publish values
 * for the screen to observe. While the zones follow the age, switching that on or changing the
 * birthday recomputes the maximum from the birthday. With no birthday the maximum stays as it was.
 */
package com.tellalio.android.argus.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.AppContextProvider
import java.util.Calendar
import java.util.Date

/**
 * The heart-rate zones of the settings screen. The user sets resting and maximum heart rate, or
 * lets the zones follow the age: then the maximum is 220 less the age in years, and it follows a
 * new birthday too.
 */
class SettingsActivityViewModel : ViewModel() {

    /**
     * Looked up on each use through AppContextProvider, so the view model holds no Context of its
     * own.
     */
    private val context get() = AppContextProvider.getContext()

    /**
     * Private mutable holders, exposed read-only below; null means there is no value to show.
     */
    private val maxHr = MutableLiveData<Double?>()
    private val restingHr = MutableLiveData<Double?>()
    val maxHrLiveData: LiveData<Double?> = maxHr
    val restingHrLiveData: LiveData<Double?> = restingHr

    fun onBirthdayDateChanged(userProfile: UserProfile, birthday: Date?) {
        if (InstantHeartRateSettingsHelper.isBasedOnAge(context)) setMaximumFromAge(birthday)
    }

    fun onRestingHRChanged(userProfile: UserProfile, bpm: Double) {
        InstantHeartRateSettingsHelper.setRestingHeartRate(context, bpm)
    }

    fun onMaxHRChanged(userProfile: UserProfile, bpm: Double) {
        InstantHeartRateSettingsHelper.setMaximumHeartRate(context, bpm)
    }

    fun onBasedOnAgeChanged(userProfile: UserProfile, basedOnAge: Boolean) {
        InstantHeartRateSettingsHelper.setBasedOnAge(context, basedOnAge)
        // Turning age-based zones on recomputes the maximum at once; turning it off leaves the
        // last maximum in place.
        if (basedOnAge) setMaximumFromAge(userProfile.birthday)
        val resting = InstantHeartRateSettingsHelper.getRestingHeartRate(context, 0.0)
        // A resting rate that was never set reads as 0.0 and is published as null.
        restingHr.value = if (resting > 0) resting else null
    }

    private fun setMaximumFromAge(birthday: Date?) {
        birthday ?: return
        val born = Calendar.getInstance().apply { time = birthday }
        val now = Calendar.getInstance()
        // Counts whole years, one less while this year's birthday is still ahead: born 34 calendar
        // years ago with the birthday still to come gives 33, and a maximum of 187.
        var age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) ||
            (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) &&
                now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) age--
        val maximum = (220 - age).toDouble()
        InstantHeartRateSettingsHelper.setMaximumHeartRate(context, maximum)
        // Must run on the main thread, because setting LiveData.value from another thread throws.
        maxHr.value = maximum
    }
}
