/*
 * Taps the overlay's Next button twice. The first tap changes its label to the got-it string,
 * shows the learn-more hint and hides the meal-plan view. The second tap dismisses the dialog, so
 * the same button acts according to the step the overlay is on.
 */
package com.tellalio.android.argus.mealplans.fragment

import android.app.Activity
import android.view.View
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OverlayDialogTest {

    @Test
    fun firstTapShowsTheLearnMoreHintAndTheSecondClosesTheOverlay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = OverlayDialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.show()

        dialog.findViewById<View>(R.id.nextBtnView).performClick()
        assertEquals(activity.getString(R.string.gotit), dialog.findViewById<XMLTypefaceTextView>(R.id.nextbtn).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.learnMorehint).visibility)
        // INVISIBLE rather than GONE, so the hidden view still takes up its space in the layout.
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.takeMealPlan).visibility)

        dialog.findViewById<View>(R.id.nextBtnView).performClick()
        assertFalse(dialog.isShowing)
    }
}
