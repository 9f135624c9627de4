package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import com.tellalio.android.argus.utils.AppContextProvider

/**
 * One row of the More tab's menu: caption, icon name and colour, and what a tap does. A row with a
 * deep link opens that link; otherwise [executeOnClick] runs.
 */
abstract class MenuElement {
    abstract fun deepLinkUri(): Uri?

    abstract val drawableName: String

    abstract val isEnabled: Boolean

    abstract fun getCaption(context: Context): CharSequence

    abstract fun executeOnClick(activity: Activity)

    open fun textColor(): Int = Color.WHITE

    fun getString(resId: Int): String = AppContextProvider.getContext().getString(resId)
}
