/*
 * Gives every screen built on it an up arrow in the action bar that acts like the back button.
 */
package com.tellalio.android.argus.common

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity

/**
 * A screen whose action bar has an up arrow that goes back.
 */
open class ToolbarActivity : AppCompatActivity() {

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow reports android.R.id.home; other items go to the default handling.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
