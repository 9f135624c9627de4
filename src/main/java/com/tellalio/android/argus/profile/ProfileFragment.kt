/*
 * Builds the profile screen. onCreateView inflates the data-binding layout. onViewCreated then
 * wires the view model and click handlers, and starts an asynchronous profile fetch whose result
 * arrives in onRetrieved. Lesson data from the view model can reveal the lesson entry. Navigation
 * events from the view model open the medication list or goals screens. The binding must exist
 * before setupViewModel runs, which the normal view lifecycle guarantees.
 */
package com.tellalio.android.argus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.databinding.FragmentProfileBinding
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.diabetesCalendar.model.LesssonsBookDataItem
import com.tellalio.android.argus.lesson_book.LessonBookActivity
import com.tellalio.android.argus.profile.HealthRecord.HealthRecordActivity
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.v3logger.form.meds.goal.MedicineGoalListActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView

import de.hdodenhof.circleimageview.CircleImageView

class ProfileFragment : DisposableFragment(), UserProfileRetriever.UserRetrieveListener {
    companion object {

        fun newInstance(): Fragment {
            val args = Bundle()
            val profile = ProfileFragment()
            profile.arguments = args
            return profile
        }
    }

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentProfileBinding

    /**
     * Scoped to this fragment, so the view model survives configuration changes along with it.
     */
    private val viewModel: DiabetesCalendarViewModel by viewModels()

    /**
     * The profile block is shown only when both a first name and a picture URI sized to the image
     * view's width exist; otherwise it is hidden. A null profile leaves visibility as it was.
     */
    override fun onRetrieved(userProfile: UserProfile?) {
        if (userProfile != null) {
            if (userProfile.getFirstName() != null && userProfile.getPictureUri(
                    requireView().findViewById<CircleImageView>(R.id.profile_image).getWidth()
                ) != null
            ) {
                requireView().findViewById<LinearLayout>(R.id.profileView).setVisibility(View.VISIBLE)

                // Prefers the full name and falls back to the first name when it is null.
                if (userProfile.getName() == null) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.userprofile_name).text =
                        userProfile.getFirstName()
                } else {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.userprofile_name).text =
                        userProfile.getName()
                }

                PicassoImageLoader.getInstance().load(
                    userProfile.getPictureUri(
                        requireView().findViewById<CircleImageView>(R.id.profile_image).getWidth()
                    )
                ).into(requireView().findViewById<CircleImageView>(R.id.profile_image))
            } else {
                requireView().findViewById<LinearLayout>(R.id.profileView).setVisibility(View.GONE)
            }
        }
    }

    /**
     * Registers this fragment as the listener before the fetch starts, and ties the fetch to the
     * fragment's detach so a late result is dropped.
     */
    private fun retrieveProfile() {
        val retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        val disposable = retriever.retrieveCurrentProfile()
        disposeOnDetach(disposable)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate<FragmentProfileBinding>(
            inflater,
            R.layout.fragment_profile,
            container,
            false
        )
        return binding!!.getRoot()
    }

    /**
     * The view model is bound to the layout and initialised before any observers or subscriptions
     * are set up.
     */
    private fun setupViewModel(binding: FragmentProfileBinding, viewModel: DiabetesCalendarViewModel) {
        binding!!.setViewModel(viewModel)
        viewModel.init()

        requireView().findViewById<RelativeLayout>(R.id.goalLayout).setOnClickListener {
            ProfileGoalsActivity.start(
                requireActivity(),
                3
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.medicationLayout).setOnClickListener {
            viewModel.onMyMedicationClick()
        }

        // The reminder entry is always made visible here, whatever the layout declares.
        requireView().findViewById<RelativeLayout>(R.id.reminderLayout).setVisibility(View.VISIBLE)


        requireView().findViewById<RelativeLayout>(R.id.reminderLayout).setOnClickListener {
            ReminderSettingsActivity.start(requireActivity())
        }

        //hide health record for gb
        hideLayoutForGB()

        requireView().findViewById<RelativeLayout>(R.id.healthRecordLayout)
            .setOnClickListener { v: View? ->
                HealthRecordActivity.start(
                    requireActivity()
                )
            }

        // The lesson section is shown only once any lesson is completed
        var isAnyLesson = false
        // isAnyLesson lives outside the observer, so once it becomes true it stays true for later
        // emissions. The break leaves only the inner loop. For sections [[not done], [done]], the
        // flag becomes true. The layout is never hidden again here.
        viewModel.lessonsBookData.observe(
            viewLifecycleOwner
        ) { lessonBookSections ->
            for (section: LesssonsBookDataItem in lessonBookSections) {
                for (lesson: CurriculumLessonModel in section.listLessonModel) {
                    if (lesson.isCompleted) {
                        isAnyLesson = true
                        break
                    }
                }
            }

            if (isAnyLesson) {
                requireView().findViewById<RelativeLayout>(R.id.lessonLayout)
                    .setVisibility(View.VISIBLE)
            }
        }
        
        // Navigation events from the view model; each subscription logs errors and is disposed
        // with the view.
        viewModel.getStartMedicineGoalListActivity().subscribe(
            { MedicineGoalListActivity.start(requireContext()) },
            logOnError).disposeOnDestroyView()

        // Forwards the page number emitted by the view model to the goals activity.
        viewModel.getStartProfileGoalsActivityWithPage().subscribe(
            { ProfileGoalsActivity.start(requireContext(), it) },
            logOnError).disposeOnDestroyView()

        viewModel.getStartProfileGoalsActivity().subscribe(
            { ProfileGoalsActivity.start(requireActivity()) },
            logOnError).disposeOnDestroyView()

        // activity!! throws if the click arrives after the fragment has detached.
        requireView().findViewById<RelativeLayout>(R.id.lessonLayout)
            .setOnClickListener { v: View? ->
                LessonBookActivity.start(
                    activity!!
                )
            }
    }

    /**
     * The view exists at this point, so the requireView calls in setupViewModel and onRetrieved
     * succeed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel(binding, viewModel)
        retrieveProfile()
    }

    /**
     * Relabels the tools heading with the heart health text and hides the health record entry,
     * after its click listener has already been attached.
     */
    private fun hideLayoutForGB() {
        //Change diabetesTools to heart health
        binding.getRoot().findViewById<XMLTypefaceTextView>(R.id.diabetesTools)
            .setText(getString(R.string.heart_health_tools))

        //Hide health record
        requireView().findViewById<RelativeLayout>(R.id.healthRecordLayout).visibility =
            View.GONE
    }
}
