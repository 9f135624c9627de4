/*
 * Adapts the general add/edit medicine form to goal medicines by adding a dosage field, a
 * frequency spinner and a goal-tracking switch. The factory methods store the mode, the wrapper to
 * edit, a flag for opening the goal list and JUST_FIXED_DOSAGE in the arguments; readArguments
 * reads them back. In edit mode, initEditMode fills the widgets from the wrapper and streams later
 * edits back into it. createMedicine reads the widgets into the saved Medicine, and after a save a
 * medicine check-in is inserted for the current user, then the goal list may be opened.
 */
package com.tellalio.android.argus.v3logger.form.meds.goal

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.medicines.model.DoseOfMedicine
import com.tellalio.android.argus.medicines.model.GoalMedicineWrapper
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.medicines.model.MedicineFrequency
import com.tellalio.android.argus.medicines.model.MedicineFrequencyMapper
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.AddOrEditMedicineFragment
import com.jakewharton.rxbinding2.widget.RxAdapterView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import com.tellalio.android.argus.R

class AddOrEditGoalMedicineFragment : AddOrEditMedicineFragment() {
    companion object {
        private const val SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY =
            "SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY"
        private const val SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_DEFAULT_VALUE = false

        /**
         * Both factories set JUST_FIXED_DOSAGE to true, so onViewCreated always hides the
         * fixed/flexible dosage section for fragments built here.
         */
        fun newInstance(shouldOpenMedicineGoalListActivity: Boolean) = AddOrEditGoalMedicineFragment().apply {
            arguments = bundleOf(
                SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY to shouldOpenMedicineGoalListActivity,
                "JUST_FIXED_DOSAGE" to true
            )
        }

        fun newEditInstance(
            medicine: GoalMedicineWrapper,
            shouldOpenMedicineGoalListActivity: Boolean
        ) = AddOrEditGoalMedicineFragment().apply {
            arguments = bundleOf(
                "MODE_KEY" to "EDIT_MODE",
                "MODEL_TO_EDIT_KEY" to medicine,
                SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY to shouldOpenMedicineGoalListActivity,
                "JUST_FIXED_DOSAGE" to true
            )
        }
    }

