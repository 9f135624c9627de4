/*
 * Computes and shows a row of aggregate check-in statistics, by default the average, highest and
 * lowest active duration, for one check-in type over a day, week, month or year range the user
 * picks and steps through. onCreate binds to CheckInsSyncService; once it connects, and whenever
 * the range, the filter tags or the stored check-ins change, runAsyncQueryStatistics asks the
 * service for one number per statistic and disables the range controls. Results go into
 * lastResults, and refreshResultsViews formats them into the statistic views and re-enables the
 * controls. A weakly held OnTimeSpanRangeChangedListener may refuse or observe range-controller
 * changes, and graph/list switches are passed up to the parent fragment.
 */
package com.tellalio.android.argus.insights

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.check_ins.timeline.formatters.UnitDependantNumberFormatter
import com.tellalio.android.argus.db.ObjectDatabase
import com.tellalio.android.argus.db.StatisticMethod
import com.tellalio.android.argus.db.StatisticType
import com.tellalio.android.argus.utils.ApplicationContextProvider
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.CustomTypefaceSpan
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.span_range.DaySpanRangeController
import com.tellalio.android.argus.utils.span_range.MonthSpanRangeController
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener
import com.tellalio.android.argus.utils.span_range.SpanType
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController
import com.tellalio.android.argus.utils.span_range.WeekSpanRangeController
import com.tellalio.android.argus.utils.span_range.YearSpanRangeController

import hell.layouts.CheckablesGroup
import hell.views.Checkable

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import java.lang.ref.WeakReference

import org.apmem.tools.layouts.FlowLayout

