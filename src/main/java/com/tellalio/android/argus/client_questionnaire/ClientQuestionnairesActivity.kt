/*
 * Runs a questionnaire as a ViewPager whose pages change only through the view model, which
 * supplies the questionnaire and emits page indexes, back and finish events and messages. Each
 * time the pager jumps to a new index, the page being left is pushed on a stack, and Back pops
 * that stack, so Back retraces the jumps that were made. The stack is written to the saved state
 * and read back on recreation. A row of progress bars is redrawn on every page selection, and the
 * navigation buttons hide while the keyboard is open.
 */
package com.tellalio.android.argus.client_questionnaire

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.tellalio.android.argus.R
import com.tellalio.android.argus.client_questionnaire.adapter.CustomFragmentPagerAdapter
import com.tellalio.android.argus.databinding.ActivityClientquestionnairesBinding
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.instantheartrate.utils.Utils
import kotlinx.android.synthetic.main.activity_clientquestionnaires.*
import java.util.Stack

class ClientQuestionnairesActivity : DisposableActivity() {

    /**
     * Pushed on each handled pagerIndex value and popped on Back; saved as an ArrayList in
     * onSaveInstanceState.
     */
    private val lastPageIndexStack: Stack<Int> = Stack<Int>()
    /**
     * LiveData hands its latest value to a new observer, so after recreation the old index would
     * arrive again and push a duplicate entry; this flag swallows that first delivery once.
     */
    private var ignoreRedeliveredIndex = false
    private lateinit var binding: ActivityClientquestionnairesBinding
    lateinit var viewModel: ClientQuestionnaireViewModel
    private var startCoachChat = false
    private lateinit var dialogUtils:DialogUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setUpViewModel, because the factory is built with startCoachChat.
        initParameters()
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_clientquestionnaires)
        setUpViewModel()
        // The stack is restored here; ViewPager restores its own page, so a re-delivered index is skipped.
        savedInstanceState?.getIntegerArrayList(PAGE_STACK_KEY)?.let { lastPageIndexStack.addAll(it) }
        // Setting this after the observers are registered still works, because LiveData delivers
        // values only once the activity is at least started, which is after onCreate returns.
        ignoreRedeliveredIndex = savedInstanceState != null && viewModel.pagerIndex.value != null
        dialogUtils = DialogUtils(this)
        val questionnaire = viewModel.fetchGlucoseQuestionnaire()
        viewpager.adapter = CustomFragmentPagerAdapter(supportFragmentManager, questionnaire)
        // While a fake drag is active, ViewPager consumes real touch events, so users cannot swipe
        // and pages change only when currentItem is set in code.
        viewpager.beginFakeDrag()
        doDots(questionnaire.data.size, 0)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                doDots(questionnaire.data.size, position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        addGlobalLayout()
        setUpNextButtonClickListener()
    }

    private fun initParameters() {
        // Throws if no extras are present; start always puts START_COACH_CHAT_KEY.
        val extras = intent.extras!!
        startCoachChat = extras.getBoolean(START_COACH_CHAT_KEY)
    }

    private fun setUpViewModel() {
        val factory = ClientQuestionnaireViewModel.Factory(application,startCoachChat)
        viewModel = ViewModelProviders.of(this, factory).get(ClientQuestionnaireViewModel::class.java)
        binding.viewModel = viewModel

        viewModel.goBackNavigation.observe(this, Observer { event ->
            if(viewpager.currentItem == 0){
                finish()
            }else {
                // Reads the top entry, then moves there, then pops. This move does not go through
                // the pagerIndex observer, so nothing new is pushed.
                val o = lastPageIndexStack.lastElement()
                viewpager.currentItem = o
                lastPageIndexStack.pop()
            }

        })
        viewModel.finishNavigation.observe(this, Observer { event ->
            this.finish()
        })

        viewModel.error.observe(this, Observer { error ->
            showToast(error)
        })

        viewModel.info.observe(this, Observer { info ->
            showToast(info)
        })

        // A value equal to the current page still pushes an entry, so Back would then appear to
        // stay on that page.
        viewModel.pagerIndex.observe(this, Observer {  index ->
            if (ignoreRedeliveredIndex) {
                ignoreRedeliveredIndex = false
                return@Observer
            }
            // The page left is pushed, so Back can return to the page the user actually came
            // from, even when the next page is not adjacent.
            lastPageIndexStack.push(viewpager.currentItem)
            viewpager.currentItem = index
        })

        viewModel.fillTheValueMessage.observe(this, Observer {
            if (it){
                // Uses the adapter's instantiateItem to get the fragment shown on the current
                // page; the toast appears only when that page is a QuestionnairePicker.
                val o = viewpager.adapter!!.instantiateItem(viewpager, viewpager.currentItem)
                if (o is QuestionnairePicker){
                    showToast(getString(R.string.please_fill_the_value))
                }
            }
        })

        viewModel.showChatActivityStartingDialog.observe(this, Observer {
                dialogUtils.showAlertDialog(getString(R.string.thanks_for_questionnaire_completion),this){
                    // Finishes only after the user dismisses the completion dialog.
                    finish()
                }
        })

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stack extends Vector, not ArrayList, so it is copied into the ArrayList that
        // putIntegerArrayList requires; order is kept, with the top of the stack last.
        outState.putIntegerArrayList(PAGE_STACK_KEY, ArrayList(lastPageIndexStack))
    }

    private fun showToast(text:String){
        Toast.makeText(this,text,Toast.LENGTH_LONG).show()
    }

    private fun addGlobalLayout() {
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            // hide the buttons while the keyboard takes up more than a third of the screen
            val heightDiff: Int = rootView.rootView.height - (r.bottom - r.top)
            if (heightDiff > rootView.rootView.height / 3) {
                nextButton.visibility = View.GONE
                backButton.visibility = View.GONE
            } else {
                nextButton.visibility = View.VISIBLE
                backButton.visibility = View.VISIBLE
            }
        }
    }

    private fun setUpNextButtonClickListener() {
        nextButton.setOnClickListener {
            val o = viewpager.adapter!!.instantiateItem(viewpager, viewpager.currentItem)
            if (o is BaseQuestionnaireFragment){
                // Only fragments extending BaseQuestionnaireFragment are passed on; a click on any
                // other page does nothing.
                viewModel.updateAnswers(o)
            }
        }
    }

    private fun doDots(
        questionSize: Int,
        pageSelected: Int
    ) {
        llDots.requestLayout()
        llDots.removeAllViews()
        val dm = resources.displayMetrics
        val width = dm.widthPixels
        // Integer split of the screen width, e.g. 1080 px over 6 questions gives 180 px per bar;
        // questionSize must be positive or this division throws.
        val diameter = width / questionSize
        for (i in 0 until questionSize) {
            val v = View(this)
            val param = Utils.getParams(this, 0f, 0f, 0f, 0f)
            // Marks every page up to the selected one, e.g. pageSelected 2 colours the first three
            // bars.
            if (i <= pageSelected) {
                v.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.dark_blue
                    )
                )
            } else {
                v.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_color))
            }
            v.layoutParams = param
            // The height and width here replace the sizes set by Utils.getParams.
            v.layoutParams.height = resources.getDimensionPixelSize(R.dimen.param_height)
            v.layoutParams.width = diameter
            llDots.addView(v)
            llDots.requestLayout()
            llDots.invalidate()
        }
    }

    companion object {

        private const val START_COACH_CHAT_KEY = "START_COACH_CHAT_KEY"
        private const val PAGE_STACK_KEY = "PAGE_STACK_KEY"

        /**
         * Starts from the application context, so FLAG_ACTIVITY_NEW_TASK is required; the default
         * false is read back by initParameters.
         */
        fun start(startCoachChat: Boolean = false) {
            val context: Context = AppContextProvider.getContext()
            val intent = Intent(context, ClientQuestionnairesActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(START_COACH_CHAT_KEY, startCoachChat)
            context.startActivity(intent)
        }
    }
}
