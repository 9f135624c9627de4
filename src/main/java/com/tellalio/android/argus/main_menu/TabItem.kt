package com.tellalio.android.argus.main_menu

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.tellalio.android.argus.widget.NavigationItem

/** One tab of the main screen's bottom bar: puts its title, icon and colors on a [NavigationItem]. */
interface TabItem {
    fun bind(item: NavigationItem)
}

/** A tab whose icon is a glyph of the icon font, named as in [ArgusIconMap]. */
class FontIconTabItem(
    private val title: String,
    private val iconName: String,
    @ColorRes private val normalColor: Int,
    @ColorRes private val selectedColor: Int
) : TabItem {
    override fun bind(item: NavigationItem) {
        item.setText(title)
        item.setTextIcon(iconName)
        item.setColor(normalColor)
        item.setSelectedColor(selectedColor)
        item.setActive(false)
    }
}

/** A tab whose icon is a drawable, one for each state, tinted with the state's color. */
class DrawableIconTabItemTint(
    context: Context,
    private val title: String,
    @DrawableRes private val normalIcon: Int,
    @DrawableRes private val selectedIcon: Int,
    @ColorRes private val normalIconTint: Int,
    @ColorRes selectedIconTint: Int,
    @ColorRes private val normalTextColor: Int,
    @ColorRes private val selectedTextColor: Int
) : TabItem {
    override fun bind(item: NavigationItem) {
        item.setText(title)
        item.setIconDrawable(normalIcon)
        item.setSelectedIconDrawable(selectedIcon)
        item.setColor(normalTextColor)
        item.setIconTintColor(normalIconTint)
        item.setSelectedColor(selectedTextColor)
        item.setActive(false)
    }
}
