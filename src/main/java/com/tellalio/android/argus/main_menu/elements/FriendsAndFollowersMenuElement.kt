/*
 * Main-menu entry captioned "Friends & Followers" that uses the "friends" drawable, is always
 * enabled, draws white text and offers no deep link.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri

class FriendsAndFollowersMenuElement : MenuElement() {
    override fun deepLinkUri(): Uri? {
        return null
    }

    override val drawableName: String
        get() = "friends"

    override val isEnabled: Boolean
        get() = true

    override fun getCaption(context: Context): CharSequence {
        return "Friends & Followers"
    }

    override fun executeOnClick(activity: Activity) {

    }

    override fun textColor(): Int {
        return Color.WHITE
    }
}
