/*
 * Provides a SurfaceView whose buffer size and width-to-height ratio can be fixed from code.
 * onMeasure passes the specs to SurfaceView unchanged, so the stored ratio does not alter the
 * measured size.
 */
package com.tellalio.android.heartrate2020.views

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

class AutoFitSurfaceView : SurfaceView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    companion object {
        private val TAG = AutoFitSurfaceView::class.simpleName
    }

    /**
     * Width divided by height; stays 0 until setAspectRatio succeeds.
     */
    private var aspectRatio = 0f

    /**
     * Example: 1920 by 1080 stores about 1.78, fixes the buffer at 1920x1080 and requests layout.
     * A zero or negative side throws.
     */
    fun setAspectRatio(width: Int, height: Int) = when {
        width > 0 && height > 0 -> {
            aspectRatio = width.toFloat() / height.toFloat()
            holder.setFixedSize(width, height)
            requestLayout()
        }
        else -> throw IllegalArgumentException("Size cannot be negative")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
