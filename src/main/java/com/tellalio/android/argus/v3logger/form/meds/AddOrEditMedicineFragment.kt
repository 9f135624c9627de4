/*
 * Shows a form for adding a medicine or editing one, and saves the result. onCreateView inflates
 * the layout, and onViewCreated then reads the arguments, wires the switches, the dosage field and
 * the chip groups, and, in edit mode, fills them from the medicine being edited. Listeners store
 * the user's choices in the fields insulinType, medicineUnit, dosageType, dosage and
 * insulinSelected, and in edit mode they also write changes straight into medicineToEdit.
 * saveMedicine checks the name, createMedicine builds a new Medicine from those fields, and
 * addOrEditMedicine updates the cache. It then either hands the medicine to the host activity or
 * sends it to MedicineService before finishing.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.core.view.children

import com.tellalio.android.argus.R
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.medicines.MedicineCache
import com.tellalio.android.argus.medicines.MedicineService
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.medicines.model.MedicineFrequency
import com.tellalio.android.argus.medicines.model.MedicineFrequencyMapper
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.toastOnError
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.google.android.material.chip.Chip
import com.jakewharton.rxbinding2.widget.RxAdapterView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView

import kotlinx.android.synthetic.main.fragment_add_or_edit_medicine.view.*

import java.util.UUID

/**
 * Open so that a subclass can change the layout, how arguments are read, the edit-mode setup, how
 * the medicine is built and saved, and the finish step.
 */
open class AddOrEditMedicineFragment : DisposableFragment() {

    /**
     * Each text is also used as its chip's tag, and the first entry is the chip checked by
     * default, so order matters.
     */
    private val insulinValues =
        arrayOf("Bolus", "Basal")
    private val medicineUnitsValues =
        arrayOf("Units", "Mg", "Pills", "Puffs", "Suppositories")

    /**
     * Starts as the first value because initInsulinChips checks the first chip; a later click on
     * another chip replaces it.
     */
    private var insulinType = insulinValues.get(0)
    private var medicineUnit = medicineUnitsValues.get(0)
    /**
     * Set in readArguments. Every mode check depends on it, so any of them that runs before
     * readArguments throws UninitializedPropertyAccessException.
     */
    protected lateinit var mode: String
    private var insulinSelected = false
    private var trackMedicineSelected = false
    /**
     * Holds either "Fixed" or "Flexible", and is passed to setDosageType on both the new and the
     * edited medicine.
     */
    private var dosageType = "Flexible"
    /**
     * Changes only when the dosage text parses as a Double, so text that doesn't parse leaves the
     * last valid number in place.
     */
    private var dosage = 0.0
    private var startsForResult = false
    private lateinit var rootView: View
    /**
     * When true, the fixed-dosage switch gets no listener, and the stored isFixedDosage of an
     * edited medicine is not applied, so dosageType stays "Fixed".
     */
    protected var justFixedDosage = false
    /**
     * Non-null only in edit mode; the frequency, tracking, dosage, dosage-type and insulin
     * listeners change this object in place.
     */
    protected var medicineToEdit: Medicine? = null
    private val medicineService: MedicineService = MedicineService.Default()
    /**
     * Keeps the edited medicine's id so createMedicine reuses it; in add mode it stays null and a
     * random UUID is used.
     */
    private var existingMedicineId: String? = null

    companion object {
        /**
         * Puts no MODE_KEY in the bundle, so readArguments falls back to ADD_MODE;
         * STARTS_FOR_RESULT is always put because readArguments casts it without a fallback.
         */
        fun newInstance(startForResult: Boolean = false): AddOrEditMedicineFragment {
            return AddOrEditMedicineFragment().apply {
                arguments = bundleOf(STARTS_FOR_RESULT to startForResult)
            }
        }

        /**
         * bundleOf accepts only types a Bundle can hold and throws IllegalArgumentException for
         * any other, so Medicine must be one of those types.
         */
        fun newEditInstance(medicine: Medicine, startForResult: Boolean = false): AddOrEditMedicineFragment {
            return AddOrEditMedicineFragment().apply {
                arguments = bundleOf(
                    MODE_KEY to EDIT_MODE,
                    MODEL_TO_EDIT_KEY to medicine,
                    STARTS_FOR_RESULT to startForResult
                )
            }
        }

        const val MODEL_TO_EDIT_KEY = "MODEL_TO_EDIT_KEY"
        const val ADD_MODE = "ADD_MODE"
        const val EDIT_MODE = "EDIT_MODE"
        const val MODE_KEY = "MODE_KEY"
        /**
         * Neither factory sets this key; readArguments treats a missing or non-Boolean value as
         * false.
         */
        const val JUST_FIXED_DOSAGE = "JUST_FIXED_DOSAGE"
        private const val STARTS_FOR_RESULT = "STARTS_FOR_RESULT"

        /**
         * Lives in the companion, so every instance of the fragment shares one logger.
         */
        private val cleverTapEventsLogger = CleverTapEventsLogger()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates without attaching to the container, which here only supplies layout parameters;
        // the fragment machinery adds the view.
        return inflater
            .inflate(getLayout(), container, false)
            .also { rootView = it }
    }

