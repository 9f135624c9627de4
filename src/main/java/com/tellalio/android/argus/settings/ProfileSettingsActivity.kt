/*
 * Shows profile settings full screen with the soft keyboard hidden, pushing one
 * ProfileSettingsFragment and sending activity results straight to it.
 */
package com.tellalio.android.argus.settings

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.utils.viewpagerindicator.UiUtils

class ProfileSettingsActivity : BaseFragmentActivity() {

    companion object {
        private const val LOG_TAG = "ProfileSettingsActivity"
    }

    /**
     * Set in onCreate; onActivityResult forwards results to it.
     */
    private lateinit var fragment: Fragment

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        UiUtils.setupFullscreen(this)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        this.setContentView(R.layout.activity_profile_settings)
        fragment = ProfileSettingsFragment.newInstance()
        // push comes from BaseFragmentActivity.
        push(fragment)
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save whether settings activity was launched with empty user profile or not
        outState.putBoolean(GeneralSettingsActivity.SAVED_INSTANCE_USES_DEFAULT_PROFILE, false)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super is not called, so the result reaches only this fragment.
        fragment.onActivityResult(requestCode, resultCode, data)
    }
}
