package com.tellalio.android.argus.v3logger.form.meds

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Hosts [AddOrEditMedicineFragment]: adds a medicine, or edits the one given under [MEDICINE_KEY].
 */
class AddOrEditMedicineActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medicine)
        findViewById<XMLTypefaceTextView>(R.id.toolbarCross).setOnClickListener { finish() }
        findViewById<XMLTypefaceTextView>(R.id.activity_with_fragment_toolbar_textview).setText(R.string.new_medicine)

        val medicine = intent.getParcelableExtra<Medicine>(MEDICINE_KEY)
        val fragment = if (medicine == null) {
            AddOrEditMedicineFragment.newInstance()
        } else {
            AddOrEditMedicineFragment.newEditInstance(medicine)
        }
        findViewById<XMLTypefaceTextView>(R.id.saveMedicine).setOnClickListener { fragment.saveMedicine() }
        push(fragment)
    }

    /** The result of a form started for one: the medicine under [MEDICINE_KEY]. */
    fun setMedicineResult(medicine: Medicine) {
        setResult(Activity.RESULT_OK, Intent().putExtra(MEDICINE_KEY, medicine))
    }

    companion object {
        const val MEDICINE_KEY = "MEDICINE_KEY"

        fun start(context: Context, medicine: Medicine? = null) {
            context.startActivity(Intent(context, AddOrEditMedicineActivity::class.java).putExtra(MEDICINE_KEY, medicine))
        }
    }
}