class InsightsStatisticsFragment : DisposableFragment(), PremiumStatusHandler.PremiumWatcher,
    GraphOrListStateOwner {
    /**
     * Set in onCreate and nulled in onDestroy; both connection callbacks check it, so a callback
     * arriving after destroy neither stores the service nor rebinds.
     */
    private var serviceConnection: ServiceConnection? = null
    /**
     * Null until the bound service connects and again after destroy or disconnect;
     * runAsyncQueryStatistics returns early while it is null.
     */
    private var syncService: CheckInsSyncService? = null

    private lateinit var spansGroup: CheckablesGroup
    private lateinit var nextSpanRangeImageButton: View
    private lateinit var prevSpanRangeImageButton: View
    private lateinit var displayedSpanRangeTextView: TextView
    private lateinit var statisticsLayout: FlowLayout
    /**
     * statistics, statisticViewHolders and lastResults are parallel: index i of the service result
     * and of the view holders belongs to statistics[i].
     */
    private var statistics: Array<InsightsStatistic?> = arrayOf()
    private var statisticViewHolders: Array<StatisticViewHolder?>? = null
    /**
     * Last numbers delivered by a query; refreshResultsViews shows a placeholder for indexes past
     * its end or holding null.
     */
    private var lastResults: Array<Number?> = arrayOf()

    /**
     * Currently selected controller, always taken from cachedControllers; when it is null the span
     * range container is made invisible.
     */
    var timeSpanRangeController: TimeSpanRangeController? = null
    private lateinit var spanRangeContainer: ViewGroup
    /**
     * Compared case-insensitively against "weight" and "bloodpressure" to pick layouts and the
     * query path.
     */
    private var type: String? = null
    private var subtype: String? = null

    /**
     * Default statistics built by setupStatistics, used only when no statistics list came in the
     * arguments or saved state.
     */
    private var insightsStatistics: ArrayList<InsightsStatistic>? = null
    private var onStatisticsQueryResultsListener: CheckInsSyncService.OnQueryResultsListener<Array<Number?>?>? =
        null
    /**
     * Held through a WeakReference, which does not keep the listener from being garbage collected;
     * every use therefore checks get() for null.
     */
    private var weakListener: WeakReference<OnTimeSpanRangeChangedListener>? = null
    /**
     * One controller per span checkable, keyed by the checkable's view id and reused across
     * switches, so each keeps its own position and custom timestamp.
     */
    private var cachedControllers: MutableMap<Int, TimeSpanRangeController> = HashMap()

    /**
     * Assigned only in newInstance and not stored in any bundle, so after re-creation it is null
     * and the filterData call is skipped.
     */
    private var listener: InsightsFragment.HandleFilterationListener? = null

    private var tagIdsToFilterBy: List<String> = emptyList()

    private var insightsViewSwitcher: ViewSwitcher? = null

    private var graphViewButton: TextView? = null
    private var graphViewButtonUnderline: View? = null

    private var listViewButton: TextView? = null
    private lateinit var listViewButtonUnderline: View

    /**
     * True while handleCheckablesState changes checkables itself, so the checked-change callbacks
     * it triggers are ignored by onUserChooseSpan.
     */
    private var ignoreCheckedChange = false

    /**
     * Set when the user taps a span; canEnterSpanRange lets one change through for a logged-out
     * user and clears it again.
     */
    private var clicked = false

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private val mainThreadHandler = Handler()

    /**
     * Resolved on every access, so it follows the current parent fragment; null when there is none
     * or it doesn't implement the interface.
     */
    private val graphOrListStateChangedListener: GraphOrListStateChangedListener?
        get() {
            val fragment = parentFragment
            return if (fragment is GraphOrListStateChangedListener) {
                fragment
            } else null
        }

    private val parentGraphOrListStateOwner: GraphOrListStateOwner?
        get() {
            val fragment = parentFragment
            return if (fragment is GraphOrListStateOwner) {
                fragment
            } else null
        }

    private lateinit var graphOrListState: GraphOrListState

    /**
     * Bound to the constructing thread's looper; the !! throws if that thread has no looper.
     */
    private val handler = Handler(Looper.myLooper()!!)

    /**
     * Builds the three default duration statistics; all three read the activeDuration property and
     * share one DurationFormatter instance.
     */
    private fun setupStatistics() {
        val formatter = DurationFormatter()
        insightsStatistics = ArrayList<InsightsStatistic>()
        insightsStatistics!!.add(
            InsightsStatistic(
                "Avg duration", StatisticMethod.AVERAGE,
                StatisticType.VALUE, "activeDuration",
                formatter
            )
        )
        insightsStatistics!!.add(
            InsightsStatistic(
                "Highest duration", StatisticMethod.MAX,
                StatisticType.VALUE, "activeDuration",
                formatter
            )
        )
        insightsStatistics!!.add(
            InsightsStatistic(
                "Lowest duration", StatisticMethod.MIN,
                StatisticType.VALUE, "activeDuration",
                formatter
            )
        )
    }

    /**
     * Posted with SHOW_PROGRESS_DELAY by each query and removed when results arrive, so a query
     * answered within the delay doesn't switch to the progress page.
     */
    private val showProgressBarRunnable = Runnable {
        if (insightsViewSwitcher?.displayedChild != HEADER_PAGE_PROGRESS_BAR) insightsViewSwitcher?.displayedChild =
            HEADER_PAGE_PROGRESS_BAR
    }

    private val isFragmentVisible: Boolean
        get() {
            // Requires an attached, shown fragment whose root view exists and is VISIBLE; the view
            // null check comes first so requireView cannot throw.
            return (isAdded && !isHidden && view != null && requireView().visibility == View.VISIBLE)
        }

    internal val user: Single<UserProfile>
        get() = UserProfileRepositoryImpl().getUser().observeOn(AndroidSchedulers.mainThread())


    /**
     * An activity that implements the range listener is registered automatically; the reference is
     * weak, so nothing here has to unregister it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnTimeSpanRangeChangedListener) {
            setOnInsightStatisticsFragmentSpanRangeControllerChangeListener(context)
        }
    }

    /**
     * Reads from saved state when present, otherwise from the arguments built by newInstance, and
     * clears that bundle at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val argumentsOrSavedState = savedInstanceState ?: requireArguments()
        Asserts.assertNotNull("Arguments cannot be null!", argumentsOrSavedState)

        retainInstance = argumentsOrSavedState.getBoolean(ARGUMENT_RETAIN_INSTANCE, false)
        val insightsStatisticsParcelable = argumentsOrSavedState.getParcelableArrayList<InsightsStatistic>(
            ARGUMENT_STATISTICS
        )

        // With no parcelled list, the default statistics are built and copied in; otherwise the
        // array is sized to the parcelled list and filled from it by the toArray call.
        if (insightsStatisticsParcelable == null) {
            setupStatistics()
            statistics = arrayOfNulls<InsightsStatistic?>(insightsStatistics!!.size)
        } else {
            statistics = arrayOfNulls<InsightsStatistic?>(insightsStatisticsParcelable.size)
        }

        (insightsStatisticsParcelable ?: insightsStatistics)?.toArray(statistics)
        type = argumentsOrSavedState.getString(ARGUMENT_TYPE)
        subtype = argumentsOrSavedState.getString(ARGUMENT_SUBTYPE)

        cachedControllers = HashMap()
        // Controllers are created here, not in onViewCreated, so the chosen controller and its
        // position survive view re-creation.
        cachedControllers[R.id.checkable_span_day] = DaySpanRangeController()
        cachedControllers[R.id.checkable_span_week] = WeekSpanRangeController()
        cachedControllers[R.id.checkable_span_month] = MonthSpanRangeController()
        cachedControllers[R.id.checkable_span_year] = YearSpanRangeController()
        // Week is the initial controller; onViewCreated may replace it with the first span the
        // listener accepts.
        timeSpanRangeController = cachedControllers[R.id.checkable_span_week]
        // Created before binding, because onServiceConnected immediately runs a query that needs
        // this listener.
        onStatisticsQueryResultsListener = OnStatisticsQueryResultsListenerImplementation()

        // Create service connection
        serviceConnection = ServiceConnectionImplementation()

        // Bind service
        val applicationContext: Context = ApplicationContextProvider.getApplicationContext()
        val serviceIntent = Intent(applicationContext, CheckInsSyncService::class.java)
        // Bound through the application context with BIND_AUTO_CREATE, so the service is started
        // if needed; onDestroy must unbind with the same connection object.
        applicationContext.bindService(
            serviceIntent,
            serviceConnection!!,
            Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT
        )

        // Clearing here means a later read of the arguments finds nothing; state that must survive
        // is written again in onSaveInstanceState.
        argumentsOrSavedState.clear()
    }

    override fun onResume() {
        super.onResume()
        setupSpanRangeViews()
        // Posted so the profile request starts after the current message; its result refreshes the
        // views with the user's units.
        handler.post {
            user.subscribe(
                { userProfile: UserProfile? -> refreshResultsViews(userProfile) },
                { throwable: Throwable -> logOnError(throwable) }
            )

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARGUMENT_TYPE, type)
        if (subtype != null) outState.putString(ARGUMENT_SUBTYPE, subtype)
        outState.putBoolean(ARGUMENT_RETAIN_INSTANCE, retainInstance)
        // Null slots are dropped; onCreate reads this list back and sizes the statistics array to
        // it.
        outState.putParcelableArrayList(ARGUMENT_STATISTICS, ArrayList(statistics.filterNotNull()))
    }

    /**
     * Listener cleared first; the database listener is removed before unbinding so no requery runs
     * on a fragment being destroyed.
     */
    override fun onDestroy() {
        listener = null
        super.onDestroy()
        syncService?.removeOnCheckInsChangeListener(onCheckInOnDatabaseChangeListener)
        // Unbind service
        val applicationContext = ApplicationContextProvider.getApplicationContext()
        applicationContext.unbindService(serviceConnection!!)
        syncService = null
        // Nulling the connection makes a late onServiceConnected or onServiceDisconnected do
        // nothing.
        serviceConnection = null
    }

    override fun onDetach() {
        // Pairs with addPremiumObserver in onViewCreated.
        PremiumStatusHandler.removePremiumObserver(this)
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Picks the workout layout only when the literal comparison matches and the type is not
        // weight; otherwise the insights layout.
        val rootView =
            if ("ihr".equals("argus", ignoreCase = true) && !type.equals(
                    "weight",
                    ignoreCase = true
                )
            ) {
                inflater.inflate(
                    R.layout.fragment_workout_statistics,
                    container, false
                )
            } else {
                inflater.inflate(R.layout.fragment_insights_statistics, container, false)
            }
        // Every lateinit view used later is bound here, so onViewCreated and the click handlers
        // depend on this running first.
        insightsViewSwitcher = rootView.findViewById<ViewSwitcher>(R.id.view_switcher_statistics)
        spansGroup =
            rootView.findViewById<CheckablesGroup>(R.id.checkables_group_insights_statistic_spans)
        spanRangeContainer = rootView.findViewById<ViewGroup>(R.id.container_span_range)
        nextSpanRangeImageButton = rootView.findViewById(R.id.image_button_next_span_range)
        prevSpanRangeImageButton = rootView.findViewById(R.id.image_button_prev_span_range)
        displayedSpanRangeTextView = rootView.findViewById(R.id.text_view_displayed_span_range)
        graphViewButton = rootView.findViewById(R.id.graphViewButtonText)
        graphViewButtonUnderline = rootView.findViewById(R.id.graphViewButtonUnderline)
        listViewButton = rootView.findViewById(R.id.listViewButtonText)
        listViewButtonUnderline = rootView.findViewById(R.id.listViewButtonUnderline)
        statisticsLayout = rootView.findViewById(R.id.flow_layout_statistics)
        return rootView
    }

    /**
     * Order matters: graph/list state, premium observer and span views are set up before the
     * initial span is chosen and the first query is issued.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initGraphViewListViewSwitcher()
        initDefaultGraphOrListState()
        PremiumStatusHandler.addPremiumObserver(this)
        setupSpanRangeViews()

        // Handling user enter span range
        var justCreated: Boolean
        var controller = cachedControllers[R.id.checkable_span_week]
        var checkableId = R.id.checkable_span_week
        // No span is checked on a fresh view. Day, week, month and year are tried in that order
        // and the first that canEnterSpanRange accepts wins; for example, a logged-in user with no
        // listener gets day. If none is accepted, week is kept and justCreated stays false, so the
        // listener is not informed.
        if (spansGroup.checkedId == View.NO_ID) {
            justCreated = false
            val possibleSpans = intArrayOf(
                R.id.checkable_span_day,
                R.id.checkable_span_week,
                R.id.checkable_span_month,
                R.id.checkable_span_year
            )
            for (possibleSpan in possibleSpans) {
                val c = cachedControllers[possibleSpan]
                if (canEnterSpanRange(c)) {
                    justCreated = true
                    checkableId = possibleSpan
                    controller = c
                    break
                }
            }
            val checkableView =
                spansGroup.findViewById<View>(checkableId)
            (checkableView as Checkable).isChecked = true
            checkableView.setEnabled(false)
        } else {
            justCreated = false
        }
        // force is true so a query runs even though the controller may equal the one set in
        // onCreate.
        setupSpanRangeController(controller, justCreated, true)

        // Handling user choosing span range
        spansGroup.setOnItemCheckedChangeListener(
            CheckablesGroup.OnItemCheckedChangeListener { _: CheckablesGroup?, checkedId: Int ->
                this.onUserChooseSpan(
                    checkedId
                )
            })
        // The move methods return true only when they actually moved; then the day and week
        // controllers are synced and the statistics requeried.
        prevSpanRangeImageButton.setOnClickListener {
            val current = timeSpanRangeController
            if (current != null && current.moveToPrevSpanRange()) {
                updateTimeInControllers(current)
                runAsyncQueryStatistics()
            }
        }
        nextSpanRangeImageButton.setOnClickListener {
            val current = timeSpanRangeController
            if (current != null && current.moveToNextSpanRange()) {
                updateTimeInControllers(current)
                runAsyncQueryStatistics()
            }
        }

        // Inflating statistics views
        val layoutInflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Each statistic view has weight 1, so the views fill the row in proportion.
        statisticsLayout.weightDefault = 3f
        statisticsLayout.gravity = Gravity.FILL or Gravity.TOP
        statisticsLayout.orientation = FlowLayout.HORIZONTAL

        // One holder per statistic; the new array replaces any from an earlier view.
        statisticViewHolders = arrayOfNulls(statistics.size)
        for (i in statistics.indices) {
            val statisticView: View

            statisticView = if ("ihr".equals("argus", ignoreCase = true)) {
                layoutInflater.inflate(
                    R.layout.item_workout_statistic, null, false
                )
            } else {
                // The second statistic, index 1, uses the big item layout in the insights variant.
                if (i == 1) {
                    layoutInflater.inflate(
                        R.layout.item_big_insights_statistic, null, false
                    )
                } else {
                    layoutInflater.inflate(R.layout.item_insights_statistic, null, false)
                }
            }
            val titleTextView: TextView =
                statisticView.findViewById<TextView>(R.id.text_view_statistic_title)
            val valueTextView =
                statisticView.findViewById<TextView>(R.id.text_view_statistic_value)
            if (statistics[i] != null) titleTextView.text = statistics[i]!!.title
            val flowLayoutParams = FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT
            )
            flowLayoutParams.weight = 1f
            statisticView.layoutParams = flowLayoutParams
            statisticViewHolders!![i] = StatisticViewHolder(valueTextView)
            statisticsLayout.addView(statisticView)
        }
        // The progress page stays up until the first results reach refreshResultsViews.
        if (insightsViewSwitcher != null) insightsViewSwitcher!!.displayedChild =
            HEADER_PAGE_PROGRESS_BAR
    }

    private fun initDefaultGraphOrListState() {
        // Always starts in the default state (graph); init() on the state then applies it to this
        // fragment.
        val state = GraphOrListState.create(
            DEFAULT_GRAPH_OR_LIST_STATE, this
        )
        setGraphOrListState(state)
    }

    /**
     * Programmatic changes are filtered out; a real tap sets clicked before the permission check
     * so logged-out users can still switch.
     */
    private fun onUserChooseSpan(checkableId: Int) {
        if (ignoreCheckedChange) {
            return
        }
        val newSpanRangeController = cachedControllers[checkableId]
        clicked = true
        checkSpanItemAndSetupSpan(newSpanRangeController, checkableId, false)
    }

    /**
     * Only when the current controller is a month controller is its month copied into the day and
     * week controllers; other span types leave them untouched. The casts assume the map still
     * holds those concrete classes.
     */
    private fun updateTimeInControllers(currentController: TimeSpanRangeController) {
        val dayController =
            cachedControllers[R.id.checkable_span_day] as DaySpanRangeController
        val weekController =
            cachedControllers[R.id.checkable_span_week] as WeekSpanRangeController
        if (currentController.spanType == SpanType.MONTH) {
            val month = currentController.month
            dayController.month = month
            weekController.month = month
        }
    }

    /**
     * Enables every item except checkedItemId and checks only that item. Example: checkedItemId is
     * month, so month becomes checked and disabled, while day, week and year become enabled and
     * unchecked.
     */
    private fun handleCheckablesState(group: CheckablesGroup, checkedItemId: Int) {
        // The flag spans the loop so every setChecked callback it fires is ignored.
        ignoreCheckedChange = true
        val checkables = group.getCheckables()
        for (item: Checkable? in checkables) {
            val view = item as View
            val on = view.id != checkedItemId
            if (view.isEnabled != on) view.isEnabled = on
            if (item.isChecked == on) item.setChecked(!on)
        }
        ignoreCheckedChange = false
    }

    private fun initGraphViewListViewSwitcher() {
        // Each tap builds a new state object bound to this fragment and applies it.
        if (graphViewButton != null) graphViewButton!!.setOnClickListener(View.OnClickListener { v: View? -> setGraphOrListState(GraphState(this)) })
        if (listViewButton != null) listViewButton!!.setOnClickListener(View.OnClickListener { v: View? -> setGraphOrListState(ListState(this)) })
    }

    private fun setGraphOrListState(state: GraphOrListState) {
        graphOrListState = state
        onGraphOrListStateChanged()
    }

    /**
     * init() runs before the parent is notified, so the parent sees a state that is already
     * applied.
     */
    private fun onGraphOrListStateChanged() {
        graphOrListState.init()
        val listener = graphOrListStateChangedListener
        listener?.onGraphOrListStateChanged(graphOrListState)
    }

    /**
     * Holders and switcher are dropped with the view; refreshResultsViews returns early while they
     * are null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        insightsViewSwitcher = null
        statisticViewHolders = null
    }

    fun setOnInsightStatisticsFragmentSpanRangeControllerChangeListener(
        listener: OnTimeSpanRangeChangedListener
    ) {
        weakListener = WeakReference(listener)
    }

    /**
     * Skipped before CREATED. INVISIBLE rather than GONE keeps the container's space when there is
     * no controller.
     */
    private fun refreshDisplayedSpanRangeString() {
        val lifecycle = lifecycle
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return
        val visibility = if (timeSpanRangeController != null) View.VISIBLE else View.INVISIBLE
        if (spanRangeContainer.visibility != visibility) {
            spanRangeContainer.visibility = visibility
        }
        var spanRange: CharSequence? = null
        if (timeSpanRangeController != null) {
            spanRange = timeSpanRangeController!!.formatSpanRange()
        }
        displayedSpanRangeTextView.text = spanRange
    }

    /**
     * A change needs a logged-in user or a pending user tap, which is consumed here; then it still
     * needs either no live listener or the listener's approval. Example: logged out with clicked
     * false gives false without asking the listener.
     */
    private fun canEnterSpanRange(spanRangeController: TimeSpanRangeController?): Boolean {
        val listener = if (weakListener == null) null else weakListener!!.get()
        var canChange = false
        if (SessionController.isUserLoggedIn() || clicked) {
            clicked = false
            if (listener == null || listener.shouldChangeTimeSpanRangeController(
                    activity, this,
                    spanRangeController
                )
            ) {
                canChange = true
            }
        }
        return canChange
    }

    /**
     * Runs only while the fragment is visible and the listener is alive; it lets the listener
     * configure each span checkable for its controller, and is rerun on premium status updates.
     */
    private fun setupSpanRangeViews() {
        if (!isFragmentVisible) return
        val listener: OnTimeSpanRangeChangedListener =
            if (weakListener == null) return else weakListener!!.get() ?: return
        val activity = activity
        val checkableIds = intArrayOf(
            R.id.checkable_span_day,
            R.id.checkable_span_week,
            R.id.checkable_span_month,
            R.id.checkable_span_year
        )
        for (checkableId in checkableIds) {
            val checkableView =
                spansGroup.findViewById<View>(checkableId)
            val controller = cachedControllers[checkableId]
            listener.setupTimeSpanRangeViewForController(
                activity,
                this,
                controller,
                checkableView as Checkable
            )
        }
    }

    /**
     * Maps a controller back to its checkable by concrete class; null or an unknown class falls
     * back to week.
     */
    private fun checkableIdForSpanRangeController(spanRangeController: TimeSpanRangeController?): Int {
        var checkableId = R.id.checkable_span_week
        if (spanRangeController is DaySpanRangeController) {
            checkableId = R.id.checkable_span_day
        } else if (spanRangeController is WeekSpanRangeController) {
            checkableId = R.id.checkable_span_week
        } else if (spanRangeController is MonthSpanRangeController) {
            checkableId = R.id.checkable_span_month
        } else if (spanRangeController is YearSpanRangeController) {
            checkableId = R.id.checkable_span_year
        }
        return checkableId
    }

    /**
     * Queries only when the controller actually changes or force is set, but informs the listener
     * whenever asked, even if the controller is unchanged.
     */
    private fun setupSpanRangeController(
        controller: TimeSpanRangeController?,
        shouldInformListener: Boolean, force: Boolean
    ) {
        val listener = if (weakListener == null) null else weakListener!!.get()
        if (timeSpanRangeController !== controller || force) {
            timeSpanRangeController = controller
            runAsyncQueryStatistics()
        }
        if (shouldInformListener && listener != null) listener.onChangeTimeSpanRangeController(
            activity, this,
            timeSpanRangeController
        )
    }

    /**
     * Cancels any pending progress runnable and reposts it, so only the latest query can show the
     * progress page.
     */
    private fun runAsyncQueryStatistics() {
        val resultsListener = onStatisticsQueryResultsListener
        if (syncService == null || resultsListener == null) return
        mainThreadHandler.removeCallbacks(showProgressBarRunnable)
        mainThreadHandler.postDelayed(
            showProgressBarRunnable,
            SHOW_PROGRESS_DELAY
        )
        Log.d(LOG_TAG, "runAsyncQueryStatistics() executed")
        val controller = timeSpanRangeController
        // A null controller gives null bounds, which the service and the local path treat as no
        // bound on that side.
        val spanRange =
            if (controller == null) null else controller.spanRange
        // Blood pressure statistics are computed locally from all check-ins of the type; other
        // types use the service's statistics query with the tag filter.
        if (type.equals("bloodpressure", ignoreCase = true)) {
            runQueryForSupplementaryData(
                spanRange?.fromTimestamp,
                spanRange?.toTimestamp
            )
        } else {
            syncService!!.queryCheckInsStatisticsAsynchronously(
                statistics,
                type,
                subtype,
                spanRange?.fromTimestamp,
                spanRange?.toTimestamp,
                tagIdsToFilterBy,
                onStatisticsQueryResultsListener!!
            )
        }
        // The parent listener gets the same range through the controller's filtering data; it is
        // null after re-creation.
        listener?.filterData(
            timeSpanRangeController?.createFilteringData()
        )
        // Navigation and span choices stay disabled while a query is in flight;
        // refreshResultsViews re-enables them once results arrive. The view check keeps this
        // away from views that are not yet bound.
        if (view != null) {
            nextSpanRangeImageButton.isEnabled = false
            prevSpanRangeImageButton.isEnabled = false
            for (checkable in spansGroup.checkables) {
                (checkable as View).isEnabled = false
            }
        }
    }

    /**
     * The custom timestamp is applied and the other controllers' timestamps are reset before the
     * permission result is used, so this happens even when the change is refused.
     */
    private fun checkSpanItemAndSetupSpan(
        newSpanRangeController: TimeSpanRangeController?,
        checkableId: Int, force: Boolean,
        newSpanRangeControllerTimestamp: Long? = null
    ) {
        val canChange = canEnterSpanRange(newSpanRangeController)
        setCustomTimestamp(newSpanRangeController, newSpanRangeControllerTimestamp)
        if (canChange) {
            handleCheckablesState(spansGroup, checkableId)
            setupSpanRangeController(newSpanRangeController, true, force)
        } else {
            // When the change is refused, the checkables are reset to the item of the current
            // controller.
            val controller =
                timeSpanRangeController
            handleCheckablesState(
                spansGroup, checkableIdForSpanRangeController(
                    controller
                )
            )
        }
    }

    /**
     * All other controllers lose their custom timestamp first, so only the target controller can
     * carry one.
     */
    private fun setCustomTimestamp(
        newSpanRangeController: TimeSpanRangeController?,
        spanRangeControllerTimestamp: Long?
    ) {
        resetCustomTimestamps(newSpanRangeController)
        if (spanRangeControllerTimestamp != null && newSpanRangeController != null) {
            newSpanRangeController.customTimestamp = spanRangeControllerTimestamp
        }
    }

    private fun resetCustomTimestamps(excludeController: TimeSpanRangeController?) {
        val allControllers = cachedControllers
        // Collected into a separate map before resetting, so the loop doesn't act on entries while
        // iterating the live map.
        val controllersToReset = LinkedHashMap<Int, TimeSpanRangeController>()
        for ((key, controller) in allControllers) {
            if (controller != excludeController) {
                controllersToReset[key] = controller
            }
        }
        for (controller in controllersToReset.values) {
            controller.resetCustomTimestamp()
        }
    }

    /**
     * Fetches every check-in of the type, keeps those with fromTimestamp <= timeStamp <=
     * toTimestamp (a null bound compares the stamp with itself), then sums each statistic's
     * property and divides by the kept count. Example: two kept check-ins with values 120 and 130
     * give 250 / 2 = 125.0.
     */
    private fun runQueryForSupplementaryData(fromTimestamp: Long?, toTimestamp: Long?) {
        syncService!!.queryCheckInsByTypeAsynchronously(
            type,
            subtype,
            object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor?> {
                override fun onQueryResults(results: CheckInsCursor?) {
                    val numbers = arrayOfNulls<Number>(statistics.size)
                    var count = 0
                    // Every slot starts at 0 so the !! and the additions below cannot meet null.
                    for (i in numbers.indices) numbers[i] = 0
                    try {
                        if (results != null && results.count > 0) {
                            for (i in 0..<results.count) {
                                val checkIn: ICheckIn? = results.getObjectAtPosition(i)
                                if (checkIn != null &&
                                    (checkIn.timeStamp >= (fromTimestamp
                                        ?: checkIn.timeStamp)) &&
                                    (checkIn.timeStamp <= (toTimestamp
                                        ?: checkIn.timeStamp))
                                ) {
                                    val cI = CheckIn(checkIn.primaryValues, checkIn.secondaryValues)
                                    for (j in statistics.indices) {
                                        val stat = statistics[j]
                                        numbers[j] = numbers[j]!!.toDouble() +
                                                cI.getPropertyAsDouble(stat!!.property)
                                    }
                                    count++
                                }
                            }
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if reading a row
                        // throws.
                        if (results != null && !results.isClosed) results.close()
                    }
                    for (i in numbers.indices) {
                        // With no matching check-ins every slot becomes null, which
                        // refreshResultsViews shows as EMPTY_STAT.
                        numbers[i] = if (count > 0) numbers[i]!!.toDouble() / count else null
                    }
                    // Routed through the same listener as service results, so both paths refresh
                    // the views the same way.
                    onStatisticsQueryResultsListener!!.onQueryResults(numbers)
                }
            })
    }

    /**
     * Units are applied to unit-dependent formatters before the view check, so formatters are
     * updated even when no view exists.
     */
    internal fun refreshResultsViews(userProfile: UserProfile?) {
        for (statistic in statistics) {
            if (statistic != null) {
                val numberFormatter =
                    statistic.valueFormatter
                if (numberFormatter is UnitDependantNumberFormatter) {
                    val units = userProfile?.unitsOrDefault ?: UnitsType.DEFAULT
                    numberFormatter.unitsType = units
                }
            }
        }
        // Without views only the formatters are updated; nothing else is touched.
        if (statisticViewHolders == null || insightsViewSwitcher == null) return

        for (i in statisticViewHolders!!.indices) {
            // Defaults to the placeholder; it is replaced only when a result and a statistic exist
            // for the index.
            var valueText: CharSequence? = EMPTY_STAT
            var spannableString: SpannableStringBuilder = SpannableStringBuilder()
            if (i < lastResults.size && lastResults[i] != null && statistics[i] != null) {
                // Precise formatting is switched on with the arguments true and 1 before each
                // format call.
                statistics[i]?.valueFormatter?.setPreciseFormat(true, 1)
                if (statistics[i] != null) {
                    valueText = statistics[i]!!.valueFormatter!!.format(
                        lastResults[i]!!.toDouble(),
                        null
                    )
                }
            }

            // In the workout variant, excluding weight and blood pressure, the formatted value is
            // split on colons. Three parts become "a H b MIN" and two become "a MIN", with the
            // suffixes at 0.65 size; for example "1:05:00" becomes "1 H 05 MIN". Other shapes
            // leave the builder empty.
            if ("ihr".equals("argus", ignoreCase = true) && !type.equals(
                    "weight",
                    ignoreCase = true
                ) && !type.equals("bloodpressure", ignoreCase = true)
            ) {
                if (!valueText!!.isEmpty()) {
                    val values =
                        valueText.toString().split(":").toTypedArray()
                    val customTypeface =
                        TextUtils.loadTypefaceFromAssets(
                            activity,
                            this.getString(R.string.font_path_league_gothic_regular)
                        )
                    if (values.size == 3) {
                        spannableString = SpannableStringBuilder()

                        spannableString.apply {
                            append(values[0])
                            // start marks the end of the first number; the two characters after it
                            // are " H".
                            var start = spannableString.length
                            setSpan(CustomTypefaceSpan(customTypeface), 0, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                            append(" H")
                            setSpan(
                                CustomTypefaceSpan(customTypeface), start, start + 2,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            setSpan(RelativeSizeSpan(0.65f), start, start + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            append(" ")
                            append(values[1])
                            // Measured after the space and minutes are appended, so start + 4
                            // covers exactly " MIN".
                            start = spannableString.length
                            append(" MIN")
                            setSpan(
                                CustomTypefaceSpan(customTypeface), start, start + 4,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            setSpan(RelativeSizeSpan(0.65f), start, start + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    } else if (values.size == 2) {
                        spannableString = SpannableStringBuilder()
                        spannableString.apply {
                            append(values[0])
                            val start = this.length
                            setSpan(CustomTypefaceSpan(customTypeface), 0, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                            append(" MIN")
                            setSpan(
                                CustomTypefaceSpan(customTypeface), start, start + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            setSpan(RelativeSizeSpan(0.65f), start, start + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
                // The spanned text is set even when empty, so a value that didn't split into two
                // or three parts shows blank.
                statisticViewHolders!![i]!!.valueTextView.text = spannableString
            } else {
                statisticViewHolders!![i]!!.valueTextView.text = valueText
            }
        }
        // Read before the views update; with no controller both arrows are disabled.
        val hasNextSpanRange = timeSpanRangeController?.hasNextSpanRange() ?: false
        val hasPrevSpanRange = timeSpanRangeController?.hasPrevSpanRange() ?: false
        refreshDisplayedSpanRangeString()
        val lifecycle = lifecycle
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            nextSpanRangeImageButton.isEnabled = hasNextSpanRange
            prevSpanRangeImageButton.isEnabled = hasPrevSpanRange
            // Re-enables the span items disabled by runAsyncQueryStatistics, except the checked
            // one.
            for (checkable in spansGroup.checkables) {
                val checkableView = checkable as View
                val checkableId = checkableView.id
                checkableView.isEnabled = checkableId != spansGroup.checkedId
            }
            // The lifecycle check guards the lateinit views; the !! relies on the null check at
            // the top of the method.
            if (insightsViewSwitcher!!.displayedChild != HEADER_PAGE_STATISTICS) insightsViewSwitcher!!.displayedChild =
                HEADER_PAGE_STATISTICS
        }
    }

    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        // A premium status change may change which spans are offered, so the span views are set up
        // again.
        setupSpanRangeViews()
    }

    /**
     * Selects a controller from the given span type as traced here: DAY gives year, WEEK and MONTH
     * give day, YEAR gives month. The timestamp becomes that controller's custom timestamp, and
     * force makes the query run even if the controller is unchanged.
     */
    fun moveOntoNextSpan(spanType: SpanType, timestamp: Long) {
        var checkableId = R.id.checkable_span_day
        when (spanType) {
            SpanType.DAY -> checkableId = R.id.checkable_span_year
            SpanType.WEEK -> checkableId = R.id.checkable_span_day
            SpanType.MONTH -> checkableId = R.id.checkable_span_day
            SpanType.YEAR -> checkableId = R.id.checkable_span_month
        }
        val controller = cachedControllers[checkableId]
        checkSpanItemAndSetupSpan(controller, checkableId, true, timestamp)
    }

    /**
     * Tags are stored before requerying, so the new query already filters by them.
     */
    fun onFilteringTagsChanged(tagIdsToFilterBy: List<String>) {
        this.tagIdsToFilterBy = tagIdsToFilterBy
        runAsyncQueryStatistics()
    }

    /**
     * Hides this fragment's statistics and lets the parent switch its own content.
     */
    override fun switchToGraphView() {
        listViewButtonUnderline.visibility = View.GONE
        graphViewButtonUnderline?.isVisible = true
        statisticsLayout.visibility = View.GONE
        val parentStateOwner = parentGraphOrListStateOwner
        parentStateOwner?.switchToGraphView()
    }

    /**
     * Mirror of switchToGraphView: shows the statistics and forwards to the parent.
     */
    override fun switchToListView() {
        listViewButtonUnderline.visibility = View.VISIBLE
        graphViewButtonUnderline?.isVisible = false
        statisticsLayout.visibility = View.VISIBLE
        val parentStateOwner = parentGraphOrListStateOwner
        parentStateOwner?.switchToListView()
    }

    /**
     * Items are passed straight to the parent owner; nothing happens when there is none.
     */
    override fun loadListItems(items: List<InsightListItem>) {
        val parentStateOwner = parentGraphOrListStateOwner
        parentStateOwner?.loadListItems(items)
    }

    override fun loadGraphItems(
        items: List<InsightGraphItem>,
        filteringData: TimeSpanFilteringInput
    ) {
        val parentStateOwner = parentGraphOrListStateOwner
        parentStateOwner?.loadGraphItems(items, filteringData)
    }

    private inner class ServiceConnectionImplementation : ServiceConnection {
        /**
         * Stores the service, subscribes to database changes and issues the first query; the flow
         * of results starts here.
         */
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)")
            if (serviceConnection != null) {
                syncService = (binder as CheckInsSyncServiceBinder).service
                syncService?.addOnCheckInsChangeListener(onCheckInOnDatabaseChangeListener)
                runAsyncQueryStatistics()
            }
        }

        /**
         * The service is dropped and, if the fragment still holds its connection, bound again with
         * the same flags.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)")
            syncService = null
            if (serviceConnection != null) {
                val applicationContext: Context = ApplicationContextProvider.getApplicationContext()
                val serviceIntent = Intent(applicationContext, CheckInsSyncService::class.java)
                applicationContext.bindService(
                    serviceIntent,
                    serviceConnection!!,
                    Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT
                )
            }
        }
    }

    private inner class OnStatisticsQueryResultsListenerImplementation :
        CheckInsSyncService.OnQueryResultsListener<Array<Number?>?> {
        /**
         * Cancels the pending progress page, stores the results (null becomes empty) and refreshes
         * through a profile request disposed on detach.
         */
        override fun onQueryResults(results: Array<Number?>?) {
            mainThreadHandler.removeCallbacks(showProgressBarRunnable)
            lastResults = results ?: arrayOf()
            val refreshSubscribe = user.subscribe(
                { result: UserProfile? -> refreshResultsViews(result) },
                logOnError
            )
            disposeOnDetach(refreshSubscribe)
        }
    }

    /**
     * Any add, change or removal of check-ins requeries the current range.
     */
    private val onCheckInOnDatabaseChangeListener = object : ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> {
        override fun onObjectsAdded(newCheckIns: MutableList<ICheckIn>) {
            runAsyncQueryStatistics()
        }

        override fun onObjectsChanged(changedCheckIns: MutableList<ICheckIn>) {
            runAsyncQueryStatistics()
        }

        override fun onObjectsRemoved(removedCheckIns: MutableList<ICheckIn>) {
            runAsyncQueryStatistics()
        }
    }

    /**
     * Only the value view is kept; the title is set once in onViewCreated.
     */
    private class StatisticViewHolder(val valueTextView: TextView)

    companion object {
        private const val LOG_TAG = "InsightsStatisticsFragment"
        private const val ARGUMENT_STATISTICS = "Statistics"
        private const val ARGUMENT_RETAIN_INSTANCE = "RetainInstance"
        private const val ARGUMENT_TYPE = "Type"
        private const val ARGUMENT_SUBTYPE = "Subtype"

        /**
         * Delay before the progress page may appear after a query starts.
         */
        private const val SHOW_PROGRESS_DELAY: Long = 200  // in milliseconds

        /**
         * Child indexes of the view switcher; they must match the order of its children in the
         * layouts.
         */
        private const val HEADER_PAGE_STATISTICS = 0
        private const val HEADER_PAGE_PROGRESS_BAR = 1
        private val DEFAULT_SPAN = R.id.checkable_span_week
        /**
         * Placeholder shown when a statistic has no result.
         */
        private const val EMPTY_STAT = "⋅⋅⋅" // U+22C5
        private val DEFAULT_GRAPH_OR_LIST_STATE =
            GraphOrListStateType.GRAPH

        @JvmStatic
        val defaultGroupingMode: CheckInsGroupingMode = ByDayGroupingMode()

        @JvmStatic
        val defaultSpanType: SpanType = SpanType.WEEK

        /**
         * Builds the argument bundle read back in onCreate. The statistics are bundled only when
         * non-empty, otherwise the defaults from setupStatistics are used, and the listener is set
         * on the instance directly.
         */
        @JvmStatic
        fun newInstance(
            retainInstance: Boolean,
            type: String,
            subtype: String?,
            statistics: List<InsightsStatistic>?,
            listener: InsightsFragment.HandleFilterationListener?
        ): InsightsStatisticsFragment {
            // type is non-null in the signature, so this check only matters for callers that
            // bypass Kotlin null checks.
            Asserts.assertNotNull("Type cannot be null!", type)
            val fragmentArgs = Bundle()
            fragmentArgs.putBoolean(
                ARGUMENT_RETAIN_INSTANCE,
                retainInstance
            )
            fragmentArgs.putString(ARGUMENT_TYPE, type)
            val fragment = InsightsStatisticsFragment()
            fragment.listener = listener
            if (subtype != null) fragmentArgs.putString(
                ARGUMENT_SUBTYPE,
                subtype
            )
            if (statistics != null && !statistics.isEmpty()) {
                val listToBundle = ArrayList<InsightsStatistic>(statistics.size)
                listToBundle.addAll(statistics)
                fragmentArgs.putParcelableArrayList(ARGUMENT_STATISTICS, listToBundle)
            }
            fragment.arguments = fragmentArgs
            return fragment
        }
    }
}