    /**
     * Filled only in edit mode by readArguments; initEditMode dereferences it with !!, so that
     * method must run only after an edit-mode read.
     */
    private var goalMedicineToEdit: GoalMedicineWrapper? = null
    val goalsService: GoalsService = GoalsService.Default()
    val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()
    private var shouldOpenMedicineGoalListActivity = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This call and the one in initEditMode share the null-adapter guard, so whichever runs
        // second keeps the existing adapter and its selection.
        setUpAdapterIfNeeded()
        if (justFixedDosage) {
            turnOffFixedFlexibleDosage()
        }
    }

    private fun turnOffFixedFlexibleDosage() {
        requireView()
            .findViewById<ConstraintLayout>(R.id.fixedMedicineLayout)
            .visibility = View.GONE
        requireView()
            .findViewById<View>(R.id.fixedMedicineSeparator)
            .visibility = View.GONE
    }

    private fun setUpAdapterIfNeeded() {
        if (requireView().findViewById<Spinner>(R.id.frequencyValue).adapter == null) {
            // The items are MedicineFrequency.values() in declaration order, so a spinner position
            // equals an index into values(); both setSelection and the itemSelections mapping rely
            // on this.
            val adapter = ArrayAdapter(
                requireContext(),
                R.layout.end_gravity_spinner_item,
                MedicineFrequency.values()
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<Spinner>(R.id.frequencyValue).adapter = adapter
        }
    }

    override fun readArguments() {
        // A missing MODE_KEY means add mode.
        mode = arguments?.getString("MODE_KEY") ?: "ADD_MODE"
        // getBoolean returns false for a missing key, so the default only applies when there are
        // no arguments at all.
        shouldOpenMedicineGoalListActivity = arguments?.getBoolean(SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_KEY)
            ?: SHOULD_OPEN_MEDICINE_GOAL_LIST_ACTIVITY_DEFAULT_VALUE
        if (mode == "EDIT_MODE") {
            // The edit model must be present, because a null value fails this non-null cast.
            goalMedicineToEdit = requireArguments().get("MODEL_TO_EDIT_KEY") as GoalMedicineWrapper
            medicineToEdit = goalMedicineToEdit!!.medicine
        }
        requireArguments().also {
            // A missing or non-Boolean value yields false through the safe cast.
            justFixedDosage = it.get("JUST_FIXED_DOSAGE") as? Boolean ?: false
        }
    }

    override fun initEditMode() {
        super.initEditMode()
        val goalMedicineToEdit = goalMedicineToEdit!!

        requireView()
            .findViewById<EditText>(R.id.dosage)
            .setText(goalMedicineToEdit.medicine.dosage.let { if (it % 1.0 == 0.0) String.format("%.0f", it) else it.toString() })
        RxTextView.textChangeEvents(requireView()
            .findViewById(R.id.dosage))
            .filter { it.text().isNotEmpty() }
            .map { it.text().toString().toDouble() }
            .subscribe({ goalMedicineToEdit.medicine.dosage = it }, logOnError)
            .disposeOnDetach()

        goalMedicineToEdit.frequency?.also { frequency ->
            setUpAdapterIfNeeded()
            requireView()
                .findViewById<Spinner>(R.id.frequencyValue)
                .setSelection(MedicineFrequency.values().indexOf(frequency))
        }
        // RxBinding's itemSelections emits the current position on subscribe, so the wrapper's
        // frequency is also set from the initial selection, such as position 0 when no frequency
        // was preselected.
        RxAdapterView.itemSelections(requireView()
            .findViewById<Spinner>(R.id.frequencyValue))
            .subscribe({ goalMedicineToEdit.frequency = MedicineFrequency.values()[it] }, logOnError)
            .disposeOnDetach()

        requireView()
            .findViewById<SwitchCompat>(R.id.trackingSwitch)
            .isChecked = goalMedicineToEdit.trackAsGoal
        // Toggles are written to the wrapped medicine's trackAsGoal.
        RxCompoundButton.checkedChanges(requireView().findViewById(R.id.trackingSwitch))
            .subscribe({ goalMedicineToEdit.medicine.trackAsGoal = it }, logOnError)
            .disposeOnDetach()
    }

    override fun createMedicine(): Medicine {
        val medicine = super.createMedicine()
        // An empty dosage field leaves whatever dosage the base createMedicine set.
        requireView()
            .findViewById<EditText>(R.id.dosage)
            .text.toString().also { if (it.isNotEmpty()) { medicine.dosage = it.toDouble() } }
        // The selected enum is converted to its API form; with no selection the frequency is left
        // untouched.
        val mapper = MedicineFrequencyMapper.Default()
        (requireView()
            .findViewById<Spinner>(R.id.frequencyValue)
            .selectedItem)
            ?.also { medicine.frequency = mapper.mapToApiModel(it as MedicineFrequency) }

        medicine.trackAsGoal = requireView()
            .findViewById<SwitchCompat>(R.id.trackingSwitch)
            .isChecked
        return medicine
    }

    override fun addOrEditMedicine(medicine: Medicine) {
        val dosage = medicine.dosage
        super.addOrEditMedicine(medicine)
    }

    override fun onMedicineAddedOrEdited(medicine: Medicine) {
        // The user is loaded on the computing scheduler, and a check-in built from the saved
        // medicine and its id is inserted for them; errors are only printed, and the subscription
        // is disposed when the fragment detaches.
        userProfileRepository.user
            .compose(SchedulersHelper.computingSingle())
            .subscribe(
                { CheckinSyncServiceAPI.insertMedicineCheckIn(activity!!, it, DoseOfMedicine(medicine), medicine.id) },
                { it.printStackTrace() }
            ).disposeOnDetach()

        // The goal list opens only when the factory flag asked for it, and always before the base
        // class handles the save.
        if (shouldOpenMedicineGoalListActivity) {
            MedicineGoalListActivity.startForResult(activity!!)
        }
        super.onMedicineAddedOrEdited(medicine)
    }

    /**
     * Supplies the goal-specific layout, which must contain every view id that this class looks
     * up.
     */
    override fun getLayout(): Int = R.layout.fragment_add_or_edit_goal_medicine
}
