/*
 * Shows a week-strip calendar above a list of diabetes plan items for the selected day, and turns
 * item taps and view-model events into screen launches. On view creation the calendar is set from
 * the view model's selected date, the adapter is built, and LiveData observers and Rx
 * subscriptions bind list data, loading state, decorator refreshes and navigation requests to the
 * view's lifecycle. Date taps write the view model's selected date and then refresh it; month
 * swipes after the first briefly show the month name and refresh the days cache. Local broadcasts
 * trigger a refresh after check-ins and forward fitness-sync toggles to the view model.
 */
package com.tellalio.android.argus.diabetesCalendar

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.tellalio.android.argus.FullScreenWebViewActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity
import com.tellalio.android.argus.calories.activity.AddFoodActivity
import com.tellalio.android.argus.databinding.FragmentDiabetesCalendarBinding
import com.tellalio.android.argus.diabetesCalendar.adapter.DiabetesCalendarAdapter
import com.tellalio.android.argus.diabetesCalendar.adapter.DiabetesCalendarBaseItem
import com.tellalio.android.argus.diabetesCalendar.model.BaseDiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemSubType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.profile.ProfileActivity
import com.tellalio.android.argus.profile.ProfileGoalsActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.LoggingActivity
import com.tellalio.android.argus.v3logger.form.meds.goal.MedicineGoalListActivity
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

import eu.davidea.flexibleadapter.FlexibleAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_diabetes_calendar.view.*

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.TextStyle

/**
 * Open so that subclasses can supply their own view model through provideViewModel.
 */
open class DiabetesCalendarFragment : DisposableFragment() {

    companion object {
        private val LOG_TAG = DiabetesCalendarFragment::class.java.name

        fun newInstance(): DiabetesCalendarFragment {
            return DiabetesCalendarFragment()
        }
    }

