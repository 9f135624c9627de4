/*
 * Reads the premium status once, when the screen is created, and shows the active or inactive text
 * from it. Only a non-premium user sees the button, which opens the purchase screen and closes
 * this one; the close icon just closes it.
 */
package com.tellalio.android.argus.post_premium_purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.premium.PremiumPurchaseActivity

/** After a purchase or a redeemed code: says whether Premium is active, else offers the purchase screen. */
class PostPremiumActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_premium)
        // Read only here, so a status change while the screen is open does not update the text or
        // the button.
        val premium = PremiumStatus.isPremium(UserProfile.getPremiumStatus())
        findViewById<TextView>(R.id.postPremiumText)
            .setText(if (premium) R.string.premium_active else R.string.premium_inactive)
        val button = findViewById<View>(R.id.postPremiumButton)
        button.visibility = if (premium) View.GONE else View.VISIBLE
        button.setOnClickListener {
            PremiumPurchaseActivity.start(this)
            // Finishing here keeps this screen out of the back stack behind the purchase screen.
            finish()
        }
        findViewById<View>(R.id.closeIcon).setOnClickListener { finish() }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, PostPremiumActivity::class.java))
        }
    }
}
