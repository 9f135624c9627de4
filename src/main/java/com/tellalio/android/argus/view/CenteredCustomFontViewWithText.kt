package com.tellalio.android.argus.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A centred icon text with a caption, as the tag icons of a check-in row.
 */
class CenteredCustomFontViewWithText(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
