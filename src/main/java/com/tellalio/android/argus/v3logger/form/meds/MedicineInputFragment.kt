/*
 * Builds a one-field form for entering a medicine's dose. The host sets the model through
 * setMedicine. The view then shows the medicine's name and units and writes each value change into
 * model.dose. saveMedicine either marks an empty field with an error or publishes the model
 * through MedSelectedObservable and closes the host activity.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.os.Bundle
import android.view.View
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.v3logger.MedicineModel
import com.tellalio.android.argus.v3logger.form.BaseInputFragment

class MedicineInputFragment : BaseInputFragment<MedicineModel>() {


    override fun isModePartiallyFilled(): Boolean {
        return false
    }


    private lateinit var medicineVh: RowViewHolder

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize("medicine", null, true)
        // The row is kept in medicineVh for saveMedicine to read later, so saveMedicine works only
        // after the view exists.
        medicineVh = addFormField("Medicine", "pills")
        val medicine = model.medicine
        medicineVh.apply {
            itemName.text = medicine.name
            // When units is null, unitType keeps the text the row already had.
            medicine.units?.let {
                unitType.text = it
            }
            observeValueChanges(this) { _, value ->
                model.dose = value?.toInt()
            }
        }
    }

    override fun logButtonText(): String {
        return ""
    }

    override fun isLogButtonShown(): Boolean {
        return false
    }

    fun saveMedicine() {
        model.medicine.name = model.medicine.name
        model.medicine.insulin_type = model.medicine.insulin_type
        model.medicine.units = model.medicine.units
        val text = medicineVh.itemValue.text
        // The check is on the field's text, not on model.dose, so any non-empty text lets the save
        // through.
        if (text.isEmpty()) {
            medicineVh.itemName.error = "Please fill this field."
            medicineVh.itemName.isFocusable = true
        } else {
            MedSelectedObservable.onMedSelected(model)
            requireActivity().finish()
        }
    }

    override fun isModelValid(): Boolean {
        return model.dose != null
    }

    companion object {
        fun newInstance(): MedicineInputFragment {
            return MedicineInputFragment()
        }
    }

    /**
     * This must run before onViewCreated, which reads model.medicine.
     */
    fun setMedicine(medicine: MedicineModel) {
        model = medicine
        this.model.medicine = medicine.medicine
    }


}
