/*
 * Binds two premium feature cards to PremiumFeatureAdapater in a RecyclerView that is laid out by
 * hand. It checks the title, the button label, one view per description line, the description and
 * banner texts, and the position the listener gets. The first card has a plan button with a
 * background color. The second has a banner whose color value does not parse as a color, and it
 * still has to bind.
 */
package com.tellalio.android.argus.workoutplan.nonpremium

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.picasso.PicassoHttps
import com.tellalio.android.argus.workoutplan.model.PremiumFeatureItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PremiumFeatureAdapaterTest {

    @Test
    fun cardsShowTheirTextsAndTheButtonReportsItsCard() {
        val app = RuntimeEnvironment.getApplication()
        // Cards may load images through Picasso, so it is set up before binding.
        PicassoHttps.init(app)
        val features = listOf(
            PremiumFeatureItem(title = "Lose weight", details = listOf("12 weeks"), description = listOf("Plans", "Videos"),
                planButton = PremiumFeatureItem.PlanButton(background = "2DC17D")),
            PremiumFeatureItem(title = "Get active", description = listOf("One line"),
                banner = PremiumFeatureItem.Banner("Popular", "not a color", null)))
        // Collects the position passed with each click the adapter reports.
        val clicked = mutableListOf<Int>()
        val list = RecyclerView(app).apply {
            layoutManager = LinearLayoutManager(app)
            adapter = PremiumFeatureAdapater(app, features, object : PremiumFeatureAdapater.OnClickListener {
                override fun setOnClickListener(item: PremiumFeatureItem, position: Int) { clicked += position }
            })
            measure(0, 0)
            // The list needs a size before it creates and binds both cards.
            layout(0, 0, 1000, 5000)
        }
        val first = list.getChildAt(0)
        val second = list.getChildAt(1)

        assertEquals("Lose weight", first.findViewById<TextView>(R.id.textTitle).text.toString())
        assertEquals("GET MY PLAN NOW", first.findViewById<Button>(R.id.btnPlanNow).text.toString())
        // The two description lines become two children of layoutFeatures.
        assertEquals(2, first.findViewById<LinearLayout>(R.id.layoutFeatures).childCount)
        assertEquals("One line", second.findViewById<TextView>(R.id.textDescription).text.toString())
        assertEquals("Popular", second.findViewById<TextView>(R.id.textBanner).text.toString())
        second.findViewById<Button>(R.id.btnPlanNow).performClick()
        // One click on the second card's button gives exactly position 1.
        assertEquals(listOf(1), clicked)
    }
}
