/*
 * Drives the add and edit medicine forms and the older add form under Robolectric, then reads what
 * the server stored for the test user under profile.glucoseItems. setUp creates a user on a
 * StubServer and sets the default session to that user's id and token, so every save is made as
 * that user. Each save is awaited with waitFor, which sleeps and idles the main looper between
 * checks. The last test swaps in a bad token to check the error path.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.utils.ApplicationContextProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.AccountRoutes
import stubserver.StubServer

/** The medicine forms against the server stand-in: adding, editing, and a refused save. */
@RunWith(RobolectricTestRunner::class)
class AddOrEditMedicineActivityTest {
    private lateinit var server: StubServer
    private lateinit var userId: String

    @Before
    fun setUp() {
        server = StubServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        ApplicationContextProvider.setApplicationContext(app)
        SecretSettingsPreferences.getInstance(app).serverUri = Uri.parse(server.url())
        // createUser returns the new user's id at index 0 and token at index 1, the pair Session
        // takes.
        val user = AccountRoutes.createUser(server, "meds@example.com")
        userId = user[0]
        SessionController.setDefaultSession(Session(user[0], user[1]))
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns this user's stored items keyed by item id, or an empty map when the user has none.
     */
    private fun items() = server.store<Map<String, Map<String, Any?>>>("profile.glucoseItems")[userId] ?: emptyMap()

    /**
     * Checks up to 250 times, 20 ms apart, about 5 seconds in all. If the condition never holds it
     * just returns, and the assertions after it fail instead.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 250) {
            if (condition()) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * A null medicine opens the form for adding; a Medicine opens it for editing that item.
     */
    private fun open(medicine: Medicine? = null): AddOrEditMedicineActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddOrEditMedicineActivity::class.java)
            .putExtra(AddOrEditMedicineActivity.MEDICINE_KEY, medicine)
        return Robolectric.buildActivity(AddOrEditMedicineActivity::class.java, intent).setup().get()
    }

    @Test
    fun aNewFixedDosageMedicineIsSavedOnTheServer() {
        val activity = open()
        activity.findViewById<EditText>(R.id.medicineName).setText("Metformin")
        activity.findViewById<SwitchCompat>(R.id.fixedDosageSwitch).isChecked = true
        activity.findViewById<EditText>(R.id.dosageAmountEditText).setText("500")
        // Frequency position 1 is stored as twice_a_day, as asserted below.
        activity.findViewById<Spinner>(R.id.frequencyValue).setSelection(1)
        activity.findViewById<android.view.View>(R.id.saveMedicine).performClick()
        waitFor { activity.isFinishing }

        val item = items().values.single()
        assertEquals("Metformin", item["name"])
        assertEquals("Fixed", item["dosage_type"])
        assertEquals(500.0, item["dosage"])
        assertEquals("twice_a_day", item["frequency"])
        // Units is never set in this form, so Units is the value saved when nothing is chosen.
        assertEquals("Units", item["units"])
    }

    @Test
    fun editingAFixedDosageMedicineKeepsItsDosageTypeAndFrequency() {
        val medicine = Medicine().apply {
            id = "m1"; name = "Aspirin"; units = "Pills"; type = "medicine"
            setDosageType("Fixed"); dosage = 2.0; frequency = "once_a_week"
        }
        // The server must already hold m1 for this user, so the save updates an existing item.
        server.store<MutableMap<String, Any>>("profile.glucoseItems")[userId] = mutableMapOf("m1" to mapOf("id" to "m1"))
        val activity = open(medicine)
        // When the form is filled from the medicine, once_a_week maps to spinner position 3.
        assertEquals(3, activity.findViewById<Spinner>(R.id.frequencyValue).selectedItemPosition)
        activity.findViewById<EditText>(R.id.medicineName).setText("Aspirin 100")
        activity.findViewById<android.view.View>(R.id.saveMedicine).performClick()
        waitFor { activity.isFinishing }

        val item = items()["m1"]!!
        assertEquals("Aspirin 100", item["name"])
        assertEquals("Fixed", item["dosage_type"])
        assertEquals(2.0, item["dosage"])
        assertEquals("once_a_week", item["frequency"])
        assertEquals("Pills", item["units"])
    }

    @Test
    fun theOlderAddMedicineFormPostsTheMedicine() {
        val activity = Robolectric.buildActivity(MedicineAddActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.medicineName).setText("Insulin A")
        activity.findViewById<SwitchCompat>(R.id.insulineSwitch).isChecked = true
        activity.findViewById<android.view.View>(R.id.saveMedicine).performClick()
        waitFor { activity.isFinishing }

        val item = items().values.single()
        assertEquals("Insulin A", item["name"])
        // Turning the insulin switch on saves insulin_type Bolus, while type stays medicine.
        assertEquals("Bolus", item["insulin_type"])
        assertEquals("medicine", item["type"])
    }

    @Test
    fun aRefusedSaveKeepsTheFormOpenWithAnError() {
        // A token the server rejects makes the save fail. The test waits for the toast rather than
        // for finishing, then checks that nothing was stored.
        SessionController.setDefaultSession(Session(userId, "not-a-token"))
        val activity = open()
        activity.findViewById<EditText>(R.id.medicineName).setText("Metformin")
        activity.findViewById<android.view.View>(R.id.saveMedicine).performClick()
        waitFor { ShadowToast.getLatestToast() != null }

        assertEquals(activity.getString(R.string.error_with_adding_medicine), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals(emptyMap<String, Any>(), items())
    }
}
