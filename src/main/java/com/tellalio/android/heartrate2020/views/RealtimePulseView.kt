/*
 * Keeps the last array given to updateChart and draws it as a red line across the view's width,
 * with the minimum at the bottom and the maximum at the top.
 */
package com.tellalio.android.heartrate2020.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** Draws the latest pulse signal as a line scaled to the view's height. */
class RealtimePulseView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var signal = DoubleArray(0)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }

    fun updateChart(values: DoubleArray) {
        signal = values
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The x step divides by size - 1, and a line needs at least two points.
        if (signal.size < 2) return
        val min = signal.minOrNull()!!
        // A flat signal has range 0, so 1.0 keeps the division finite and draws the line along the
        // bottom.
        val range = (signal.maxOrNull()!! - min).takeIf { it > 0 } ?: 1.0
        val path = Path()
        signal.forEachIndexed { i, v ->
            val x = i * width / (signal.size - 1f)
            val y = (height * (1 - (v - min) / range)).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, paint)
    }
}
