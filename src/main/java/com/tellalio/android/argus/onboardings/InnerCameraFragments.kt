/*
 * Shows the first welcome onboarding page: it inflates fragment_welcome_onboarding and puts the
 * finger_position image and the measure_heart_rate text into it.
 */
package com.tellalio.android.argus.onboardings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.XMLTypefaceTextView

class InnerCameraFragments : Fragment() {

    companion object {
        private const val ARGUMENT = "index"
        /**
         * Puts the position in the arguments bundle under "index", which the framework keeps when
         * it re-creates the fragment.
         */
        fun newInstance(position: Int): InnerCameraFragments {
            val fragments = InnerCameraFragments()
            val bundle = Bundle()
            bundle.putInt(ARGUMENT, position)
            fragments.arguments = bundle
            return fragments
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_welcome_onboarding, null);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView() is the view returned from onCreateView, so innerImage and innerText must
        // exist in that layout. Otherwise findViewById returns null and the chained call fails.
        requireView().findViewById<ImageView>(R.id.innerImage)
            .setImageResource(R.drawable.finger_position)
        requireView().findViewById<XMLTypefaceTextView>(R.id.innerText)
            .text = getString(R.string.measure_heart_rate)
    }

}