    /**
     * The order matters. Arguments must be read before initViews, which depends on
     * justFixedDosage. The chips must exist before initMode, which checks them by tag.
     * initStartingDosageType runs before initMode, so an edited medicine keeps its own dosage
     * type; only later switch changes alter it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        setUpAdapterIfNeeded()
        initViews()
        initStartingDosageType()
        initMode()
    }

    private fun initStartingDosageType() {
        // A fixed-only screen starts as "Fixed"; otherwise "Flexible" until the switch or the
        // edited medicine says otherwise.
        dosageType = if (justFixedDosage) {
            "Fixed"
        } else {
            "Flexible"
        }
    }

    protected open fun readArguments() {
        // A missing bundle or a missing key both give ADD_MODE.
        mode = arguments?.getString(MODE_KEY) ?: ADD_MODE
        if (mode == EDIT_MODE) {
            // Throws if edit mode is requested without a medicine under MODEL_TO_EDIT_KEY, because
            // the cast to non-null Medicine fails on null.
            medicineToEdit = arguments!![MODEL_TO_EDIT_KEY] as Medicine
        }
        // Hard cast: a bundle built without STARTS_FOR_RESULT makes this throw.
        startsForResult = arguments!![STARTS_FOR_RESULT] as Boolean
        justFixedDosage = arguments!![JUST_FIXED_DOSAGE] as? Boolean ?: false
    }

    private fun setUpAdapterIfNeeded() {
        // The guard matters because initEditMode calls this again; replacing an adapter that is
        // already set would reset the spinner's selection.
        if (requireView().frequencyValue.adapter == null) {
            // The spinner rows show each MedicineFrequency's toString, in enum order, so spinner
            // positions match MedicineFrequency.values() indexes.
            val adapter =
                ArrayAdapter(requireContext(), R.layout.end_gravity_spinner_item, MedicineFrequency.values())
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().frequencyValue.adapter = adapter
        }
    }

    private fun initViews() {
        initInsulinView()
        initInsulinDivider()
        initMedicineNameTextView()
        initInsulineSwitch()
        // With a fixed-only screen the switch is left unwired, so toggling it does not change
        // dosageType or the visibility of the dosage views.
        if (!justFixedDosage) {
            initFixedDosageSwitch()
        }
        initDosageAmount()
        initInsulinChips()
        initMedicineUnitChips()
    }

    //init depending on mode (add or edit medicine)
    private fun initMode() {
        if (mode == EDIT_MODE) {
            initEditMode()
        }
    }

    protected open fun initEditMode() {
        existingMedicineId = medicineToEdit!!.id

        // A null name leaves the field empty, and saveMedicine will then refuse to save.
        if (medicineToEdit!!.name != null) {
            requireView().medicineName.setText(medicineToEdit!!.name)
        }
        // Checks the chip whose tag equals the stored type. Setting the switch on fires the
        // listener from initInsulineSwitch if that changes its state, which sets insulinSelected
        // and shows the insulin views.
        if (medicineToEdit!!.insulin_type != null) {
            insulinType = medicineToEdit!!.insulin_type
            for (chip in requireView().insulinChipGroup.children) {
                if (chip.tag == insulinType) {
                    requireView().insulinChipGroup.check(chip.id)
                }
            }
            requireView().insulineSwitch.isChecked = true
        }
        else {
            requireView().insulineSwitch.isChecked = false
        }
        if (medicineToEdit!!.units != null) {
            medicineUnit = medicineToEdit!!.units
            for (chip in requireView().medicineUnitChipGroup.children) {
                if (chip.tag == medicineUnit) {
                    requireView().medicineUnitChipGroup.check(chip.id)
                }
            }
        }

        //Fixed or flexible dosage
        if (!justFixedDosage) {
            // Shows or hides the dosage view, sets the switch and writes dosageType back into
            // medicineToEdit.
            initMedicineDosage(medicineToEdit!!.isFixedDosage)
        }
        dosage = medicineToEdit!!.dosage
        // Because initDosageAmount has already subscribed, this setText emits a change; the text
        // parses back to the same number (2.0 becomes "2.0" and then 2.0 again).
        requireView().dosageAmountEditText.setText(dosage.toString())

        if (medicineToEdit!!.frequency != null) {
            setUpAdapterIfNeeded()
            val mapper = MedicineFrequencyMapper.Default()
            // Takes the first enum whose API form equals the stored frequency.
            val selectIndex = MedicineFrequency.values()
                .indexOfFirst { mapper.mapToApiModel(it) == medicineToEdit!!.frequency }
            requireView().frequencyValue.setSelection(selectIndex)
        }
        // itemSelections emits the current selection on subscribe, so frequency is rewritten right
        // away in its mapped form. The >= 0 guard skips the -1 that is emitted when nothing is
        // selected.
        RxAdapterView.itemSelections(requireView().frequencyValue)
            .subscribe(
                { selectedIndex ->
                    val medicineFrequencyMapper = MedicineFrequencyMapper.Default()
                    if (selectedIndex >= 0) {
                        val frequency: MedicineFrequency = MedicineFrequency.values()[selectedIndex]
                        medicineToEdit!!.frequency = medicineFrequencyMapper.mapToApiModel(frequency)
                    }
                },
                { error -> logOnError(error) }
            ).disposeOnDetach()

        //Tracking switch
        requireView().trackingSwitch.isChecked = medicineToEdit!!.trackAsGoal
        // checkedChanges also emits the switch's current state on subscribe, so trackAsGoal is
        // written once immediately and then again on each toggle.
        RxCompoundButton.checkedChanges(requireView().trackingSwitch)
            .subscribe(
                { isChecked -> medicineToEdit!!.trackAsGoal = isChecked },
                { error -> logOnError(error) }
            ).disposeOnDetach()
    }

    private fun initInsulinDivider() {
        // Hidden until the insulin switch turns on.
        requireView().insulinDivider.visibility = View.GONE
    }

    private fun initInsulinView() {
        requireView().insulinView.visibility = View.GONE
    }

    private fun initMedicineNameTextView() {
        requireView().medicineName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The hint is cleared on the first edit and is not put back if the text is later
                // erased.
                requireView().medicineName.hint = ""
            }
        })
    }

    private fun initInsulineSwitch() {

        // In edit mode, turning insulin off also clears insulin_type on medicineToEdit;
        // createMedicine instead relies on insulinSelected.
        requireView().insulineSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                    insulinSelected = true
                    requireView().insulinView.visibility = View.VISIBLE
                    requireView().insulinDivider.visibility = View.VISIBLE
            } else {
                    insulinSelected = false
                    requireView().insulinView.visibility = View.GONE
                    requireView().insulinDivider.visibility = View.GONE
                    if (mode == EDIT_MODE) medicineToEdit?.insulin_type = null
            }
        }
        // A switch that is already checked fires no listener, so only the insulin view is shown
        // here.
        if (requireView().insulineSwitch.isChecked) {
            requireView().insulinView.visibility = View.VISIBLE
        }
    }

    private fun initFixedDosageSwitch() {
        // Every toggle goes through initMedicineDosage, which keeps the visibility, dosageType and
        // the edited medicine in step.
        requireView().fixedDosageSwitch.setOnCheckedChangeListener { _, isChecked ->
            initMedicineDosage(isChecked)
        }
        initDosageViews(requireView().fixedDosageSwitch.isChecked)
    }

    private fun initDosageAmount() {
        // skipInitialValue ignores the text present at subscription, and the filter drops text
        // that doesn't parse. Example: typing "1.5" gives 1.0, 1.0 and then 1.5; erasing it back
        // to "" gives 1.0, 1.0 and then nothing, so dosage stays 1.0.
        RxTextView.afterTextChangeEvents(requireView().dosageAmountEditText)
            .skipInitialValue()
            .map { event -> event.editable().toString() }
            .filter { currentString -> currentString.toDoubleOrNull() != null }
            .map { currentString -> currentString.toDouble() }
            .subscribe(
                    { newDosage ->
                        dosage = newDosage
                        if (mode == EDIT_MODE) {
                            medicineToEdit?.dosage = newDosage
                        }
                    },
                    { error -> logOnError(error) }
            ).disposeOnDetach()
    }

    private fun initMedicineDosage(isFixed: Boolean) {
        initDosageViews(isFixed)
        dosageType = if (isFixed) "Fixed" else "Flexible"
        if (mode == EDIT_MODE) {
            medicineToEdit?.setDosageType(dosageType)
        }
    }

    /**
     * Setting isChecked to a new value fires the fixed-dosage listener, which calls
     * initMedicineDosage with that same value; the second pass finds the switch already matching,
     * so the calls stop there.
     */
    private fun initDosageViews(isFixed: Boolean) {
        requireView().medicineDosageView.visibility = if (isFixed) {
            View.VISIBLE
        } else {
            View.GONE
        }
        requireView().fixedDosageSwitch.isChecked = isFixed
    }

