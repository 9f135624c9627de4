/*
 * Runs a questionnaire as a pager of fragments that the user cannot swipe. Page changes come only
 * from the view model's LiveData. The activity loads the questionnaire from
 * IHRQuestionnaireViewModel and builds the pager adapter from it. Tapping Next, or answering the
 * first question, hands the current page's fragment to the view model. A stack of visited page
 * indexes drives back navigation, and the view model's signals decide when to open authentication
 * and close.
 */
package com.tellalio.android.argus.onboardings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.IHROnboardingsQuestionnaireModel
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.databinding.ActivityOnboardingQuestionnaireBinding
import com.tellalio.android.argus.mealplans.CustomViewPager
import com.tellalio.android.argus.onboardings.adapter.CustomFragmentIHRPagerAdapter
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.instantheartrate.IhrSharedPreferencesHelper
import kotlinx.android.synthetic.main.activity_onboarding_questionnaire.*
import java.util.Stack

class IHROnboardingsQuestionnaireActivity : BaseFragmentActivity() {

    private lateinit var binding: ActivityOnboardingQuestionnaireBinding
    private lateinit var viewModel: IHRQuestionnaireViewModel

    /**
     * Each forward step pushes the index it leaves, so back navigation returns to the page
     * actually visited rather than to the current index minus one.
     */
    private val lastPageIndexStack = Stack<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_onboarding_questionnaire)

        setUpViewModel()

        // This must run after setUpViewModel because viewModel is lateinit, and the !! throws if
        // the view model yields no questionnaire.
        data = viewModel.fetchIHRQuestionnaire()!!
        viewpager.adapter = CustomFragmentIHRPagerAdapter(supportFragmentManager, data)

        viewpager.swipeable = false
        // Returning true consumes every touch, so the pager moves only when currentItem is set
        // from pagerIndex or the back stack.
        viewpager.setOnTouchListener { _, _ -> true }
        viewpager.beginFakeDrag()

        // Next starts hidden. onResume makes it INVISIBLE on page 0, and it becomes VISIBLE only
        // after the first-question delay.
        nextButton?.visibility = View.GONE
        setUpNextButtonClickListener()
    }

    lateinit var data: IHROnboardingsQuestionnaireModel

    override fun onResume() {
        super.onResume()
        if (viewpager.currentItem == 0) {
            nextButton?.visibility = View.INVISIBLE
        }
    }

    private fun setUpNextButtonClickListener() {
        nextButton.setOnClickListener {
            val fragment = viewpager.adapter!!.instantiateItem(viewpager, viewpager.currentItem)
            // The index is pushed before updateAnswers so that any page change it triggers can be
            // undone by back navigation.
            lastPageIndexStack.push(viewpager.currentItem)
            if (fragment is BaseIHRQuestionnaireFragment) {
                viewModel.updateAnswers(fragment)
            }
        }
    }

    // For the first question, store the selected option and advance to the next page after a short delay
    fun firstQuestionRowClickEvent(questionId : Int) {
        if (data.questions[0].id.toInt() == questionId) {
            // Each value delivered while this activity is active is saved to shared preferences,
            // and a null value throws at the !!.
            viewModel.selectedOptionId.observe(this, Observer<Int?> { it ->
                IhrSharedPreferencesHelper.setSelectedQuestionnaireOption(it!!, this)
            })
            // After 1500 ms this repeats the Next-button steps for the current page and then
            // reveals Next for later pages.
            Handler().postDelayed({
                val fragment = viewpager.adapter!!.instantiateItem(viewpager, viewpager.currentItem)
                lastPageIndexStack.push(viewpager.currentItem)
                if (fragment is BaseIHRQuestionnaireFragment) {
                    viewModel.updateAnswers(fragment)
                }
                nextButton?.visibility = View.VISIBLE
            }, 1500)
        }
    }


    private fun setUpViewModel() {
        viewModel =
            ViewModelProviders.of(
                this,
                IHRQuestionnaireViewModel.Factory(
                    application,
                    false
                )
            ).get(
                IHRQuestionnaireViewModel::class.java
            )
        binding.viewModel = viewModel
        viewModel.fetchIHRQuestionnaire()

        viewModel.pagerIndex.observe(this, Observer {
            viewpager.currentItem = it
        })

        // Opens authentication without clearing the task and closes the questionnaire.
        viewModel.showNextScreen.observe(this, Observer<Any> {
            AuthenticationActivity.startNoClear(this)
            finish()
        })

        // On page 0, back closes the activity; otherwise it pops the last pushed index. For
        // example, visiting pages 0, 1 and 3 leaves the stack as [0, 1], so back goes to page 1
        // and then to page 0.
        viewModel.goBackNavigation.observe(this, Observer<Any> {
            if (viewpager.currentItem == 0) {
                finish()
            } else {
                if (lastPageIndexStack.isNotEmpty()) {
                    viewpager.currentItem = lastPageIndexStack.lastElement()
                    lastPageIndexStack.pop()
                }
            }
        })
    }

    /**
     * The default back behaviour is replaced, and goBackNavigation decides whether to change page
     * or finish.
     */
    override fun onBackPressed() {
        viewModel.onBackArrowClick()
    }

    companion object {
        @JvmStatic
        fun start(context: Activity) {
            context.startActivity(Intent(context, IHROnboardingsQuestionnaireActivity::class.java))
        }
    }

}
