package com.tellalio.android.argus.authentication

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.tellalio.android.argus.utils.ApplicationContextProvider

/**
 * The user-profile sync runs as WorkManager work tagged [TAG]; work that the user waits for
 * carries the tag "instant" as well.
 */
object UserProfileSyncService {
    const val TAG = "user_profile_sync"

    /** Hands the sync work's states to [onChange] whenever they change, while [owner] lives. */
    fun listenForWork(owner: LifecycleOwner, onChange: (List<WorkInfo>?) -> Unit) {
        workManager().getWorkInfosByTagLiveData(TAG).observe(owner, Observer(onChange))
    }

    /** WorkManager starts on first use: the app declares none of its library's start-up providers. */
    private fun workManager(): WorkManager {
        val context = ApplicationContextProvider.getApplicationContext()
        return try {
            WorkManager.getInstance(context)
        } catch (notStarted: IllegalStateException) {
            WorkManager.initialize(context, Configuration.Builder().build())
            WorkManager.getInstance(context)
        }
    }
}