    private lateinit var binding: FragmentDiabetesCalendarBinding

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it lives exactly as long as
     * the view. A check-in broadcast only refreshes once a selected date exists.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("checkin" == intent?.action
                    && viewModel.getSelectedDate().value != null) {
                viewModel.refresh()
            }
        }
    }

    /**
     * Read from AZB in initAdapter and passed unchanged to the view model on every lesson click.
     */
    var nextLessonBtn = false
    /**
     * Registered in onStart under two separate filters and unregistered in onStop; a single
     * unregister call removes the receiver from both filters. The enabled case needs an attached
     * activity, so it is skipped when the fragment is detached.
     */
    private val googleFitReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("GOOGLE_FIT_ENABLED" == intent?.action) {
                activity?.let{ viewModel.googleFitEnabled(it) }
            } else if ("GOOGLE_FIT_DISABLED" == intent?.action) {
                viewModel.googleFitDisabled()
            }

        }
    }

    /**
     * Lazy because requireContext only works once the fragment is attached; its first use is in
     * onCreateView.
     */
    private val localBroadcastManager by lazy { LocalBroadcastManager.getInstance(requireContext()) }

    /**
     * Assigned in onCreateView, which runs before onViewCreated, onStart and onResume all use it.
     */
    protected open lateinit var viewModel: DiabetesCalendarViewModel

    /**
     * The first month-changed callback only flips this flag, so no toast or cache refresh happens
     * for it.
     */
    private var initialMonthChangedFired = false

    private lateinit var adapter: DiabetesCalendarAdapter
    /**
     * The view model must be assigned before setupViewModel binds it and calls init; init runs
     * again each time the view is recreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_diabetes_calendar, container, false)
        viewModel = provideViewModel()
        setupViewModel(binding, viewModel)
        localBroadcastManager.registerReceiver(receiver, IntentFilter("checkin"))
        return binding.root
    }

    override fun onDestroyView() {
        localBroadcastManager.unregisterReceiver(receiver)
        super.onDestroyView()
    }

    /**
     * Scoped to this fragment, so the view model survives view recreation but not removal of the
     * fragment.
     */
    protected open fun provideViewModel(): DiabetesCalendarViewModel {
        return ViewModelProviders.of(this).get(DiabetesCalendarViewModel::class.java)
    }



    private fun setupViewModel(binding: FragmentDiabetesCalendarBinding, viewModel: DiabetesCalendarViewModel) {
        binding.viewModel = viewModel
        viewModel.init()
    }

    /**
     * Both guards pass on every resume after onViewCreated, so returning to the screen redraws the
     * list and reloads the data for the selected date.
     */
    override fun onResume() {
        super.onResume()
        if (::adapter.isInitialized) {
            adapter.notifyDataSetChanged()
            if (::viewModel.isInitialized) {
                viewModel.refresh()
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCalendar()
        initAdapter()

        // onViewCreated needs viewModel set and its selected date non-null, because setupCalendar
        // dereferences that date.
        requireView().diabetesPlans.layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        // The adapter is attached only if none is set yet, so a RecyclerView that already holds
        // one keeps it.
        if (requireView().diabetesPlans.adapter == null) {
            requireView().diabetesPlans.adapter = adapter
        }

        // With no item animator, each loadData plus notifyDataSetChanged redraws the list without
        // change animations.
        requireView().diabetesPlans.setItemAnimator(null)


        // Each emission replaces the whole list, so the adapter never merges old and new items.
        viewModel.getTodayDiabetesPlans().observe(viewLifecycleOwner, Observer<List<DiabetesCalendarBaseItem>> {
            adapter.loadData(it)
            adapter.notifyDataSetChanged()
        })

        // A true value makes the calendar re-run shouldDecorate for the days it shows, which asks
        // the view model again for each day's completion indicator.
        viewModel.getRefreshCalendarDays().observe(viewLifecycleOwner) {
            if (it) {
                requireView().dayOfWeekCalendarView.invalidateDecorators()
            }
        }

        viewModel.isLoading().observe(viewLifecycleOwner) {
            requireView().swipeRefreshView.isRefreshing = it
        }

        // Each navigation stream is disposed with the view, so no activity is launched from a
        // fragment without a view.
        viewModel.startMedicineGoalListActivityWithTimestamp
                .subscribe({
                    MedicineGoalListActivity.start(requireContext(), it)
                }, { logOnError(it) })
                .disposeOnDestroyView()

        viewModel.startWebViewActivityForCurriculum
                .subscribe({
                    // Request code 1001; the lesson page is built from the pair's first value and
                    // the extra argument is taken from the second value's map.
                    FullScreenWebViewActivity.start(
                            requireActivity(),
                            1001,
                            DiabetesCalendarViewModel.lessonPage(requireContext(), it.first),
                            false,
                            true,
                            R.drawable.header_background,
                            it.second.map,
                    )
                }, { logOnError(it) })
                .disposeOnDestroyView()
        viewModel.startLoggingActivity
                .subscribe({
                    LoggingActivity.start(requireActivity(), it)
                }, { logOnError(it) })
                .disposeOnDestroyView()
        viewModel.startProfileGoalsActivity
                .subscribe({
                    ProfileGoalsActivity.start(requireActivity())
                }, { logOnError(it) })
                .disposeOnDestroyView()
        viewModel.startProfileGoalsActivityWithPage
                .subscribe({
                    ProfileGoalsActivity.start(requireActivity(), it)
                }, { logOnError(it) })
                .disposeOnDestroyView()
        viewModel.startMultiCheckinActivity
                .subscribe({
                    AddMultiCheckinActivity.start(requireActivity(), it)
                }, { logOnError(it) })
                .disposeOnDestroyView()
        viewModel.startAddFoodActivity
                .subscribe({
                    // This passes the fragment itself rather than the activity, unlike the other
                    // launches.
                    AddFoodActivity.start(this, it)

                }, { logOnError(it) })
                .disposeOnDestroyView()
        viewModel.startLoggingActivityForCarbs
                .subscribe({
                    LoggingActivity.startForCarbs(requireActivity(), it)

                }, { logOnError(it) })
                .disposeOnDestroyView()

        // The icon is a glyph looked up by key in the icon map.
        requireView().toolbar_profile_icon.setText(ArgusIconMap.getInstance().get("tag-friends"))
        requireView().toolbar_profile_icon.setOnClickListener {
            activity?.let { ProfileActivity.start(it) }
        }
    }


    /**
     * Needs the view to exist, because it wires the swipe-refresh listener on it; that is why
     * onViewCreated calls it.
     */
    private fun initAdapter() {
        adapter = DiabetesCalendarAdapter()
        // Clicks on positions with no item, or items that wrap nothing, are ignored. The listener
        // returns false for every click.
        adapter.addListener(FlexibleAdapter.OnItemClickListener { _, position: Int ->
            adapter.getItem(position)?.getItem()?.let { onItemClick(it) }
            false
        })


        nextLessonBtn = AZB.getNextLessonBtn()
        requireView().swipeRefreshView.setOnRefreshListener {
            viewModel.onUserRefresh(requireActivity())
        }
    }

    override fun onStop() {
        super.onStop()
        localBroadcastManager.unregisterReceiver(googleFitReceiver)
        viewModel.onStop()
    }

    override fun onStart() {
        super.onStart()
        localBroadcastManager.registerReceiver(googleFitReceiver, IntentFilter("GOOGLE_FIT_DISABLED"))
        localBroadcastManager.registerReceiver(googleFitReceiver, IntentFilter("GOOGLE_FIT_ENABLED"))
        viewModel.onStart(requireActivity())
    }

    /**
     * Dispatches on type, then on sub-type. Sub-types that are not listed do nothing.
     */
    private fun onItemClick(it: BaseDiabetesDataItem) {
        when (it.getType()) {
            DiabetesDataItemType.LESSON -> {
                viewModel.onLessonItemClick(it, nextLessonBtn)
            }
            DiabetesDataItemType.GOAL -> {
                // A goal item without a timestamp throws here.
                val itemTimestamp = it.getTimestamp()!!
                // A goal dated today sends the current time in milliseconds; a goal from any
                // earlier day sends the item's timestamp without its time part.
                val timestamp = if (DateUtils.isToday(itemTimestamp)) Date().time else it.getTimestampWithoutTime()!!
                when (it.getSubType()) {
                    DiabetesDataItemSubType.GLUCOSE -> {
                        viewModel.onGlucoseGoalClick(timestamp)
                    }
                    DiabetesDataItemSubType.CONSUMED_CALORIES -> {
                        viewModel.onConsumedCaloriesGoalClick(timestamp)
                    }
                    DiabetesDataItemSubType.BLOOD_PRESSURE -> {
                        // Blood-pressure and heart-rate goals open their screens without a
                        // timestamp.
                        viewModel.onBloodPressureGoalClick()
                    }
                    DiabetesDataItemSubType.MEDICINE -> {
                        viewModel.onMedicineGoalClick(timestamp)
                    }
                    DiabetesDataItemSubType.HEART_RATE -> {
                        viewModel.onHeartRateClick()
                    }
                    else -> {}
                }
            }
            DiabetesDataItemType.SETUP -> {
                viewModel.onSetupItemClick()
            }
            DiabetesDataItemType.DETAILS -> {
                when (it.getSubType()) {
                    DiabetesDataItemSubType.MEDICINE -> {
                        // Medicine details always use the time-stripped timestamp, even for today,
                        // unlike the goal branch above.
                        val detailsTs = it.getTimestampWithoutTime()!!
                        viewModel.onMedicineGoalClick(detailsTs)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Throws if the view model has no selected date yet.
     */
    private fun setupCalendar() {
        requireView().dayOfWeekCalendarView.setTopbarVisible(false)

        val calendar = Calendar.getInstance()
        calendar.time = viewModel.getSelectedDate().value!!
        // Calendar.MONTH counts from zero while LocalDate counts from one, so March comes out as 2
        // and is passed as 3.
        val calendarDay = CalendarDay.from(LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)))
        requireView().dayOfWeekCalendarView.setCurrentDate(calendarDay)
        requireView().dayOfWeekCalendarView.setSelectedDate(calendarDay)
        // Every day the view model reports as complete gets the inset completion-indicator
        // background.
        requireView().dayOfWeekCalendarView.addDecorator(object : DayViewDecorator {
            override fun shouldDecorate(day: CalendarDay): Boolean {
                val date = day.date
                return viewModel.shouldDisplayCompletionIndicatorFor(date)
            }

            override fun decorate(view: DayViewFacade?) {
                val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.diabetes_calendar_completion_indicator_insetted)!!
                view?.setBackgroundDrawable(drawable)
            }
        })
        // The picked LocalDate prints in yyyy-MM-dd form, which java.sql.Date.valueOf parses as
        // midnight local time on that day; the new date is then written to the view model and
        // reloaded.
        requireView().dayOfWeekCalendarView.setOnDateChangedListener { _, date, _ ->
            val selectedRelativeDate = java.sql.Date.valueOf(date.date.toString())
            viewModel.getSelectedDate().value = selectedRelativeDate
            viewModel.refresh()

        }
        // After the first month callback, each month change shows a toast with the full month name
        // and year, briefly shows the month in the toolbar, and asks the view model to reload that
        // month's day cache.
        requireView().dayOfWeekCalendarView.setOnMonthChangedListener { _, date ->
            if (!initialMonthChangedFired) {
                initialMonthChangedFired = true
                return@setOnMonthChangedListener
            }
            val date = date.date
            ToastUtils.makeInfoToast(activity, DateTimeFormatter.ofPattern("MMMM yyyy").format(date), Toast.LENGTH_SHORT).show()
            fadeInFadeOutMonthName(date)
            val relativeDate = DateUtils.convertToDate(date)
            viewModel.refreshDaysCache(relativeDate)
        }
        // Week mode shows one row of days, and the maximum of today blocks paging or selecting
        // into future days.
        requireView().dayOfWeekCalendarView.state().edit().apply {
            setCalendarDisplayMode(CalendarMode.WEEKS)
            setMaximumDate(LocalDate.now())
        }.commit()


    }



    /**
     * The month label is hidden two seconds later whether the timer completes or fails. The timer
     * is disposed on detach, not with the view.
     */
    private fun fadeInFadeOutMonthName(date: LocalDate) {
        requireView().toolbarMonthName.text = date.month.getDisplayName(TextStyle.FULL, Locale.getDefault())
        showToolbarMonth()
        Observable.timer(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ hideToolbarMonth() }, { l ->
                    Log.e(LOG_TAG, l)
                    hideToolbarMonth()
                }).disposeOnDetach()

    }

    /**
     * Counts pending hides. Each show adds one and each timer's hide subtracts one, so the label
     * only disappears after the last timer. Swipes at 0 s and 1 s raise the count to 2; at 2 s it
     * drops to 1 and the label stays; at 3 s it reaches 0 and the label hides.
     */
    private var toolbarMonthVisibilityLock = 0

    private fun hideToolbarMonth() {
        // Uses <= 0 rather than == 0, so a count that has gone negative still hides the label.
        if (--toolbarMonthVisibilityLock <= 0)
            requireView().toolbarMonthName.visibility = View.GONE
    }

    private fun showToolbarMonth() {
        requireView().toolbarMonthName.visibility = View.VISIBLE
        ++toolbarMonthVisibilityLock
    }
}
