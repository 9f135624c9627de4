package com.tellalio.android.argus.profile.HealthRecord

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.framework.DisposableActivity

/** The user's health record: the questions of the glucose questionnaire with their answers. */
class HealthRecordActivity : DisposableActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, HealthRecordActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_records)
    }
}
