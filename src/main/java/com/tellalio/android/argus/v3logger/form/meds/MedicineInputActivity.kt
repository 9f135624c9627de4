/*
 * Shows the screen for logging a dose of one medicine. It reads a Medicine from the launch intent
 * and wraps it in a MedicineModel with a fixed medication log category. It then gives that model
 * to a MedicineInputFragment. The toolbar cross closes the screen, and the save button hands over
 * to the fragment's saveMedicine.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.model.Medicine
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.databinding.ActivityMedicineBinding
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.v3logger.LogCategoryImpl
import com.tellalio.android.argus.v3logger.MedicineModel
import com.tellalio.android.argus.v3logger.Type
import com.tellalio.android.argus.view.XMLTypefaceTextView

class MedicineInputActivity : BaseFragmentActivity() {


    lateinit var saveMedicineBtn: XMLTypefaceTextView
    private lateinit var binding: ActivityMedicineBinding

    /**
     * The model is set on the fragment before push, because the fragment reads model.medicine once
     * its view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medicine)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medicine)
        binding.toolbarCross.setOnClickListener { finish() }


        saveMedicineBtn = findViewById(R.id.saveMedicine)
        val medicineFragment = MedicineInputFragment()

        val bundle: Bundle? = intent.extras
        // Requires a Medicine under "MedicineData"; if the activity is started without that extra,
        // the activity finishes and the screen never opens.
        val medicine =  bundle?.getParcelable<Medicine>("MedicineData") ?: run {
            finish()
            return
        }
        // The category id, label and Type.MEDICINE are fixed here, so each medicine passed through
        // this screen gets the same category.
        medicineFragment.setMedicine(MedicineModel(medicine, category = LogCategoryImpl("argus-GB-medication","Medicine", Type.MEDICINE)))

        // Saving goes through the activity's own button, because the fragment reports its log
        // button as not shown.
        saveMedicineBtn.setOnClickListener {
            medicineFragment.saveMedicine()
        }

        push(medicineFragment)
    }

    companion object {

        /**
         * Opens the form for one medicine and passes it as the MedicineData extra that onCreate
         * requires.
         */
        fun start(context: Context, medicine : Medicine) {
            val intent = Intent(context, MedicineInputActivity::class.java)
            intent.putExtra("MedicineData", medicine)
            context.startActivity(intent)
        }
        
        /**
         * Each given flag is added to the intent in turn; with no flags, the intent is started
         * without added flags.
         */
        fun start(context: Context, vararg intentFlags: Int) {
            Asserts.assertNotNull("context", context)
            val i = Intent(
                context, MedicineInputActivity::class.java
            )
            for (flag in intentFlags) i.addFlags(flag)
            context.startActivity(i)
        }
    }

}
