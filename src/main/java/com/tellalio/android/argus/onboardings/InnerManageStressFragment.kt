/*
 * One welcome page that shows the manage-stress image and text in the shared welcome layout.
 * newInstance passes the page position in the arguments, which onViewCreated does not read.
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

/** A page of the welcome pager, laid out as InnerCameraFragments. */
class InnerManageStressFragment : Fragment() {

    companion object {
        private const val ARGUMENT = "index"

        fun newInstance(position: Int): InnerManageStressFragment {
            val fragment = InnerManageStressFragment()
            // Arguments survive the fragment being recreated by the system, unlike constructor
            // parameters.
            fragment.arguments = Bundle().apply { putInt(ARGUMENT, position) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_welcome_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.innerImage).setImageResource(R.drawable.welcome_manage_stress)
        view.findViewById<XMLTypefaceTextView>(R.id.innerText).text = getString(R.string.welcome_manage_stress)
    }
}