    private fun initInsulinChips() {

        val layoutInflater = LayoutInflater.from(requireActivity())

        for (value in insulinValues) {
            // attachToRoot is false so the inflated Chip is returned; it is added to the group
            // explicitly below.
            val chip = layoutInflater.inflate(R.layout.chip_default, requireView().insulinChipGroup,
                false) as Chip

            chip.text = value
            // necessary to get single selection working
            chip.isCheckable = true
            //chip icon is not necessary for single select
            chip.checkedIcon = null
            chip.isClickable = true
            // initEditMode finds the chip for a stored insulin type by comparing against this tag.
            chip.tag = value
            // Tapping the checked chip unchecks it, and since isChecked is then false, insulinType
            // is left unchanged while the group listener checks that chip again.
            chip.setOnClickListener {
                if (chip.isChecked) {
                    insulinType = (it as TextView).text.toString()
                }
            }
            requireView().insulinChipGroup.addView(chip)
        }

        // keep one chip always selected by restoring the previous one on deselection
        var previousSelectedChip = requireView().insulinChipGroup.getChildAt(0).id
        requireView().insulinChipGroup.setOnCheckedChangeListener { group, checked ->
            if (checked == View.NO_ID) {
                group.check(previousSelectedChip)
            } else {
                previousSelectedChip = checked
            }
        }

        // Checks the first chip, matching the default value of insulinType.
        requireView().insulinChipGroup.check(requireView().insulinChipGroup.getChildAt(0).id)

    }

