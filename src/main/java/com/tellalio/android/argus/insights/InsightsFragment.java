/*
 * Shows the check-ins of one type, and optionally a subtype, as a list or a graph, with a
 * statistics header, a tag filter and a swipe-to-refresh spinner. onCreate reads the arguments and
 * binds a background sync service. Once it connects, runAsyncQuery asks the service for a cursor
 * using the time range from the statistics child fragment. OnQueryResultsListenerImplementation
 * reads that cursor, filters the check-ins by the selected tags and passes them to the current
 * GraphOrListState, which calls back into loadListItems or loadGraphItems. A profile lookup in
 * onStart leads, after a delay, to onRefresh, which pages in newer check-ins until the service
 * reports no more; later query results then page in older ones. The fields cursor, syncService,
 * refreshInProgress, insightClick and onPauseCalled are shared across these callbacks, and each
 * callback re-checks them for null or state before using them.
 */
package com.tellalio.android.argus.insights;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckInsCursorKt;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.TagElementsMapperImpl;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.SelectNoTagsViewMetadata;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService.OnQueryResultsListener;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.OnLoadResultsListener;
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.UnitDependantNumberFormatter;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider;
import com.tellalio.android.argus.mealplans.fragment.InsightOverlayDialog;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.reports.ReportsActivity;
import com.tellalio.android.argus.settings.GeneralSettingsActivity;
import com.tellalio.android.argus.settings.SettingsActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.utils.span_range.SpanType;
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.instantheartrate.view.MainViewGroupNew;
import com.facebook.appevents.AppEventsLogger;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;

/**
 * Serves as the refresh listener for its SwipeRefreshLayout, the receiver of the retrieved user
 * profile, the target of the add-tags dialog result, and both listener and owner of the graph/list
 * state. The state object decides how loaded check-ins are shown and calls back here to switch
 * views and load items.
 */
