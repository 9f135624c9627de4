package com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu

import androidx.annotation.DrawableRes

/** One entry of a bottom-sheet menu: its title, icon and the id the screen reacts to. */
data class MenuOptionListItem(val title: String, @DrawableRes val icon: Int, val id: Int)