    /**
     * Works the same way as initInsulinChips, but for units, storing the choice in medicineUnit.
     */
    private fun initMedicineUnitChips() {

        val layoutInflater = LayoutInflater.from(requireActivity())

        for (value in medicineUnitsValues) {
            val chip = layoutInflater.inflate(R.layout.chip_default, requireView().medicineUnitChipGroup,
                false) as Chip

            chip.text = value
            // necessary to get single selection working
            chip.isCheckable = true
            //chip icon is not necessary for single select
            chip.checkedIcon = null
            chip.isClickable = true
            chip.tag = value
            chip.setOnClickListener {
                if (chip.isChecked) {
                    medicineUnit = (it as TextView).text.toString()
                }
            }
            requireView().medicineUnitChipGroup.addView(chip)
        }

        // keep one chip always selected by restoring the previous one on deselection
        var previousSelectedChip = requireView().medicineUnitChipGroup.getChildAt(0).id
        requireView().medicineUnitChipGroup.setOnCheckedChangeListener { group, checked ->
            if (checked == View.NO_ID) {
                group.check(previousSelectedChip)
            } else {
                previousSelectedChip = checked
            }
        }

        // Checks the first chip, matching the default value of medicineUnit.
        requireView().medicineUnitChipGroup.check(requireView().medicineUnitChipGroup.getChildAt(0).id)
    }

    /**
     * Public entry point for saving. Nothing is sent while the name is empty; the field just shows
     * an error.
     */
    fun saveMedicine() {
        val medicine = createMedicine()
        if (medicine.name.isNullOrEmpty()) {
            requireView().medicineName.error = getString(R.string.please_fill_in_this_field)
            requireView().medicineName.isFocusable = true
        } else {
            addOrEditMedicine(medicine)
        }
    }

