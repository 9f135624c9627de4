/*
 * The view model is a lifecycle observer, so it must be added to a lifecycle for onResume to run.
 * The shown flag lives in a private preferences file and outlives the view model.
 */
package com.tellalio.android.argus.education

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

/** Asks for the welcome dialog the first time the education tab is resumed. */
class EduLibFragmentViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {

    val showWelcomeDialogLiveData = MutableLiveData<Any>()

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        val preferences = getApplication<Application>().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // The flag is written before the event is posted, so a later resume never posts again.
        // apply updates the in-memory value at once and writes to disk afterwards.
        if (!preferences.getBoolean(WELCOME_SHOWN, false)) {
            preferences.edit().putBoolean(WELCOME_SHOWN, true).apply()
            showWelcomeDialogLiveData.value = Any()
        }
    }

    companion object {
        private const val PREFERENCES = "edu_lib"
        private const val WELCOME_SHOWN = "welcome_dialog_shown"
    }
}
