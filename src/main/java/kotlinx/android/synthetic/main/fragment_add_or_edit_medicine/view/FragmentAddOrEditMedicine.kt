// The view accessors that Kotlin Android Extensions made for the ids of fragment_add_or_edit_medicine.
package kotlinx.android.synthetic.main.fragment_add_or_edit_medicine.view

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.chip.ChipGroup
import com.tellalio.android.argus.R

/**
 * These getters extend View, not Activity: each call searches only the subtree below the view it
 * is invoked on, typically the fragment's inflated root, and repeats the search every time.
 */
val View.medicineName: EditText get() = findViewById(R.id.medicineName)
val View.insulineSwitch: SwitchCompat get() = findViewById(R.id.insulineSwitch)
val View.insulinDivider: View get() = findViewById(R.id.insulinDivider)
val View.insulinView: View get() = findViewById(R.id.insulinView)
/**
 * There are two separate ChipGroup ids, one for the insulin chips and one for medicine units, and
 * each is looked up independently.
 */
val View.insulinChipGroup: ChipGroup get() = findViewById(R.id.insulinChipGroup)
val View.medicineUnitChipGroup: ChipGroup get() = findViewById(R.id.medicineUnitChipGroup)
val View.fixedDosageSwitch: SwitchCompat get() = findViewById(R.id.fixedDosageSwitch)
val View.medicineDosageView: View get() = findViewById(R.id.medicineDosageView)
val View.dosageAmountEditText: EditText get() = findViewById(R.id.dosageAmountEditText)
/**
 * frequencyValue is typed as a Spinner, so its choice is read through the Spinner's selection, not
 * as text.
 */
val View.frequencyValue: Spinner get() = findViewById(R.id.frequencyValue)
val View.trackingSwitch: SwitchCompat get() = findViewById(R.id.trackingSwitch)
