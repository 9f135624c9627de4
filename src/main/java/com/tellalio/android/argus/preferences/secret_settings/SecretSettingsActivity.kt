/*
 * Hosts the secret settings screen. start() launches it from the application context, and onCreate
 * inflates a shared layout with a fragment container, toolbar, title text and progress bar. It
 * then puts SecretSettingsFragment in the container and adjusts that shared layout for this
 * screen. The toolbar's back arrow and its title text both close the activity.
 */
package com.tellalio.android.argus.preferences.secret_settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.tellalio.android.argus.R
import com.tellalio.android.argus.secret_settings.SecretSettingsFragment
import com.tellalio.android.argus.utils.AppContextProvider

class SecretSettingsActivity: AppCompatActivity() {

    companion object {
        @JvmStatic fun start() {
            val context = AppContextProvider.getContext()
            val intent = Intent(context, SecretSettingsActivity::class.java).apply {
                // The application context is not an Activity, so Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call below; until then those lookups find
        // no views.
        setContentView(R.layout.activity_with_fragment)
        addSecretSettingsFragment()
        setupToolbar()
        setupToolbarTextView()
        setupProgressBar()
    }

    private fun setupProgressBar() {
        // The shared layout's progress bar is hidden at once, and no code here shows it again.
        findViewById<ProgressBar>(R.id.activity_with_fragment_progressbar).visibility = View.GONE
    }

    private fun setupToolbarTextView() {
        findViewById<TextView>(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview).let {
            it.text = getString(R.string.secret_settings_title)
            it.setOnClickListener { finish() }
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.main_menu_toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun addSecretSettingsFragment() {
        supportFragmentManager.beginTransaction().apply {
            // replace swaps out whatever is in the container. commitAllowingStateLoss still
            // commits after the state has been saved, where commit would throw, but the change can
            // be lost if the activity is later restored from that state.
            replace(R.id.activity_with_fragment_container, SecretSettingsFragment.newInstance())
        }.commitAllowingStateLoss()
    }
}
