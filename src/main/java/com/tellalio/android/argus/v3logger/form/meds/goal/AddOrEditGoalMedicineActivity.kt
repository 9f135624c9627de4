package com.tellalio.android.argus.v3logger.form.meds.goal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView

/** Hosts [AddOrEditGoalMedicineFragment]: adds a medicine tracked as a medication goal. */
class AddOrEditGoalMedicineActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medicine)
        findViewById<XMLTypefaceTextView>(R.id.toolbarCross).setOnClickListener { finish() }
        findViewById<XMLTypefaceTextView>(R.id.activity_with_fragment_toolbar_textview).setText(R.string.profile_add_medication)
        val fragment = AddOrEditGoalMedicineFragment.newInstance(intent.getBooleanExtra(OPEN_LIST_KEY, false))
        findViewById<XMLTypefaceTextView>(R.id.saveMedicine).setOnClickListener { fragment.saveMedicine() }
        push(fragment)
    }

    companion object {
        private const val OPEN_LIST_KEY = "OPEN_LIST_KEY"
        const val REQUEST_CODE = 4712

        /** Opens the form for a result; with [openGoalList] the medication list follows a save. */
        fun startForExitResult(activity: Activity, openGoalList: Boolean) {
            activity.startActivityForResult(
                Intent(activity, AddOrEditGoalMedicineActivity::class.java).putExtra(OPEN_LIST_KEY, openGoalList), REQUEST_CODE
            )
        }
    }
}
