/*
 * Shows one onboarding question as a page: newInstance stores an IHRQuestion in the arguments,
 * onViewCreated reads it back, fills the title and question text, and lists its options through
 * QuestionnaireAdapter. Tapping an option toggles it. A newly selected option is also written into
 * an IHRQuestionnaireViewModel scoped to the activity, and itemClickChanges fires. Each page's
 * observer compares the stored question id with its own, so only the matching page calls the host
 * activity. The host later calls getAnswer, which turns the adapter's selection into an
 * IHRQuestionAnswer or returns null.
 */
package com.tellalio.android.argus.onboardings

import android.annotation.SuppressLint
import android.app.Application
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestionOption
import com.tellalio.android.argus.api.model.IHRQuestion
import com.tellalio.android.argus.api.model.IHRQuestionAnswer
import com.tellalio.android.argus.databinding.FragmentIhrQuestionnaireBinding
import com.tellalio.android.argus.onboardings.adapter.QuestionnaireAdapter
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class IHRQuestionnaireFragment : BaseIHRQuestionnaireFragment() {

    /**
     * Set from the arguments in onViewCreated. After recreation, onActivityCreated runs later and
     * replaces it with the copy saved under SAVE_QUESTION.
     */
    private lateinit var ihrQuestion: IHRQuestion
    /**
     * Built in initRecyclerView. getAnswer reads it, so the view must have been created first.
     */
    private lateinit var adapter: QuestionnaireAdapter
    private lateinit var binding: FragmentIhrQuestionnaireBinding
    private lateinit var viewModel: IHRQuestionnaireViewModel

    companion object {
        private const val PLAN_DATA = "Plan_Data"
        private const val LOG_TAG = "IHRQuestionnaireFragment"
        /**
         * onViewCreated reads PLAN_DATA back with !!, so a fragment created without this factory
         * throws.
         */
        fun newInstance(ihrQuestion: IHRQuestion): IHRQuestionnaireFragment {
            return IHRQuestionnaireFragment().apply {
                val b = Bundle()
                b.putParcelable(PLAN_DATA, ihrQuestion)
                arguments = b
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_ihr_questionnaire, container,false)
        setUpViewModel(binding)
        return binding.root
    }

    private fun setUpViewModel(binding: FragmentIhrQuestionnaireBinding) {
        // Scoped to requireActivity(), so every page of the activity gets the same instance and
        // the same LiveData fields.
        viewModel = ViewModelProviders.of(requireActivity(), IHRQuestionnaireViewModel.Factory(requireActivity().application, false
        )).get(IHRQuestionnaireViewModel::class.java)

        binding.viewModel =  viewModel
        // Being tied to viewLifecycleOwner, the observer is removed when this page's view is
        // destroyed. LiveData also replays the last value to a newly started page, and the id
        // check filters that replay.
        viewModel.itemClickChanges.observe(viewLifecycleOwner, Observer {
            // Each click passes selectedPosition, which holds the question id, to the
            // host. The cast throws if the host activity is not
            // IHROnboardingsQuestionnaireActivity.
            val position = viewModel.selectedPosition.value
            // The view model is the activity's, shared by every page: only the clicked page reports.
            if (position == ihrQuestion.id.toInt())
                (activity as IHROnboardingsQuestionnaireActivity).firstQuestionRowClickEvent(ihrQuestion.id.toInt())
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        savedInstanceState?.run {
            ihrQuestion = savedInstanceState.getParcelable("SAVE_QUESTION")!!
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SAVE_QUESTION", ihrQuestion)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read on every view creation, even when a saved copy exists.
        ihrQuestion = requireArguments().getParcelable(PLAN_DATA)!!
        Log.d(LOG_TAG, "$ihrQuestion")
        setUpUIData()
    }

    /**
     * Returns null in two cases: when the fragment is detached, or when nothing is selected. In
     * the second case a toast is shown too.
     */
    override fun getAnswer(): IHRQuestionAnswer? {
        if (!isAdded) {
            return null
        }
        val selectedItems = adapter.getSelectedItems()
        var answer: IHRQuestionAnswer? = null
        if (!selectedItems.isNullOrEmpty()) {
            // Carries the question id and the selected options' ids. For example, options 3 and 5
            // selected gives the list [3, 5], with an empty string as the third field.
            answer = IHRQuestionAnswer(
                ihrQuestion.id,
                selectedItems.map { it.id },
                "",
                ihrQuestion
            )
        } else {
            Toast.makeText(requireActivity(), "Please select the option", Toast.LENGTH_LONG).show()
        }
        return answer
    }
    private fun setUpUIData() {
        initUIViews(ihrQuestion)
        initRecyclerView()
    }

    private fun initUIViews(ihrQuestion: IHRQuestion) {
        // A blank line splits the question into two views. Only the first two pieces are shown, so
        // "A\n\nB\n\nC" displays A and B.
        if (ihrQuestion.question.contains("\n\n")) {
            val questionText = ihrQuestion.question.split("\n\n")
            requireView().findViewById<XMLTypefaceTextView>(R.id.question).text = questionText[0]
            requireView().findViewById<XMLTypefaceTextView>(R.id.questionSecondPart).visibility = View.VISIBLE
            requireView().findViewById<XMLTypefaceTextView>(R.id.questionSecondPart).text = questionText[1]
            // The typeface is loaded from the asset path in the string resource on each call, and
            // only the second part receives it.
            val typeface =
                Typeface.createFromAsset(requireContext().assets, getString(R.string.font_path_roboto_regular))
            requireView().findViewById<XMLTypefaceTextView>(R.id.questionSecondPart).typeface = typeface
        } else
            requireView().findViewById<XMLTypefaceTextView>(R.id.question).text = ihrQuestion.question

        requireView().findViewById<XMLTypefaceTextView>(R.id.title).text = ihrQuestion.title
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        // Copies the list but not the options, so isSelected changes land on the same objects that
        // ihrQuestion holds.
        val itemsList: ArrayList<GlucoseQuestionOption> = ArrayList(ihrQuestion.options)
        adapter = QuestionnaireAdapter(ihrQuestion, itemsList, requireActivity(),
            object : QuestionnaireAdapter.OnClickListener {
                @SuppressLint("NotifyDataSetChanged")
                override fun setOnClickListener(glucoseQuestionOption: GlucoseQuestionOption, position: Int) {

                    if(!glucoseQuestionOption.isSelected) {
                        // These are set only when an option goes from unselected to selected.
                        // selectedPosition is set before itemClickChanges fires so the observer
                        // added on that emission gets the current question id right away.
                        viewModel.selectedPosition.value = ihrQuestion.id.toInt()
                        viewModel.selectedOptionId.value = glucoseQuestionOption.id
                        viewModel.itemClickChanges.value = Any()
                    }
                    // For the "single" type, the other options are cleared before the toggle. For
                    // any other type, each option toggles on its own, so several can stay
                    // selected.
                    if(ihrQuestion.type=="single") adapter.deselectAll()
                    glucoseQuestionOption.isSelected = !glucoseQuestionOption.isSelected
                    // deselectAll may change any row, so the whole list is redrawn rather than one
                    // item.
                    adapter.notifyDataSetChanged()
                }
            })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }


    /**
     * Looks up a row's text, container and check mark once per item view, so binding does not
     * repeat findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val innerText: XMLTypefaceTextView = itemView.findViewById(R.id.innerText)
        var mainView: RelativeLayout = itemView.findViewById(R.id.mainView)
        var checkMark: CenteredCustomFontView = itemView.findViewById(R.id.checkMark)
    }
}
