/*
 * Hosts AddMedicineFragment under a toolbar. The close button finishes the activity, and the save
 * text forwards clicks to the fragment's saveMedicine. The fragment is created in onCreate and
 * handed to push.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.databinding.DataBindingUtil

import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.databinding.ActivityMedicineBinding
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.view.XMLTypefaceTextView

class MedicineAddActivity: BaseFragmentActivity() {

    private lateinit var binding: ActivityMedicineBinding

    companion object {
        /**
         * Each flag is ORed into the intent by addFlags, so passing no flags simply launches the
         * activity.
         */
        fun start(context: Context, vararg intentFlags: Int) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, MedicineAddActivity::class.java)

            for (flags in intentFlags) {
                intent.addFlags(flags)
            }

            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medicine)

        binding.toolbarCross.setOnClickListener {
            finish()
        }
        val toolbarTextView = findViewById<XMLTypefaceTextView>(R.id.activity_with_fragment_toolbar_textview)
        toolbarTextView.text = resources.getString(R.string.new_medicine)

        // The save listener captures this instance. onCreate builds a new fragment each time, so
        // after recreation the listener targets the new one.
        val fragment = AddMedicineFragment()

        findViewById<XMLTypefaceTextView>(R.id.saveMedicine).setOnClickListener {
            fragment.saveMedicine()
        }

        push(fragment)
    }
}
