package com.tellalio.android.argus.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.R

/** The user's profile (the plan's profile tab: goals, medication, reminders, lessons), opened from the plan's toolbar. */
class ProfileActivity : AppCompatActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ProfileActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_fragment)
        findViewById<TextView>(R.id.activity_with_fragment_toolbar_textview).setText(R.string.plan_profile_title)
        findViewById<View>(R.id.activity_with_fragment_progressbar).visibility = View.GONE
        // After a recreation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.activity_with_fragment_container, ProfileFragment.newInstance())
                    .commit()
        }
    }
}