public class InsightsFragment extends DisposableFragment implements OnRefreshListener,
    UserProfileRetriever.UserRetrieveListener, AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment, GraphOrListStateChangedListener, GraphOrListStateOwner {

    /**
     * Used both as an argument key and as a saved-state key; the stored boolean decides whether
     * the generate-report button gets a click handler and whether it is visible in list mode.
     */
    public static final String SHOW_REPORTS = "showInsightReports";
    /**
     * Intent extra read from the host activity in onCreate and then removed from that intent, so a
     * later fragment created from the same intent does not see it again.
     */
    private static final String SHOW_TECH_SUPPORT = "SHOW_TECH_SUPPORT";
    private static final String LOG_TAG = "InsightsFragment";
    /**
     * Tag under which the add-tags dialog is shown in this fragment's child fragment manager.
     */
    private static final String ADD_TAGS_FRAGMENT_TAG = "ADD_TAGS_FRAGMENT_TAG";
    /**
     * Argument key constant for the type argument.
     */
    final static String ARGUMENT_TYPE = "Type";
    /**
     * Argument key constant for the subtype argument.
     */
    final static String ARGUMENT_SUBTYPE = "Subtype";
    /**
     * Argument key constant for the insightsStatistics argument.
     */
    final static String ARGUMENT_STATISTICS = "Statistics";
    /**
     * Argument key constant for the check-in list view binder argument.
     */
    private final static String ARGUMENT_CHECK_INS_VIEW_BINDER = "ViewBinder";
    /**
     * Argument key constant for the retain instance argument.
     */
    final static String ARGUMENT_RETAIN_INSTANCE = "RetainInstance";
    /**
     * Read from the arguments in onCreate but not written by onSaveInstanceState, so after a
     * restore it reads as false.
     */
    private static final String SHOW_OVERLAY = "ShowOverlay";
    /**
     * Milliseconds that onRetrieved waits before refreshing; the pending runnable goes to handler,
     * which onStop clears.
     */
    private static final int RECONNECT_DELAY = 1000;
    /**
     * Extra milliseconds, counted after RECONNECT_DELAY has passed, before the empty-list view is
     * inserted. Example: 1000 + 2500 means the empty view appears about 3.5 s after the profile is
     * retrieved.
     */
    private static final int LOADING_DELAY = 2500;

    /**
     * Tag for header fragment
     */
    private static final String FRAGMENT_TAG_STATISTICS = "Statistics";
    /**
     * Tag for blog fragment
     */
    private static final String FRAGMENT_TAG_BLOG = "Blog";

    /**
     * Used to determine if the refresh action has been performed and if data from cloud is displayed.
     */
    private boolean refreshInProgress = true;

    /**
     * The check-ins type that is displayed here.
     */
    private String mType;
    /**
     * The check-ins subtype that is displayed here.
     */
    private String mSubtype;
    /**
     * Editable list of insight insightsStatistics, may be {@code null}.
     */
    private ArrayList<InsightsStatistic> insightsStatistics;
    /**
     * The check-ins view binder used to display check-ins and load empty message views.
     */
    private CheckInListViewBinder checkInListViewBinder;
    /**
     * The current query result. A newer result closes and replaces it, and both onDestroyView and
     * onDestroy close it and set it to null. A null value makes service connection and newer-load
     * callbacks start a fresh query.
     */
    private CheckInsCursor cursor;
    /**
     * Created in onCreate and set to null in onDestroy; the connection callbacks use a non-null
     * value as the sign that the fragment still wants the service.
     */
    private ServiceConnection serviceConnection;
    /**
     * Set to null in onDestroy, so runAsyncQuery and onRetrieved, which copy it to a local and
     * check for null, do nothing after destruction.
     */
    private OnQueryResultsListener<CheckInsCursor> onQueryResultsListener;
    /**
     * Receives the outcome of service.loadOlder calls made at the end of onQueryResults.
     */
    private OnLoadResultsListener onLoadMoreResultsListener;
    /**
     * Receives the outcome of service.loadNewest calls made from onRefresh, and of its own
     * follow-up calls.
     */
    private OnLoadResultsListener onLoadNewerResultsListener;
    /**
     * Set when the service binds. Cleared on disconnect and in onDestroy. Every user copies it to
     * a local variable and checks for null first.
     */
    private CheckInsSyncService syncService;
    /**
     * Nullable because onDestroyView clears it, while service callbacks can still arrive
     * afterwards.
     */
    @Nullable
    private SwipeRefreshLayout swipeRefreshLayout;
    @Nullable
    private RecyclerView insightsListView;
    /**
     * Created in onViewCreated and cleared in onDestroyView. If a query result arrives while it is
     * null but the list view exists, the result handler creates a new adapter.
     */
    private InsightsAdapter insightsAdapter;
    /**
     * This and the following prompt views exist only once addInsightStatistics has inflated the
     * header, which happens only when statistics were supplied.
     */
    @Nullable
    private LinearLayout unsyncedLayout;
    @Nullable
    private View unsyncedItemsPrompt;
    @Nullable
    private View topSeparator;
    @Nullable
    private View bottomSeparator;
    @Nullable
    private TextView unsyncedItemsTextView;
    /**
     * Refreshed from service.canLoadOlder() on each query and each result, and set to true when a
     * fresh adapter is created.
     */
    private boolean cachedCanLoadOlder = true;
    /**
     * When set, the newest check-ins are loaded once the sync service connects.
     */
    private boolean loadNewest;
    /**
     * Handler used to start the check-ins reload with a delay.
     */
    private final Handler handler = new Handler(Looper.myLooper());

    /**
     * Cleared in onPause, so the overlay dialog appears only on the first resume after creation.
     */
    private boolean showOverlay;
    /**
     * Supplied by the statistics fragment's filtering callback. While it is null, getSpanType and
     * getGroupingMode fall back to that fragment's static defaults.
     */
    private TimeSpanFilteringInput timeSpanFilteringInput;
    /**
     * Set only while onQueryResults pushes items to the state object, so data set changes during
     * that push do not start another query.
     */
    private boolean ignoreOnDataSetChanged;
    private FillingView toolbar;
    private TextView toolbarTextView;
    private View fragmentView;
    private CenteredCustomFontView backArrow;
    /**
     * Can be hidden in onViewCreated and by switchToGraphView; switchToListView shows it again
     * only when showInsightReport is set.
     */
    private Button generateReportButton;
    /**
     * Popup view shared by the missing-logs prompt and the technical-support prompt; both slide it
     * in with a translationY animation.
     */
    private View reloadLogs;


    /**
     * Called when changes from the check-ins provider cause the list to become invalidated.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {

        /**
         * If {@link #onPause} was not called we query for a new cursor.
         */
        @Override
        public void onChanged() {
            // The adapter's item count decides whether the empty-list overlay is hidden; the
            // observer then requeries unless a click-triggered pause is in effect.
            super.onChanged();
            if (insightsAdapter != null) {
                if (insightsAdapter.getItemCount() == 0) {
                    initEmptyListOverlay();
                } else {
                    removeEmptyListOverlay();
                }
            }
            // onPauseCalled is true only between a pause caused by an item click and the next
            // onResume, so requeries are skipped while the detail screen is open.
            if (!onPauseCalled) {
                reQueryIfPossible();
            }
        }

        private void initEmptyListOverlay() {
        }

        // Hides the overlay view found in onCreateView once the adapter has at least one item.
        private void removeEmptyListOverlay() {
            if (emptyListOverlay != null) {
                emptyListOverlay.setVisibility(View.GONE);
            }
        }

        /**
         * If {@link #onPause} was not called we query for a new cursor.
         */
        @Override
        public void onInvalidated() {
            // Applies the same pause guard as onChanged before requerying.
            super.onInvalidated();
            if (!onPauseCalled) {
                reQueryIfPossible();
            }
        }

        /**
         * Performs a one-shot query to refresh the cursor when underlying data changes.
         */
        private void reQueryIfPossible() {
            // Requeries only when no item push is in progress, an adapter exists and a first
            // cursor has already arrived, so the initial load is not duplicated.
            if (!ignoreOnDataSetChanged && insightsAdapter != null && cursor != null) {
                runAsyncQuery();
            }
        }
    };
    /**
     * Wraps the chart view found in onCreateView; initChartView sets it up and attaches the
     * value-selected listener.
     */
    private InsightsGraph insightsGraph;
    /**
     * Parent of the empty-results view. removeEmptyView detaches it from the list's parent once
     * items are known to exist.
     */
    private ViewGroup emptyViewContainer;
    /**
     * Turns a cursor into list items, using the current grouping mode and span type, when an
     * adapter is built.
     */
    InsightsListItemsMapper insightsItemsMapper = new InsightsListItemsMapperImpl();
    /**
     * The field has the same identifier as its class. Java resolves a bare name to the variable
     * first, so the logPremiumPageEvents call in goToInsightReports goes through this instance.
     */
    private CleverTapEventsLogger CleverTapEventsLogger;
    /**
     * Created in onCreate from the activity; used only when a non-premium user asks for reports.
     */
    AppEventsLogger appEventsLogger;


    /**
     * Registered on the service when it connects and removed in onDestroy; each pending-count
     * change re-evaluates the unsynced prompt.
     */
    private final CheckInsSyncService.OnPendingSyncCheckInsCountListener mOnPendingSyncCheckInsCountListener =
            pendingSyncCheckInsCount -> refreshUnsyncedItemsPrompt();
    private Button measureHeartRate;
    private TextView listStateTagsValueView;
    private TextView graphStateTagsValueView;
    private TextView dateView;
    /**
     * Reset in onResume and set by removeEmptyView once the adapter has items. While it is true,
     * the unsynced layout stays visible and the delayed empty view is not inserted.
     */
    private boolean measurementTaken;
    private View graphStateTagsPicker;
    private View listStateTagsPicker;
    private ViewSwitcher graphOrListStateContainer;
    /**
     * Set by onGraphOrListStateChanged; until then onQueryResults has no state object to hand
     * check-ins to.
     */
    private GraphOrListState graphOrListState;
    /**
     * An empty list means no filtering. updateSelectedTags replaces it with an unmodifiable view
     * of the dialog's list.
     */
    private List<String> tagIdsToFilterBy = new ArrayList<>();
    /**
     * Set in onPause only when an item click was pending, and cleared in onResume; click handlers
     * and the data set observer check it.
     */
    private boolean onPauseCalled;
    /**
     * Debounce flag set on the first item or chart click; a second click before onPause is
     * ignored.
     */
    private boolean insightClick;
    View emptyView;
    private View emptyListOverlay;

    /**
     * Taken from the host activity's intent extra in onCreate; controls whether
     * showTechnicalSupportView shows the popup.
     */
    private boolean showTechnicalSupport = false;


    /**
     * Constructs a new instance of InsightsFragment.
     *
     * @param arguments The arguments to pass to the new fragment.
     */
    public static InsightsFragment newInstance(Bundle arguments) {
        // The arguments are expected to come from newArguments; onCreate asserts that the type and
        // the view binder are present.
        InsightsFragment fragment = new InsightsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Construct arguments for a new instance of InsightsFragment.
     *
     * @param retainInstance     True if the fragment instance should be retained during configuration changes.
     * @param type               The non-null check-in type.
     * @param insightsStatistics The {@link InsightsStatistic insightsStatistics} to be displayed above the list.
     * @param checkInViewBinder  Provides view inflating methods used to display list item and other views.
     * @return The constructed arguments bundle.
     */

    public static Bundle newArguments(boolean retainInstance,
                                      @NonNull String type,
                                      @Nullable String subtype,
                                      @Nullable List<InsightsStatistic> insightsStatistics,
                                      @NonNull CheckInListViewBinder checkInViewBinder,
                                      boolean showReports) {

        // The type and view binder are required; onCreate asserts the same two values again after
        // reading them back.
        Asserts.assertNotNull("Type cannot be null!", type);
        Asserts.assertNotNull("List view binder cannot be null!", checkInViewBinder);

        Bundle arguments = new Bundle();
        arguments.putBoolean(ARGUMENT_RETAIN_INSTANCE, retainInstance);
        arguments.putString(ARGUMENT_TYPE, type);
        // A null subtype is left out, so getString returns null for it in onCreate.
        if (subtype != null)
            arguments.putString(ARGUMENT_SUBTYPE, subtype);
        // An empty statistics list is not stored, so onCreate reads null and onViewCreated skips
        // the statistics header entirely.
        if (insightsStatistics != null && !insightsStatistics.isEmpty()) {
            // Copied into an ArrayList because putParcelableArrayList only accepts that type.
            arguments.putParcelableArrayList(ARGUMENT_STATISTICS,
                    new ArrayList<InsightsStatistic>(insightsStatistics));
        }
        // The binder goes in as a Serializable and onCreate casts it back to
        // CheckInListViewBinder.
        arguments.putSerializable(ARGUMENT_CHECK_INS_VIEW_BINDER, checkInViewBinder);

        arguments.putBoolean(SHOW_REPORTS, showReports);
        return arguments;
    }
    /**
     * Opens the insight overlay as a full-screen translucent dialog without a title; onResume
     * calls it while showOverlay is set.
     */
    public void showOverLay(Context context) {
        InsightOverlayDialog insightOverlayDialog = new InsightOverlayDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        insightOverlayDialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both analytics loggers are created here, before any click can reach goToInsightReports.
        appEventsLogger = AppEventsLogger.newLogger(getActivity());
        CleverTapEventsLogger = new CleverTapEventsLogger();

        // Saved state takes precedence over the original arguments. onSaveInstanceState stores
        // the type, subtype, statistics, view binder, SHOW_REPORTS and retain flag. After a
        // restore, SHOW_OVERLAY therefore reads as false.
        Bundle arguments = savedInstanceState != null ? savedInstanceState : getArguments();
        // Saved state is used when present, otherwise the fragment arguments; either way the
        // bundle must be non-null here.
        final String NULL_ARGUMENTS_MESSAGE = "Arguments cannot be null at this point!";
        Asserts.assertNotNull(NULL_ARGUMENTS_MESSAGE, arguments);
        // The retain flag comes from the same bundle, so a restored fragment keeps the setting it
        // had when saved.
        setRetainInstance(arguments.getBoolean(ARGUMENT_RETAIN_INSTANCE, false));

        // The tech-support extra is read from the activity intent rather than from the fragment
        // bundle.
        Bundle bundle = requireActivity().getIntent().getExtras();
        if (bundle != null) {
            showTechnicalSupport = bundle.getBoolean(SHOW_TECH_SUPPORT);
            requireActivity().getIntent().removeExtra(SHOW_TECH_SUPPORT);
        }
        // Saved state never contains this key, so the overlay is requested only from the original
        // arguments.
        showOverlay = arguments.getBoolean(SHOW_OVERLAY);

        mType = arguments.getString(ARGUMENT_TYPE);
        mSubtype = arguments.getString(ARGUMENT_SUBTYPE);
        insightsStatistics = arguments.getParcelableArrayList(ARGUMENT_STATISTICS);
        checkInListViewBinder = (CheckInListViewBinder) arguments.getSerializable(ARGUMENT_CHECK_INS_VIEW_BINDER);

        // Copied into a field so onSaveInstanceState can write it back after the clear below.
        showInsightReport = arguments.getBoolean(SHOW_REPORTS);
        // Empties whichever bundle was read, whether saved state or arguments; from here on the
        // values live only in the fields.
        arguments.clear();
        // Checked after reading because a restored bundle is used instead of the arguments
        // validated in newArguments.
        Asserts.assertNotNull("Type cannot be null!", mType);
        Asserts.assertNotNull("List view binder cannot be null!", checkInListViewBinder);

        // The listeners and the connection must exist before bindService, since the connection
        // callback calls runAsyncQuery, which needs onQueryResultsListener.
        onQueryResultsListener = new OnQueryResultsListenerImplementation();
        onLoadMoreResultsListener = new OnLoadMoreResultsListenerImplementation();
        onLoadNewerResultsListener = new OnLoadNewerResultsListenerImplementation();
        serviceConnection = new ServiceConnectionImplementation();

        // Binding goes through the application context, not the activity, and onDestroy unbinds
        // through the same context. BIND_AUTO_CREATE starts the service if it is not running.
        Context context = ApplicationContextProvider.getApplicationContext();
        Intent intent = new Intent(context, CheckInsSyncService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes back every value that onCreate read and then cleared, except SHOW_OVERLAY.
        super.onSaveInstanceState(outState);

        outState.putString(ARGUMENT_TYPE, mType);
        if (mSubtype != null) {
            outState.putString(ARGUMENT_SUBTYPE, mSubtype);
        }
        if (insightsStatistics != null) {
            outState.putParcelableArrayList(ARGUMENT_STATISTICS, insightsStatistics);
        }
        outState.putSerializable(ARGUMENT_CHECK_INS_VIEW_BINDER, checkInListViewBinder);
        outState.putBoolean(ARGUMENT_RETAIN_INSTANCE, getRetainInstance());
        outState.putBoolean(SHOW_REPORTS, showInsightReport);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Collects every view reference used later; onViewCreated relies on these finds succeeding
        // for the pickers, buttons and list.
        fragmentView = inflater.inflate(R.layout.fragment_insights, container, false);
        listStateTagsPicker = fragmentView.findViewById(R.id.listStateTagsPicker);
        graphStateTagsPicker = fragmentView.findViewById(R.id.graphStateTagsPicker);
        dateView = fragmentView.findViewById(R.id.dateView);
        listStateTagsValueView = fragmentView.findViewById(R.id.listStateTagsValueView);
        graphStateTagsValueView = fragmentView.findViewById(R.id.graphStateTagsValueView);
        emptyListOverlay = fragmentView.findViewById(R.id.emptyListOverlay);
        graphOrListStateContainer = fragmentView.findViewById(R.id.graphOrListStateContainer);
        measureHeartRate = fragmentView.findViewById(R.id.measureHeartRate);
        insightsListView = fragmentView.findViewById(R.id.list_view_insights);
        swipeRefreshLayout = fragmentView.findViewById(R.id.swipe_container);
        toolbar = fragmentView.findViewById(R.id.main_menu_toolbars);
        // The back arrow and toolbar text ids come from other modules' R classes, not this
        // package's R.
        backArrow = fragmentView.findViewById(com.tellalio.instantheartrate.full.R.id.toolbar_back_arrow);
        toolbarTextView = fragmentView.findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        emptyViewContainer = fragmentView.findViewById(R.id.container_list_view_no_results);
        generateReportButton = fragmentView.findViewById(R.id.generate_report);
        reloadLogs = fragmentView.findViewById(R.id.reloadLogs);
        // The chart is wrapped here but not configured until initChartView runs in onViewCreated.
        insightsGraph = new InsightsGraph(fragmentView.findViewById(R.id.chartView));
        return fragmentView;
    }

    /**
     * Shows the arrow_left glyph from the icon map; tapping it finishes the host activity.
     */
    private void initBackArrow() {
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        backArrow.setOnClickListener(v -> getActivity().finish());

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The footer height is adjusted again in onResume and onRetrieved, because the ads policy
        // can change.
        disableBottomMarginIfNoAds();


        // Both pickers open the same dialog; each call also refreshes both value labels.
        initTagsView(graphStateTagsPicker);
        initTagsView(listStateTagsPicker);

        initChartView();

        // Switches to the heart-rate screen only when the host is MainActivity; in any other host
        // the tap does nothing.
        measureHeartRate.setOnClickListener(v -> {
            FragmentActivity activity = requireActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).switchToInstantHeartRateMainFragment();
            }

        });


        // Swipe-to-refresh is enabled only when a default session exists; onRefresh also handles
        // the no-session case by stopping the spinner.
        swipeRefreshLayout.setEnabled(SessionController.getDefaultSession() != null);
        // refreshInProgress starts as true, so the spinner shows from the start until the first
        // newer-load callback clears it.
        swipeRefreshLayout.setRefreshing(refreshInProgress);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout
                .setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // A case-insensitive match on "bloodpressure" recolours the refresh area and toolbar and
        // sets a fixed title.
        if (mType.equalsIgnoreCase("bloodpressure") && swipeRefreshLayout != null) {
            swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blood_pressure));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blood_pressure));
            toolbar.setVisibility(View.VISIBLE);
            toolbarTextView.setText("Blood Pressure History");
        } else if (isArgusOrFitnessbuddy() && swipeRefreshLayout != null) {
            toolbar.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.workout_color));
        }
        // Runs before the tech-support popup; both use reloadLogs, so the later one sets the final
        // click handlers.
        reloadDataPopUp();

        showTechnicalSupportView();
        // Matches the non-empty check in newArguments; without statistics there is no header, no
        // unsynced prompt and no time span controller.
        if (insightsStatistics != null && !insightsStatistics.isEmpty()) {
            addInsightStatistics();
        }



        Log.d(LOG_TAG, "Creation of adapter if not present");
        // cursor is usually null here on first creation, so the adapter starts from whatever the
        // mapper produces for a null cursor; onQueryResults fills it later.
        insightsAdapter = createCheckInsAdapter(cursor);
        insightsListView.setLayoutManager(new LinearLayoutManager(requireContext()));
        insightsListView.setAdapter(insightsAdapter);

        // Has no effect unless addInsightStatistics has created the prompt.
        refreshUnsyncedItemsPrompt();
        initBackArrow();

        // The button gets a click handler only when reports are enabled; otherwise it is hidden.
        if (generateReportButton != null) {

            if (isArgusOrFitnessbuddy()) {
                generateReportButton.setVisibility(View.GONE);
            } else {
                if (showInsightReport) {
                    generateReportButton.setOnClickListener(v -> {
                        // Uses the same click debounce as list and chart clicks, so a double tap
                        // opens reports or the purchase screen once.
                        if (!insightClick && !onPauseCalled) {
                            insightClick = true;
                            // Passes the fixed type "heartrate" and the current time as the report
                            // anchor.
                            goToInsightReports("heartrate", System.currentTimeMillis());
                        }
                    });
                } else {
                    generateReportButton.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initChartView() {
        // init runs before the listener is attached, so the chart is configured before any
        // selection can arrive.
        insightsGraph.init();
        insightsGraph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The entry's data is cast to ICheckIn, so the graph items must attach a check-in
                // to each entry.
                ICheckIn checkIn = (ICheckIn) e.getData();
                // Applies the same click and pause guards as the list item handler.
                if (insightClick || onPauseCalled) {
                    return;
                }
                insightClick = true;
                onCheckInItemClick(checkIn);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }


    /**
     * Opens the add-tags dialog with the heart-rate tags and the current filter preselected; the
     * result comes back through updateSelectedTags.
     */
    private void initTagsView(View tagsView) {
        tagsView.setOnClickListener((v) -> {
            ArrayList<TagElement> elements = TagListFactory.getInstance().getTagsByType("heartrate");
            AddTagsDialogFragment dialogFragment = AddTagsDialogFragment.newInstance(
                    new ArrayList<String>(), elements, R.string.common_empty_text,
                    R.string.choose_tags, tagIdsToFilterBy, new SelectNoTagsViewMetadata(getString(R.string.display_all)));
            dialogFragment.show(getChildFragmentManager(), ADD_TAGS_FRAGMENT_TAG);
        });
        // Fills both labels from the current filter each time a picker is set up.
        setupTagsValueViewText(graphStateTagsValueView);
        setupTagsValueViewText(listStateTagsValueView);
    }

    private void setupTagsValueViewText(TextView tagsValueView) {
        // With no tags selected the label reads the display_all string instead of an empty join.
        if (tagIdsToFilterBy.isEmpty()) {
            tagsValueView.setText(R.string.display_all);
            return;
        }
        // Example: selected ids that map to "Rest" and "Sport" produce the label "Rest, Sport".
        List<String> selectedTags = getTagsToDisplay();
        tagsValueView.setText(TextUtils.join(", ", selectedTags));
    }

    @NonNull
    private List<String> getTagsToDisplay() {
        // Converts the stored tag ids into tag elements so their display texts can be shown; the
        // output follows the mapper's order.
        List<TagElement> tagElements = new TagElementsMapperImpl().map(tagIdsToFilterBy);
        List<String> tagTexts = new ArrayList<>();
        for (TagElement element : tagElements) {
            tagTexts.add(element.getText());
        }
        return tagTexts;
    }

    private void showTechnicalSupportView() {
        // Shows the popup only when the activity intent asked for tech support; tapping the popup
        // opens settings on the technical support section.
        if (showTechnicalSupport) {
            reloadLogs.setVisibility(View.VISIBLE);
            View cancel = reloadLogs.findViewById(R.id.cancel);
            reloadLogs.setOnClickListener(v -> {
                Context context = requireContext();
                Intent intent = new Intent(context, SettingsActivity.class);
                intent.putExtra(GeneralSettingsActivity.Companion.getSHOW_TECHNICAL_SUPPORT(), true);
                context.startActivity(intent);
            });
            TextView legacyMigrationSuccessText = reloadLogs.findViewById(R.id.legacyMigrationSuccessText);
            ImageView workoutHistoryIcon = reloadLogs.findViewById(R.id.workoutHistoryIcon);
            TextView workoutHistoryText = reloadLogs.findViewById(R.id.workoutHistoryText);
            // The message is parsed as HTML in legacy mode (flag 0), so the line break and font
            // colour markup are rendered.
            legacyMigrationSuccessText.setText(HtmlCompat.fromHtml("All your checkins should now show up here. If you have further data related issues, please send us an email through<br> <font color=\"#326BB9\">TECH SUPPORT &gt; REPORT A BUG </font>",0));
            workoutHistoryText.setText(getString(R.string.further_asistance));
            workoutHistoryIcon.setImageResource(R.drawable.icon_tech_support);

            // Called from onViewCreated before layout, so getHeight normally returns 0 here, and
            // the slide ends at a translationY of 0.
            int height = reloadLogs.getHeight();
            // Slides the popup from a translationY of 600 to the height read above over 800 ms,
            // decelerating with factor 2.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(reloadLogs, "translationY", 600f, height);
            objectAnimator.setDuration(800);
            DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2f);
            objectAnimator.setInterpolator(decelerateInterpolator);
            objectAnimator.start();
            // Cancel slides the popup back to 600 but leaves it VISIBLE.
            cancel.setOnClickListener(v -> hideDataPopup(reloadLogs, height));
        }
    }

    /**
     * Shows the missing-logs popup once: the show_missing_logs flag is read from the FB_Pref
     * preferences and written back as false after the popup starts.
     */
    private void reloadDataPopUp() {
        int height = reloadLogs.getHeight();
        Context context = requireContext();
        SharedPreferences preferences = context.getSharedPreferences("FB_Pref", Context.MODE_PRIVATE);
        // Defaults to false, so the popup appears only after other code has set the flag to true.
        boolean showPopup = preferences.getBoolean("show_missing_logs", false);
        if (showPopup) {
            reloadLogs.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(reloadLogs, "translationY", 600f, height);
            objectAnimator.setDuration(800);
            DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2f);
            objectAnimator.setInterpolator(decelerateInterpolator);
            objectAnimator.start();
            View cancel = reloadLogs.findViewById(R.id.cancel);
            cancel.setOnClickListener(view -> hideDataPopup(reloadLogs, height));
            // Tapping the popup body asks the event bus for a manual migration, using the context
            // captured above.
            reloadLogs.setOnClickListener(view -> TellalioEventBus.manualMigrationRequested(context));
            // apply writes asynchronously; the in-memory preferences are updated at once, so a
            // second call in the same process already sees false.
            preferences.edit().putBoolean("show_missing_logs", false).apply();
        }
    }

    /**
     * Reverses the slide from the given height back to a translationY of 600; visibility is not
     * changed.
     */
    private void hideDataPopup(View view, int height) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", height, 600f);
        objectAnimator.setDuration(800);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(2f);
        objectAnimator.setInterpolator(decelerateInterpolator);
        objectAnimator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on each resume, so the unsynced layout and empty view are decided again from the
        // adapter's contents.
        measurementTaken = false;
        refreshUnsyncedItemsPrompt();

        // Updates the report button text according to the current premium status.
        setInsightText();
        disableBottomMarginIfNoAds();
        // Clears the click-pause guard, so list clicks and observer requeries work again after
        // returning from the detail screen.
        onPauseCalled = false;

        // showOverlay is cleared in onPause, so this shows the dialog at most once per creation.
        if (showOverlay) {
            showOverLay(getActivity());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared on every pause so the overlay is not shown again when the screen resumes.
        showOverlay = false;
        // Only a pause that follows an item click sets the guard; other pauses, for example a
        // dialog, leave clicks enabled.
        if (insightClick) {
            onPauseCalled = true;
            insightClick = false;
        }
    }

    void setInsightText() {

        if (generateReportButton == null && !showInsightReport) {
            return;
        }

        // Premium users always get the monthly report text.
        if (PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
            generateReportButton.setText(R.string.generate_monthly_report);
        } else {
            // For other users a remote configuration map is fetched: a null map or one containing
            // "btnMsg" sets the text, and any other map leaves the current text.
            HashMap<String, Object> remoteConf = AZB.Get4thTab();
            if (remoteConf != null) {
                if (remoteConf.containsKey("btnMsg")) {
                    generateReportButton.setText(R.string.generate_monthly_report);
                }
            } else {
                generateReportButton.setText(R.string.generate_monthly_report);
            }
        }
    }

    /**
     * Premium users go straight to reports. Everyone else triggers two analytics events and then
     * opens the purchase screen.
     */
    private void goToInsightReports(String type, long timeStamp) {

        if (PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
            ReportsActivity.start(getContext(), type, timeStamp);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(MainViewGroupNew.SCREEN, "Insight screen");
            bundle.putString(MainViewGroupNew.PREMIUM_SELECTED, "true");
            bundle.putString(MainViewGroupNew.SELECTION_SCREEN, "Go to Insight Reports");
            appEventsLogger.logEvent(MainViewGroupNew.APPLICATION_PREMIUM_SELECT_EVENT, bundle);
            // Resolves to the field declared above, not to a static method, because the field name
            // obscures the class name.
            CleverTapEventsLogger.logPremiumPageEvents("Premium Page Viewed", "Go to Insight Reports");
            PremiumPurchaseActivity.start(getContext());
        }
    }

    /**
     * Returns false, so every branch guarded by it takes the non-Argus path.
     */
    private boolean isArgusOrFitnessbuddy() {
        return false;
    }

    private void setupArticles() {

    }

    private static final String APP_IHR = "IHR";

    private boolean showInsightReport;

    /**
     * getView is null before onCreateView finishes and after onDestroyView, so calls from
     * onRetrieved at those times return early.
     */
    private void disableBottomMarginIfNoAds() {
        if (getView() == null) return;
        View footer = getView().findViewById(R.id.insights_footer);
        if (footer == null) {
            return;
        }
        boolean shouldShowAds = PaidFeaturesPolicyProvider.from(getActivity()).shouldShowAds();
        ViewGroup.LayoutParams layoutParams = footer.getLayoutParams();
        // getDimension returns pixels as a float and the cast truncates it. Example: 56.7 px
        // becomes a height of 56.
        layoutParams.height = (int) getResources().getDimension(shouldShowAds ? R.dimen.insights_footer_margin_with_ads : R.dimen.insights_footer_margin_with_no_ads);
        footer.setLayoutParams(layoutParams);
    }

    /**
     * Builds a vertical header holding the unsynced prompt and two frame containers, adds it to
     * insightsHeaderContainer, and then places the statistics child fragment.
     */
    private void addInsightStatistics() {
        final Context context = requireContext();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Inflated with the layout as parent but not attached, so its layout params are built for
        // that parent; the params are then replaced below.
        unsyncedItemsPrompt =
                LayoutInflater.from(context).inflate(R.layout.header_unsynced_items_prompt, layout, false);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 20 dp is converted to pixels. With density 2.0 this gives a 40 px top margin.
        layoutParams.topMargin = (int) (20 * displayMetrics.density);
        // The margin set above is applied before the prompt is added.
        unsyncedItemsPrompt.setLayoutParams(layoutParams);
        layout.addView(unsyncedItemsPrompt);

        // These references are only set here, so refreshUnsyncedItemsPrompt does nothing until
        // this method has run.
        unsyncedItemsTextView = unsyncedItemsPrompt.findViewById(R.id.text_view_unsynced_items);
        unsyncedLayout = unsyncedItemsPrompt.findViewById(R.id.unsyncedLayout);
        topSeparator = unsyncedItemsPrompt.findViewById(R.id.topSeparater);
        bottomSeparator = unsyncedItemsPrompt.findViewById(R.id.bottomSeparater);

        View signInOrOutView = unsyncedItemsPrompt.findViewById(R.id.action_sign_in);

        if (signInOrOutView instanceof TextView) {
            TextView textView = (TextView) signInOrOutView;
            ColorStateList textColors = textView.getTextColors();

            // Falls back to opaque white when the view reports no text colours; pressed and normal
            // states get the same colour.
            @ColorInt int normalColor = textColors != null ?
                    textColors.getDefaultColor() : 0xFFFFFFFF;
            @ColorInt int pressedColor = normalColor;

            ColorStateList colors = new TintDrawableHelper(context)
                    .getDefaultColorStateList(pressedColor, normalColor, null);
            textView.setTextColor(colors);
        }

        // Opens authentication with the option to skip.
        if (signInOrOutView != null) {
            signInOrOutView.setOnClickListener((v) -> {
                AuthenticationActivity.start(context, AuthenticationActivity.Params.ALLOW_SKIP);
            });
        }
        // The two containers get fixed ids, so fragments can be placed in them by container id.
        FrameLayout headerContainer = new FrameLayout(context);
        headerContainer.setId(R.id.list_view_header);
        headerContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(headerContainer);
        FrameLayout blogHeaderContainer = new FrameLayout(context);
        blogHeaderContainer.setId(R.id.list_view_header_blog);
        blogHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(blogHeaderContainer);

        // The header's layout params carry the header-or-footer view type of the adapter view
        // classes.
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT, AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER));
        ((ViewGroup) fragmentView.findViewById(R.id.insightsHeaderContainer)).addView(layout);

        // A statistics fragment already registered under the tag is reused; only a newly created
        // one receives the filtering callback defined here.
        Fragment insightStatisticsFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_STATISTICS);
        if (insightStatisticsFragment == null) {
            // Each filter change stores the new input, refreshes the date label and requeries with
            // the new range.
            HandleFilterationListener handleFilterationListener = (timeSpanFilteringInput -> {
                this.timeSpanFilteringInput = timeSpanFilteringInput;
                refreshDateRangeText();
                runAsyncQuery();
            });
            // Passes the type, subtype and statistics on so the child can show the same data set.
            insightStatisticsFragment = InsightsStatisticsFragment.newInstance(false, mType,
                    mSubtype, insightsStatistics, handleFilterationListener);
        }
        // Replaces by container id, so calling this again swaps rather than stacks fragments.
        replaceFragment(insightStatisticsFragment, R.id.insightsStatisticsFragmentContainer, FRAGMENT_TAG_STATISTICS);
        setupArticles();
    }

    /**
     * Does nothing until the statistics fragment exists and has a time span controller.
     */
    private void refreshDateRangeText() {
        InsightsStatisticsFragment fragment = getCreatedStatisticsFragment();
        if (fragment == null) return;
        TimeSpanRangeController timeSpanRangeController = fragment.getTimeSpanRangeController();
        if (timeSpanRangeController == null) return;
        CharSequence rangeText = timeSpanRangeController.formatSpanRange();
        dateView.setText(rangeText);
    }

    /**
     * commitAllowingStateLoss avoids an exception when called after the state has been saved; such
     * a commit can be lost if the activity is restored.
     */
    private void replaceFragment(@NonNull Fragment fragment, @IdRes int containerViewId, @NonNull String fragmentTag) {
        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerViewId, fragment, fragmentTag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Drops the view references and the adapter. Closing the cursor and setting it to null
        // makes the next service callback run a fresh query for the new view.
        super.onDestroyView();
        swipeRefreshLayout = null;
        insightsListView = null;
        unsyncedItemsTextView = null;
        unsyncedLayout = null;
        topSeparator = null;
        bottomSeparator = null;
        unsyncedItemsPrompt = null;
        insightsAdapter = null;
        // isClosed is checked so that a cursor already closed by the result handler is not closed
        // twice.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    @Override
    public void onDestroy() {
        // Closes the cursor again in case onDestroyView did not run, for example when no view was
        // created.
        Log.d(LOG_TAG, "onDestroy()");
        super.onDestroy();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
        // The pending-count listener is removed before unbinding so the service keeps no reference
        // to this fragment.
        if (syncService != null) {
            syncService.removeOnPendingSyncCheckInsCountListener(mOnPendingSyncCheckInsCountListener);
        }
        // Unbinds through the same application context used in onCreate.
        ApplicationContextProvider.getApplicationContext().unbindService(serviceConnection);
        syncService = null;
        // Clearing the connection makes any late connection callbacks skip their work and not
        // rebind.
        serviceConnection = null;
        onQueryResultsListener = null;
        onLoadMoreResultsListener = null;
        onLoadNewerResultsListener = null;
    }

    @Override
    public void onStart() {
        Log.d(LOG_TAG, "onStart()");
        super.onStart();
        // The returned disposable is tied to detach, so a late profile result does not reach a
        // detached fragment.
        UserProfileRetriever retrieveProfile = new UserProfileRetriever();
        retrieveProfile.setRetrieveListener(this);
        disposeOnDetach(retrieveProfile.retrieveCurrentProfile());

    }

    @Override
    public void onStop() {
        Log.d(LOG_TAG, "onStop()");
        super.onStop();
        // Drops the delayed refresh posted by onRetrieved if the fragment stops before it runs.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Updates the currently displayed text and visibility of the {@link #unsyncedItemsPrompt unsynced items prompt}.
     * Called after changes in the local database occur, for example, check-ins deletion, addition and so on.
     *
     * @see CheckInsSyncService.OnPendingSyncCheckInsCountListener
     */
    private void refreshUnsyncedItemsPrompt() {
        // The prompt exists only when the statistics header was built.
        if (unsyncedItemsPrompt == null) return;
        // The prompt is hidden when a session exists or the service is not bound; in that case it
        // only checks whether the empty view can be removed.
        if (SessionController.getDefaultSession() != null || syncService == null) {
            if (unsyncedItemsPrompt.getVisibility() != View.GONE) {
                unsyncedItemsPrompt.setVisibility(View.GONE);
            }
            removeEmptyView();
        } else {
            if (unsyncedItemsTextView != null) {
                // The text first reflects the service's pending count; when an adapter exists, its
                // check-in item count replaces that number.
                int pendingSyncCheckInsCount = syncService.getPendingCheckInsCount();
                CharSequence text =
                        checkInListViewBinder.getUnsyncedItemsText(unsyncedItemsTextView.getContext(),
                                pendingSyncCheckInsCount);
                if (insightsAdapter != null) {
                    text = checkInListViewBinder.getUnsyncedItemsText(unsyncedItemsTextView.getContext(),
                            insightsAdapter.getCheckInItemCount());
                }
                unsyncedItemsTextView.setText(text);

                // After a measurement the layout stays visible; otherwise an adapter with zero
                // check-ins hides it and any other case shows it.
                if (measurementTaken) {
                    unSynchedLayoutVisibility(View.VISIBLE);
                } else {
                    if (insightsAdapter != null && insightsAdapter.getCheckInItemCount() == 0) {
                        unSynchedLayoutVisibility(View.GONE);
                    } else {
                        unSynchedLayoutVisibility(View.VISIBLE);
                    }
                }
            }
            // The visibility is only set when it differs from the current value.
            if (unsyncedItemsPrompt.getVisibility() != View.VISIBLE) {
                unsyncedItemsPrompt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The three views change together; they are found together in addInsightStatistics.
     */
    private void unSynchedLayoutVisibility(int visibility) {
        unsyncedLayout.setVisibility(visibility);
        topSeparator.setVisibility(visibility);
        bottomSeparator.setVisibility(visibility);
    }


    @Override
    public void onRefresh() {
        // Reads syncService once into a local, so a disconnect during the call does not affect the
        // null check.
        Log.d(LOG_TAG, "onRefresh()");
        final CheckInsSyncService service = syncService;
        // Without a session there is nothing to fetch, so the refresh state and spinner are
        // cleared.
        if (SessionController.getDefaultSession() == null) {
            refreshInProgress = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            OnLoadResultsListener listener = onLoadNewerResultsListener;
            // When the service is not bound yet, nothing is loaded and the spinner is left
            // unchanged.
            if (null == service || null == listener) {
                return;
            }
            // Sets the spinner only when it is not already running; after the first load
            // refreshInProgress is false, so this leaves it off.
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                Log.d(LOG_TAG, "Changed progress: " + refreshInProgress);
                swipeRefreshLayout.setRefreshing(refreshInProgress);
            }
            // The newer-results listener keeps calling loadNewest while results report more pages.
            service.loadNewest(listener);
        }
    }

    /**
     * Gets the time span controller from the insights fragment and
     * performs an asynchronous cursor query on the sync service.
     *
     * @see InsightsStatisticsFragment
     * @see TimeSpanRangeController
     */
    private void runAsyncQuery() {
        // Without a created statistics fragment, both time bounds are passed as null.
        final TimeSpanRangeController timeSpanRangeController = getTimeSpanController();
        Long toMilis = timeSpanRangeController == null ? null : timeSpanRangeController.getSpanRange().getToTimestamp();
        Long fromMilis = timeSpanRangeController == null ? null : timeSpanRangeController.getSpanRange().getFromTimestamp();
        final CheckInsSyncService service = syncService;
        final OnQueryResultsListener<CheckInsCursor> listener = onQueryResultsListener;
        if (null == service || null == listener) {
            return;
        }
        Log.d(LOG_TAG, "runAsyncQuery() executed");
        // Updated before each query, so the result handler can rely on a recent value.
        cachedCanLoadOlder = service.canLoadOlder();
        // For an activity of subtype workout, the query also includes workout logs. Example: type
        // "Activity" with subtype "workout" queries [{type: Activity, subtype: workout}, {type:
        // workout_log}].
        if (mType.equalsIgnoreCase("activity")
                && "workout".equalsIgnoreCase(mSubtype)) {
            // Queries for checkins and workout logs
            ArrayList types = new ArrayList<>();
            // Each map is one type filter; the workout log entry has no subtype key.
            HashMap primaryType = new HashMap<>();
            primaryType.put("type", mType);
            primaryType.put("subtype", mSubtype);
            types.add(primaryType);
            HashMap workoutLog = new HashMap<>();
            workoutLog.put("type", "workout_log");
            types.add(workoutLog);
            // The bounds are passed with the end time first, then the start time.
            service.queryCheckInsByTypesAsynchronously(types, toMilis, fromMilis, listener);
        } else {
            service.queryCheckInsByTypeAsynchronously(mType, mSubtype, toMilis, fromMilis,
                    listener);
        }
    }

    /**
     * Returns null while the statistics fragment is missing or not yet created.
     */
    private TimeSpanRangeController getTimeSpanController() {
        final InsightsStatisticsFragment insightsStatisticsFragment = getCreatedStatisticsFragment();
        final TimeSpanRangeController timeSpanRangeController =
                insightsStatisticsFragment == null ? null : insightsStatisticsFragment.getTimeSpanRangeController();
        return timeSpanRangeController;
    }

    /**
     * Creates the insightsAdapter.
     *
     * @param cursor The cursor from which to get the data.
     * @return New InsightsAdapter initialized with the given cursor.
     */
    private InsightsAdapter createCheckInsAdapter(@Nullable CheckInsCursor cursor) {
        // Grouping and span type come from the latest filter input, or from defaults when none has
        // arrived.
        CheckInsGroupingMode groupingMode = getGroupingMode();
        SpanType spanType = getSpanType();
        List items = insightsItemsMapper.readAndMap(cursor, groupingMode, spanType);
        // The date handler moves the statistics fragment to the span after the clicked date. The
        // item handler is debounced; the workout handler opens the detail screen without the
        // debounce.
        InsightsAdapter adapter = new InsightsAdapter(items,
                insightDateClickEvent -> {
                    InsightsStatisticsFragment createdStatisticsFragment = getCreatedStatisticsFragment();
                    if (createdStatisticsFragment == null) return Unit.INSTANCE;
                    Date date = insightDateClickEvent.getDate();
                    SpanType clickedSpanType = insightDateClickEvent.getSpanType();
                    createdStatisticsFragment.moveOntoNextSpan(clickedSpanType, date.getTime());
                    return Unit.INSTANCE;
                },
                insightItemClickEvent -> {
                    ICheckIn checkIn = insightItemClickEvent.getCheckIn();
                    if (insightClick || onPauseCalled) {
                        return Unit.INSTANCE;
                    }
                    insightClick = true;
                    onCheckInItemClick(checkIn);
                    return Unit.INSTANCE;
                },
                insightItemWorkoutEvent -> {
                    onCheckInItemClick(insightItemWorkoutEvent.getCheckIn());
                    return Unit.INSTANCE;
                });
        // The binder is shared with the adapter so rows and empty views use the same inflating
        // logic.
        adapter.setCheckInListViewBinder(checkInListViewBinder);
        // The observer registered here drives the empty overlay and the requery on data changes.
        adapter.registerDataSetObserver(dataSetObserver);
        return adapter;
    }

    private SpanType getSpanType() {
        SpanType spanType;
        if (timeSpanFilteringInput == null) {
            spanType = InsightsStatisticsFragment.getDefaultSpanType();
        } else {
            spanType = timeSpanFilteringInput.getSpanType();
        }
        return spanType;
    }

    private CheckInsGroupingMode getGroupingMode() {
        CheckInsGroupingMode groupingMode;
        if (timeSpanFilteringInput == null) {
            groupingMode = InsightsStatisticsFragment.getDefaultGroupingMode();
        } else {
            groupingMode = timeSpanFilteringInput.getGroupingMode();
        }
        return groupingMode;
    }



    /**
     * The instanceof check also rejects a null lookup. The fragment must have reached at least
     * CREATED before its controller is used.
     */
    private InsightsStatisticsFragment getCreatedStatisticsFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_STATISTICS);
        if (!(fragment instanceof InsightsStatisticsFragment)) {
            return null;
        }
        Lifecycle.State currentState = fragment.getLifecycle().getCurrentState();
        if (!currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return null;
        }
        return (InsightsStatisticsFragment) fragment;
    }


    /**
     * Called when a list item is clicked and starts the CheckinDetailActivity.
     *
     * @param checkIn The clicked checkin.
     */
    private void onCheckInItemClick(ICheckIn checkIn) {
        // Opens the check-in detail screen for the clicked item.
        CheckinDetailActivity.start(checkIn);
    }

    /**
     * Called when the user profile is retrieved; after a delay reloads the check-ins and updates
     * the units of the statistics formatters.
     *
     * @param profile The user profile associated the default session.
     */
    @Override
    public void onRetrieved(@Nullable final UserProfile profile) {

        // Posted on the fragment's handler so onStop can cancel it. The refresh runs only when
        // both the service and the query listener exist.
        handler.postDelayed(() -> {
            CheckInsSyncService service = syncService;
            OnQueryResultsListener<CheckInsCursor> listener = onQueryResultsListener;
            if (null != service && null != listener) {
                // Clearing loadNewest stops onServiceConnected from triggering a second refresh.
                loadNewest = false;
                onRefresh();
            }
            if (!isArgusOrFitnessbuddy()) {
                // isArgusOrFitnessbuddy is false, so this second delay is always scheduled; it
                // replaces any earlier empty view with a freshly inflated one.
                new Handler().postDelayed(() -> {
                    // Skips the empty view once a measurement has been recorded or the view has
                    // been torn down.
                    if (insightsAdapter != null && !measurementTaken) {
                        Context context = requireContext();
                        if (emptyView != null) {
                            emptyViewContainer.removeView(emptyView);
                        }
                        emptyView = checkInListViewBinder.createListEmptyView(LayoutInflater.from(context), emptyViewContainer);
                        emptyViewContainer.addView(emptyView);
                    }
                }, LOADING_DELAY);
            }
            refreshUnsyncedItemsPrompt();
            // Statistic formatters whose values depend on units take the profile's unit system;
            // without a profile they keep their current units.
            if (insightsStatistics != null && profile != null) {
                for (InsightsStatistic statistic : insightsStatistics) {
                    if (statistic != null) {
                        NumberFormatter numberFormatter = statistic.getValueFormatter();

                        // Only unit-dependent formatters are changed; other formatters are left as
                        // they are.
                        if (numberFormatter instanceof UnitDependantNumberFormatter) {
                            UnitDependantNumberFormatter unitDependantNumberFormatter =
                                    (UnitDependantNumberFormatter) numberFormatter;
                            // profile is non-null here; units are updated only when a profile
                            // is present.
                            unitDependantNumberFormatter.setUnitsType(profile.getUnitsOrDefault());
                        }
                    }
                }
            }
        }, RECONNECT_DELAY);
        // Runs at once, not after the delay, so the footer reflects the current ads policy
        // immediately.
        disableBottomMarginIfNoAds();
    }

    /**
     * Records that items exist by setting measurementTaken, and then detaches the empty-results
     * container from the list's parent.
     */
    private void removeEmptyView() {
        if (insightsAdapter != null && insightsAdapter.getItemCount() > 0) {
            measurementTaken = true;
            if (emptyView != null && emptyView.getParent() != null) {
                synchronized (insightsListView) {
                    insightsListView.notify();
                }
            }
        }
        if (measurementTaken && insightsAdapter != null && insightsListView != null && emptyViewContainer != null) {
            ((ViewGroup) insightsListView.getParent()).removeView(emptyViewContainer);
            synchronized (insightsAdapter) {
                insightsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void updateSelectedTags(@NotNull List<String> tagIds) {
        // Stores a read-only view of the dialog's list; the list is filtered at the next query
        // result through filterCheckinsByTags.
        tagIdsToFilterBy = Collections.unmodifiableList(tagIds);
        setupTagsValueViewText(graphStateTagsValueView);
        setupTagsValueViewText(listStateTagsValueView);
        InsightsStatisticsFragment createdStatisticsFragment = getCreatedStatisticsFragment();
        if (createdStatisticsFragment == null) {
            return;
        }
        // Forwards the new tags only when the statistics fragment is already created.
        createdStatisticsFragment.onFilteringTagsChanged(tagIdsToFilterBy);
    }

    @Override
    public void onGraphOrListStateChanged(@NotNull GraphOrListState graphOrListState) {
        // Requeries so the new state object receives the check-ins at once.
        this.graphOrListState = graphOrListState;
        runAsyncQuery();
    }

    @Override
    public void switchToGraphView() {
        // Child 0 of the switcher holds the graph and child 1 the list; the report button is
        // hidden in graph mode.
        graphOrListStateContainer.setDisplayedChild(0);
        generateReportButton.setVisibility(View.GONE);

    }

    @Override
    public void switchToListView() {
        graphOrListStateContainer.setDisplayedChild(1);
        // The report button comes back in list mode only when reports are enabled.
        generateReportButton.setVisibility(showInsightReport ? View.VISIBLE : View.GONE);
    }

    @Override
    public void loadListItems(@NotNull List<? extends InsightListItem> items) {
        // Adapter calls require a view, since onDestroyView clears the adapter.
        insightsAdapter.loadItems(items);
    }

    @Override
    public void loadGraphItems(@NotNull List<InsightGraphItem> items, @NotNull TimeSpanFilteringInput input) {
        // Passes the filter input so the chart can lay out its span.
        insightsGraph.loadItems(items, input);
    }

    /**
     * Needs an attached context because it uses requireContext.
     */
    private Resources.Theme getTheme() {
        return requireContext().getTheme();
    }

    @Override
    public String getSubtype() {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }

    /**
     * Callback type used by the statistics fragment to report the chosen time span and grouping.
     */
    public interface HandleFilterationListener {
        void filterData(TimeSpanFilteringInput timeSpanFilteringInput);
    }

    /**
     * Keeps a check-in when it has any selected tag. Example: filter [a, b] keeps a check-in
     * tagged [b, c] once, thanks to the break, and drops one tagged only [c]. An empty filter
     * returns the input list itself.
     */
    private LinkedList<CheckIn> filterCheckinsByTags(LinkedList<CheckIn> checkIns) {
        if (tagIdsToFilterBy.isEmpty()) {
            return checkIns;
        }
        LinkedList<CheckIn> filteredCheckins = new LinkedList<>();
        for (CheckIn checkIn : checkIns) {
            List<String> checkinTagIds = checkIn.notNullTags();
            for (String checkedTagId: tagIdsToFilterBy) {
                if (checkinTagIds.contains(checkedTagId)) {
                    filteredCheckins.add(checkIn);
                    break;
                }
            }
        }
        return filteredCheckins;
    }

    /**
     * Tracks the lifetime of the sync service binding and rebinds after an unexpected disconnect.
     */
    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            // A null connection means onDestroy has run, so a late connection is ignored.
            if (null != serviceConnection) {
                // Expects the binder to be a CheckInsSyncServiceBinder.
                CheckInsSyncService service = ((CheckInsSyncServiceBinder) binder).getService();
                syncService = service;
                if (service != null) {
                    service.addOnPendingSyncCheckInsCountListener(mOnPendingSyncCheckInsCountListener);
                }
                // Queries only when no cursor exists yet, for example on first bind or after
                // onDestroyView.
                if (cursor == null) {
                    runAsyncQuery();
                }
                OnQueryResultsListener listener = onQueryResultsListener;
                // Refreshes on connect only when loadNewest was set beforehand.
                if (loadNewest && null != service && null != listener) {
                    loadNewest = false;
                    onRefresh();
                }
                refreshUnsyncedItemsPrompt();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
            // Clears the service first, so calls made before the rebind finishes find it null.
            syncService = null;
            if (null != serviceConnection) {
                Context context = ApplicationContextProvider.getApplicationContext();
                Intent intent = new Intent(context, CheckInsSyncService.class);
                // Rebinds with the same flags as onCreate, unless onDestroy has cleared the
                // connection.
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
            }
        }
    }

    /**
     * Pages newer check-ins until a result reports no more, then stops the spinner. Example: three
     * pages where the first two report more make three loadNewest calls before the spinner stops.
     */
    private class OnLoadNewerResultsListenerImplementation implements OnLoadResultsListener {
        private void updateRefreshInProgress() {
            refreshInProgress = false;
            if (swipeRefreshLayout != null) {
                Log.d(LOG_TAG, "OnLoadNewerResultsListenerImplementation, changed");
                swipeRefreshLayout.setRefreshing(refreshInProgress);
            }
        }

        @Override
        public void onLoadResultsSuccess(CheckInsRequest request, @Nullable CheckIns result) {
            CheckInsSyncService service = syncService;
            if (null != service && null != result && result.hasMore()) {
                service.loadNewest(this);
            } else {
                // Without a cursor the final page also triggers a query, so the list is filled.
                if (cursor == null) {
                    runAsyncQuery();
                }
                updateRefreshInProgress();
            }
        }

        @Override
        public void onLoadResultsFailure(CheckInsRequest request, APIException error) {
            // A failure ends the refresh without retrying.
            updateRefreshInProgress();
        }
    }

    /**
     * Stops the spinner once an older page has loaded or failed; it does not request further
     * pages.
     */
    private class OnLoadMoreResultsListenerImplementation implements OnLoadResultsListener {
        private void updateRefreshInProgress() {
            refreshInProgress = false;
            if (swipeRefreshLayout != null) {
                Log.d(LOG_TAG, "OnLoadMoreResultsListenerImplementationm, changed");
                swipeRefreshLayout.setRefreshing(refreshInProgress);
            }
        }

        @Override
        public void onLoadResultsSuccess(CheckInsRequest request, @Nullable CheckIns result) {
            updateRefreshInProgress();
        }

        @Override
        public void onLoadResultsFailure(CheckInsRequest request, APIException error) {
            updateRefreshInProgress();
        }
    }

    /**
     * Receives query cursors. It retries when a result is null, replaces and closes earlier
     * cursors, and hands filtered check-ins to the state object.
     */
    private class OnQueryResultsListenerImplementation implements OnQueryResultsListener<CheckInsCursor> {
        private int mRetryCount = 0;

        @Override
        public void onQueryResults(CheckInsCursor result) {

            // Consecutive null results are retried up to three times. Example: counts 0, 1 and 2
            // each requery, and a fourth null stops retrying until a non-null result resets the
            // count.
            if (result == null) {
                if (mRetryCount < 3) {
                    runAsyncQuery();
                    mRetryCount++;
                }
                return;
            }
            mRetryCount = 0;
            // The previous cursor is closed unless it is the same object or already closed.
            if (cursor != null && cursor != result && !cursor.isClosed()) {
                cursor.close();
            }
            cursor = result;
            if (insightsAdapter != null) {
                // Stop auto-updating UI while the items are loaded
                ignoreOnDataSetChanged = true;
                // All check-ins are read from the cursor, then filtered by tag before being handed
                // to the current state.
                LinkedList<CheckIn> checkIns = CheckInsCursorKt.readCheckIns(cursor);
                LinkedList<CheckIn> filteredCheckins = filterCheckinsByTags(checkIns);
                // Before the first state change there is no target, so the check-ins are read but
                // not shown.
                if (graphOrListState != null) {
                    graphOrListState.loadItems(filteredCheckins, timeSpanFilteringInput);
                }
                ignoreOnDataSetChanged = false;
                refreshUnsyncedItemsPrompt();
            } else if (insightsListView != null) {
                // Rebuilds the adapter after the view was recreated; the new cursor feeds the
                // mapper.
                cachedCanLoadOlder = true;
                // Creates the insightsAdapter if not created before.
                insightsAdapter = createCheckInsAdapter(cursor);
                insightsListView.setAdapter(insightsAdapter);
                refreshUnsyncedItemsPrompt();
            } else {
                // Cannot create insightsAdapter without a list view.
                if (!cursor.isClosed()) cursor.close();
                // The cursor is dropped because there is no list to show it in.
                cursor = null;
            }
            // Runs on every path, including when no adapter exists.
            removeEmptyView();

            // Older pages are not requested while the first newer refresh is still running.
            if (refreshInProgress) {
                return;
            }
            CheckInsCursor returnedCursor = cursor;
            if (null == returnedCursor) {
                return;
            }
            CheckInsSyncService service = syncService;
            if (null == service) {
                return;
            }
            // Stops when the service reports that nothing older is available.
            cachedCanLoadOlder = service.canLoadOlder();
            if (!cachedCanLoadOlder) {
                return;
            }
            if (swipeRefreshLayout != null) {
                // refreshInProgress is false here, so this turns the spinner off before the older
                // load starts.
                swipeRefreshLayout.setRefreshing(refreshInProgress);
            }
            service.loadOlder(onLoadMoreResultsListener);
        }
    }

}
