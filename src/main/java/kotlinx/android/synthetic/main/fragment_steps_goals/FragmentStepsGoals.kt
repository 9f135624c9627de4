// The view accessors that Kotlin Android Extensions made for the ids of fragment_steps_goals.
package kotlinx.android.synthetic.main.fragment_steps_goals

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R

/**
 * These go through requireView(), which throws IllegalStateException when the fragment has no view
 * yet or any more, so they work only between onCreateView and onDestroyView.
 */
val Fragment.seekBar: SeekBar get() = requireView().findViewById(R.id.seekBar)
val Fragment.stepsValue: TextView get() = requireView().findViewById(R.id.stepsValue)
/**
 * The Google Fit button and both texts are typed as plain View, which is enough for visibility and
 * clicks.
 */
val Fragment.googleFitIntegrationButton: View get() = requireView().findViewById(R.id.googleFitIntegrationButton)
val Fragment.googleFitIntegrationText: View get() = requireView().findViewById(R.id.googleFitIntegrationText)
val Fragment.googleFitAlreadyIntegratedText: View get() = requireView().findViewById(R.id.googleFitAlreadyIntegratedText)
