/*
 * Section that draws a stored pulse waveform. createArgs packs the samples and a colour resource,
 * and onCreateView builds a RealtimePulseView from them.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tellalio.android.heartrate2020.views.RealtimePulseView

/** Shows a measurement's pulse waveform (PPG) on the given background colour. */
class PpgFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RealtimePulseView(requireContext(), null).apply {
            // Without arguments the view is returned blank, with its default background.
            arguments?.let {
                // BACKGROUND holds a colour resource id, which is resolved to a colour here. When
                // arguments exist, WAVEFORM must be present too, as createArgs ensures.
                setBackgroundColor(ContextCompat.getColor(requireContext(), it.getInt(BACKGROUND)))
                updateChart(it.getDoubleArray(WAVEFORM)!!)
            }
        }

    companion object {
        private const val WAVEFORM = "waveform"
        private const val BACKGROUND = "background"

        fun createArgs(waveform: DoubleArray, @ColorRes background: Int) =
            Bundle().apply {
                putDoubleArray(WAVEFORM, waveform)
                putInt(BACKGROUND, background)
            }
    }
}
