package com.tellalio.android.argus.insights

import android.widget.ImageButton
import android.widget.RelativeLayout
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText

/**
 * A row that shows up to two tag icons and a "more" icon.
 */
interface MultiLineTagHolder {
    fun getTagIconTextFirstLine(): CenteredCustomFontViewWithText?
    fun getTagIconTextSecondLine(): CenteredCustomFontViewWithText?
    fun getTagIconTextMore(): CenteredCustomFontViewWithText?
    fun getImageButton(): ImageButton?
    fun getTagsView(): RelativeLayout?
}