    protected open fun createMedicine(): Medicine {
        val medicine = Medicine()
        // Reusing the id in edit mode lets MedicineCache.replace and requestUpdateMedicine target
        // the existing record.
        medicine.id = existingMedicineId ?: UUID.randomUUID().toString()
        medicine.name = requireView().medicineName.text.toString()
        // insulinSelected follows the switch, so a type chosen on the chips is dropped when
        // insulin is switched off.
        if (insulinSelected) {
            medicine.insulin_type = insulinType
        } else {
            medicine.insulin_type = null
        }
        // The tracking-switch read further down overwrites this value.
        if (trackMedicineSelected) {
            medicine.trackAsGoal = trackMedicineSelected
        } else {
            medicine.trackAsGoal = false
        }

        // itemSelections and checkedChanges emit the current state on subscribe, so frequency and
        // trackAsGoal are set before this method returns. This assumes the spinner has a
        // selection, since index -1 has no entry. Each subscription takes only that first value
        // and then completes.
        RxAdapterView.itemSelections(requireView().frequencyValue)
            .take(1)
            .subscribe(
                { selectedIndex ->
                    val medicineFrequencyMapper = MedicineFrequencyMapper.Default()
                    val frequency: MedicineFrequency = MedicineFrequency.values()[selectedIndex]
                    medicine.frequency = medicineFrequencyMapper.mapToApiModel(frequency)
                },
                { error -> logOnError(error) }
            ).disposeOnDetach()
        RxCompoundButton.checkedChanges(requireView().trackingSwitch)
            .take(1)
            .subscribe(
                    { isChecked -> medicine.trackAsGoal = isChecked },
                    { error -> logOnError(error) }
            ).disposeOnDetach()

        // dosageType, dosage and medicineUnit are the latest values recorded by the listeners.
        medicine.setDosageType(dosageType)
        medicine.dosage = dosage
        medicine.units = medicineUnit
        medicine.type = "medicine"
        return medicine
    }

    protected open fun addOrEditMedicine(medicine: Medicine) {
        // Shown before any work starts and dismissed on every path below, except when the request
        // fails to start.
        val dialog = ProgressDialog(requireActivity())
        dialog.setMessage(getString(R.string.loading))
        dialog.show()

        if (mode == ADD_MODE) {
            // Analytics get "Not Insulin" when no insulin type is set; only additions are logged.
            val insulinOrNot = if (medicine.insulin_type != null) {
                medicine.insulin_type
            } else {
                "Not Insulin"
            }
            cleverTapEventsLogger.logMedicineCreatedEvent(
                "Medicine Created",
                insulinOrNot
            )
        }
        // The cache is updated before any request, so it holds the new medicine even if the
        // service call later fails.
        updateCache(medicine)
        // For-result mode skips the service entirely and passes the medicine to the host, which
        // must be an AddOrEditMedicineActivity or the cast throws.
        if (startsForResult) {
            (requireActivity() as AddOrEditMedicineActivity).setMedicineResult(medicine)
            dialog.dismiss()
            onMedicineAddedOrEdited(medicine)
        } else {
            // RESULT_CANCELED is set before the request, so this path never reports a success
            // result to the caller.
            requireActivity().setResult(Activity.RESULT_CANCELED)

            val medicineResponse = if (mode == ADD_MODE) {
                medicineService.requestAddMedicine(medicine)
            } else {
                medicineService.requestUpdateMedicine(medicine)
            }
            medicineResponse.subscribe(
                    {
                        // The dialog may already be gone, so it is dismissed only while it is
                        // still showing.
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                        onMedicineAddedOrEdited(medicine)
                    },
                    { error ->
                        dialog.dismiss()
                        val messageRes = if (mode == ADD_MODE) {
                            R.string.error_with_adding_medicine
                        } else {
                            R.string.error_with_editing_medicine
                        }
                        // The error message depends on the mode, and the activity stays open so
                        // the user can try again.
                        toastOnError(error, requireContext(), messageRes)
                    }
            ).disposeOnDetach()
        }
    }

    protected open fun onMedicineAddedOrEdited(medicine: Medicine) {
        // By default closes the host activity; subclasses can override this to stay on screen.
        requireActivity().finish()
    }

    private fun updateCache(medicine: Medicine) {
        // Add mode inserts into MedicineCache, while edit mode replaces the entry, which keeps the
        // same id.
        if (mode == ADD_MODE) {
            MedicineCache.add(medicine)
        } else {
            MedicineCache.replace(medicine)
        }
    }

    /**
     * onCreateView inflates whatever this returns, so a subclass layout must contain every view
     * this class looks up.
     */
    @LayoutRes
    protected open fun getLayout(): Int {
        return R.layout.fragment_add_or_edit_medicine
    }

}
