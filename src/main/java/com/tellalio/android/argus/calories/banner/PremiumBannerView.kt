package com.tellalio.android.argus.calories.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.AZB

/**
 * A premium offer over a screen: the text of the remote setting under the screen's key, shown to
 * users without premium only; a tap opens the premium purchase.
 */
class PremiumBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        visibility = View.GONE
        setOnClickListener { PremiumPurchaseActivity.start(context) }
    }

    fun onResume(key: String) {
        val offer = AZB.getAPPSettingsForKey(key)?.get(key) as? String
        val show = offer != null && !PremiumStatus.isPremium(UserProfile.getPremiumStatus())
        text = offer
        visibility = if (show) View.VISIBLE else View.GONE
    }
}
