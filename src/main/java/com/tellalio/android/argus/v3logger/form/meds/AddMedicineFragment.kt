/*
 * Builds the form for adding a medicine: a name field, a switch that reveals a Bolus/Basal chip
 * row, and a row of unit chips. The switch listener and the chip click listeners write the user's
 * choices into the fields insulinSelected, insulinType and medicineUnit. saveMedicine later reads
 * those fields along with the name field. saveMedicine needs onCreateView to have run first,
 * because it reads the lateinit medicineName. When the name is filled, addMedicine posts the
 * medicine asynchronously behind a progress dialog and finishes the host activity on success.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.model.Medicine
import com.tellalio.android.argus.addmulticheckin.request.AddMedicineRequestPost
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import java.util.UUID

class AddMedicineFragment : Fragment() {

    /**
     * The chip labels are stored verbatim as the chosen value, and the first entry of each array
     * is the chip that onCreateView checks first.
     */
    private val insulinValues = arrayOf("Bolus", "Basal")
    private val medicineUnitsValues = arrayOf("Units", "Mg", "Pills", "Puffs", "Suppositories")
    /**
     * Mirrors the switch; saveMedicine copies insulinType into the medicine only while this is
     * true.
     */
    private var insulinSelected = false
    /**
     * These defaults equal the first label of each array, so they agree with the chip checked at
     * startup before any click.
     */
    private var insulinType = "Bolus"
    private var medicineUnit = "Units"

    private lateinit var rootView: View
    private lateinit var insulinView: RelativeLayout
    private lateinit var medicineName: EditText
    private lateinit var insulineSwitch: SwitchCompat
    private lateinit var insulinDivider: LinearLayout

    companion object {
        private val LOG_TAG: String = AddMedicineFragment::class.java.simpleName

        fun newInstance(): AddMedicineFragment {
            return AddMedicineFragment()
        }

        /**
         * Launches the host activity with no intent flags.
         */
        fun start(context: Context) {
            val intent = Intent(context, MedicineAddActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Each call creates a new random UUID, so two saves of the same form produce two medicines
     * with different ids.
     */
    fun saveMedicine() {
        val med = Medicine()
        med.name = medicineName.text.toString()
        if (insulinSelected) {
            med.insulin_type = insulinType
        }
        med.units = medicineUnit
        med.id = UUID.randomUUID().toString()
        med.type = "medicine"

        // An empty name shows an error on the field and sends no request.
        if (med.name.isEmpty()) {
            medicineName.error = "Please fill this field."
            medicineName.isFocusable = true
        } else {
             addMedicine(med)
        }
    }

    private fun addMedicine(med: Medicine) {
        // Only the two callbacks below dismiss this dialog, so it stays up until the request
        // answers.
        val progressDialog = ProgressDialog(activity)
        progressDialog.setMessage("Loading...")
        progressDialog.show()
        API.getInstance().asyncCallRequest(
            AddMedicineRequestPost(med),
            object : API.OnAPIAsyncResponse<Medicine> {
                override fun onAPIRequestSuccess(
                    request: APIRequest<Medicine>,
                    response: Medicine
                ) {
                    try {
                        // The response arrives asynchronously, so the host may already be closing;
                        // activity!! on the finish call depends on this check having passed.
                        if (ContextUtils.isNotFinishing(activity)) {
                            if (progressDialog.isShowing) {
                                progressDialog.dismiss()
                            }
                            activity!!.finish()
                        }
                    } catch (t: Throwable) {
                        Log.w(LOG_TAG, "On API request success thrown exception!", t)
                    }
                }

                override fun onAPIRequestFailure(
                    request: APIRequest<Medicine>,
                    exception: APIException
                ) {
                    // On failure only the dialog is dismissed, and the form stays open with its
                    // current input.
                    try {
                        if (ContextUtils.isNotFinishing(activity)) {
                            progressDialog.dismiss()
                        }
                    } catch (t: Throwable) {
                        Log.w(LOG_TAG, "On API request failure thrown exception!", t)
                    }
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached here (false), because the fragment manager attaches the
        // returned view itself.
        rootView = inflater.inflate(
            R.layout.fragment_add_medicine,
            container,
            false
        )
        medicineName = rootView.findViewById(R.id.medicineName)
        insulineSwitch = rootView.findViewById(R.id.insulineSwitch)
        insulinView = rootView.findViewById(R.id.insulinView)
        insulinDivider = rootView.findViewById(R.id.insulinDivider)
        // The insulin section starts hidden and is shown only while the switch is on.
        insulinView.visibility = View.GONE
        insulinDivider.visibility = View.GONE

        // Clears the hint once the user starts typing
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // This fires on any edit, including deleting back to empty, and the hint is never put
            // back.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                medicineName.hint = ""
            }
        }

        medicineName.addTextChangedListener(textWatcher)
        // Turning the switch off keeps insulinType's last value, but saveMedicine ignores it while
        // insulinSelected is false.
        insulineSwitch.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                insulinSelected = true
                insulinView.visibility = View.VISIBLE
                insulinDivider.visibility = View.VISIBLE
            } else {
                insulinSelected = false
                insulinView.visibility = View.GONE
                insulinDivider.visibility = View.GONE
            }
        })
        // This covers a switch that is already checked at inflation, since the listener only
        // reacts to later changes; only the chip row is shown here.
        if (insulineSwitch.isChecked) {
            insulinView.visibility = View.VISIBLE
        }

        val chipGroup = rootView.findViewById<ChipGroup>(R.id.insulinChipGroup)
        val chipGroupUnits = rootView.findViewById<ChipGroup>(R.id.medicineUnitChipGroup)

        // Each chip is tagged with its label; its click listener records that label only if the
        // chip is checked after the click.
        for (s in insulinValues) {
            val chip = LayoutInflater.from(activity).inflate(R.layout.chip_default, chipGroup, false) as Chip
            chip.text = s
            chip.isCheckable = true
            chip.checkedIcon = null
            chip.isClickable = true
            chip.tag = s
            chip.setOnClickListener {
                if (chip.isChecked) {
                    "${(it as TextView).text}".toString()
                    insulinType = "${(it as TextView).text}".toString()
                }
            }

            chipGroup.addView(chip)
        }

        // Re-checks the previous chip so that one chip always stays selected
        var previousSelection = chipGroup[0].id
        chipGroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == View.NO_ID) {
                group.check(previousSelection)
            } else {
                previousSelection = checkedId
            }
        }
        // Checking "Bolus" through the listener stores its id as previousSelection, and it matches
        // the default insulinType.
        chipGroup.check(chipGroup[0].id)

        // This is the same chip setup as above, but a click writes medicineUnit instead.
        for (s in medicineUnitsValues) {
            val chip = LayoutInflater.from(activity).inflate(R.layout.chip_default, chipGroupUnits, false) as Chip
            chip.text = s
            chip.isCheckable = true
            chip.checkedIcon = null
            chip.isClickable = true
            chip.tag = s
            chip.setOnClickListener {
                if (chip.isChecked) {
                    "${(it as TextView).text}".toString()
                    medicineUnit = "${(it as TextView).text}".toString()
                }
            }

            chipGroupUnits.addView(chip)
        }

        // Re-checks the previous chip so that one chip always stays selected
        var medsPreviousSelection = chipGroupUnits[0].id
        chipGroupUnits.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == View.NO_ID) {
                group.check(medsPreviousSelection)
            } else {
                medsPreviousSelection = checkedId
            }
        }
        // The first unit, "Units", matches medicineUnit's default.
        chipGroupUnits.check(chipGroupUnits[0].id)

        return rootView
    }
}
