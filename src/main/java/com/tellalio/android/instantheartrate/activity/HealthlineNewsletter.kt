package com.tellalio.android.instantheartrate.activity

import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.utils.getLogOnError

/**
 * Asks a user who signed up through a social account whether to get heart-health articles by
 * e-mail; Continue stores the answer on the profile and saves it on the server.
 */
class HealthlineNewsletter : BaseCommonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_healthline_newsletter)
        val checkBox: CheckBox = findViewById(R.id.healthline_newsletter_checkbox)
        checkBox.isChecked = intent.getBooleanExtra("defaultCheckbox", false)
        intent.getStringExtra("healthLineTextFromAZB")?.let { checkBox.text = it }
        findViewById<TextView>(R.id.healthline_newsletter_email).text = intent.getStringExtra("email")
        findViewById<TextView>(R.id.healthline_newsletter_continue).setOnClickListener {
            TestProfileRepositoryImpl.getUser().subscribe({ profile ->
                profile.healthlineArticles = checkBox.isChecked
                TestProfileRepositoryImpl.updateUser(profile, true)
                finish()
            }, getLogOnError()).disposeOnDestroy()
        }
    }
}
