/*
 * Drives the screen for logging one dose of the medicine passed in the MedicineData extra. A save
 * with a dose emits a MedicineModel on MedSelectedObservable and finishes the screen. A save
 * without a dose sets an error on the name and emits nothing. A photo picked from the gallery ends
 * up in a file whose path goes with the logged dose. Each test subscribes to the observable before
 * opening the screen, so the emission is captured.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.model.Medicine
import com.tellalio.android.argus.v3logger.MedicineModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.ByteArrayInputStream
import java.io.File

/** Logging a dose of one medicine: the dose (with a photo) is handed on when one is entered, else asked for. */
@RunWith(RobolectricTestRunner::class)
class MedicineInputActivityTest {

    private fun open(): MedicineInputActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MedicineInputActivity::class.java)
            .putExtra("MedicineData", Medicine("Metformin", null, "Pills", "m1", "medicine"))
        return Robolectric.buildActivity(MedicineInputActivity::class.java, intent).setup().get()
    }

    @Test
    fun anEnteredDoseIsHandedOnAndTheScreenCloses() {
        val logged = MedSelectedObservable.observeMedSelected().test()
        val activity = open()
        val row = activity.findViewById<EditText>(R.id.itemValue)
        assertEquals("Metformin", activity.findViewById<TextView>(R.id.itemName).text.toString())
        row.setText("2")
        activity.saveMedicineBtn.performClick()

        val model: MedicineModel = logged.values().single()
        // The dose typed as the text "2" arrives as the integer 2.
        assertEquals(2, model.dose)
        assertEquals("m1", model.medicine.id)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutADoseTheScreenAsksForOne() {
        val logged = MedSelectedObservable.observeMedSelected().test()
        val activity = open()
        activity.saveMedicineBtn.performClick()

        assertEquals(0, logged.valueCount())
        // The error is set on the name TextView, not on the dose field.
        assertTrue(activity.findViewById<TextView>(R.id.itemName).error != null)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aPhotoFromTheGalleryIsShownAndLoggedWithTheDose() {
        val logged = MedSelectedObservable.observeMedSelected().test()
        val activity = open()
        val photo = Uri.parse("content://photos/1")
        // Registers three bytes for the content URI, so reading the picked photo returns them.
        shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        activity.findViewById<View>(R.id.photoPicker).performClick()
        // Item 1 of the picker dialog is the gallery choice, which starts ACTION_GET_CONTENT for
        // result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(photo))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.selectedPhoto).visibility)
        activity.findViewById<EditText>(R.id.itemValue).setText("1")
        activity.saveMedicineBtn.performClick()
        // imageUrl is a local file path, and its bytes must match the three registered, so the
        // photo was written to that file.
        assertTrue(File(logged.values().single().socialModel.imageUrl!!).readBytes().contentEquals(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun startedWithoutAMedicineTheScreenClosesRatherThanCrashing() {
        // Starting without a medicine extra must leave the screen finishing during setup instead
        // of throwing.
        MedicineInputActivity.start(RuntimeEnvironment.getApplication(), Intent.FLAG_ACTIVITY_NEW_TASK)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(Robolectric.buildActivity(MedicineInputActivity::class.java, started).setup().get().isFinishing)
    }
}
