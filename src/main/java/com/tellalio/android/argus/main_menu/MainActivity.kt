/*
 * Hosts the app's main screen: a view pager of five pages switched by a tab bar, with the heart
 * rate measuring page at index 2 as the default. onCreate reads preferences and launch extras,
 * registers as a premium observer and for a local broadcast, and starts an asynchronous profile
 * load. Only when the profile arrives does onProfileReceived build the pager, tabs, ads and time
 * span listener, so members that touch the adapter either check it for null or rely on that load
 * having finished. Page and tab changes funnel into notifyInstantHeartRateFragment, which tells
 * the heart rate fragment whether it is shown and resumes resting heart rate logging. A finished
 * measurement goes through onMeasurementComplete, which picks a rate-us, interstitial or direct
 * save path, and activity results route back to the profile settings page, the resting heart rate
 * use case or the heart rate fragment.
 */
package com.tellalio.android.argus.main_menu

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.Gender
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.details.HeartRate2020MeasurementController
import com.tellalio.android.argus.check_ins.details.HeartRateMeasurementController
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.db.StatisticMethod
import com.tellalio.android.argus.db.StatisticType
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.insights.InsightsStatistic
import com.tellalio.android.argus.main_menu.diabetesCalendar.restingHeartRateLogging.RestingHeartRateOwner
import com.tellalio.android.argus.onboardings.WelcomeOnboardingActivity
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity
import com.tellalio.android.argus.preferences.IHRPreferences
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.tellalio.android.argus.rate.RateUsController
import com.tellalio.android.argus.rate.TechnicalSupportPresenter
import com.tellalio.android.argus.settings.ProfileSettingsFragment
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.IntentConstants
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.getLogOnError
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController
import com.tellalio.android.argus.widget.NavigationItem
import com.tellalio.android.instantheartrate.HeartRateScanningMetadata
import com.tellalio.android.instantheartrate.InstantHeartRateFragment
import com.tellalio.android.instantheartrate.OnHeartMeasurementCompleteListener
import com.tellalio.android.instantheartrate.activity.HealthlineNewsletter
import com.tellalio.android.instantheartrate.restingHeartRateLogging.CalendarRestingHeartRateLoggingUseCase
import com.tellalio.android.instantheartrate.utils.ShowPremiumStarterScreenUseCase
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.tabs.TabLayout
import hell.views.Checkable
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_main.*
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The activity is itself the pager listener, time span delegate, measurement listener, premium
 * watcher and support screen, so each registration in this class passes this instance.
 */
class MainActivity : BaseCommonActivity(), ViewPager.OnPageChangeListener,
    OnTimeSpanRangeChangedListener, OnHeartMeasurementCompleteListener, PremiumStatusHandler.PremiumWatcher,
    TechnicalSupportPresenter.Screen, RestingHeartRateOwner, InsightsStatisticsContainer,
    MainViewPagerContainer {

    /**
     * Holds page indices, intent keys and preference keys, plus a few mutable static flags that
     * live for the whole process and are shared by every instance of this activity.
     */
    companion object {

        private val LOG_TAG: String = MainActivity::class.java.name
        /**
         * Page indices must match the order of tabItems and of the pages the adapter supplies;
         * index 3 has no constant here and is the page the broadcast receiver selects directly.
         */
        private const val INSIGHTS_FRAGMENT_INDEX = 0
        private const val PLAN_TAB_INDEX = 1
        private const val INSTANT_HEART_RATE_MAIN_FRAGMENT_INDEX = 2

        private const val PROFILE_SETTINGS_FRAGMENT_INDEX = 4
        private const val APP_OPENED = "appOpened"
        /**
         * Name of the private preferences file that holds the APP_OPENED counter written by
         * updateAppOpenedCount.
         */
        private const val SHARED_PREFERENCES_NAME = "PremiumPurchaseActivity"
        /**
         * Saved-state key; onSaveInstanceState always writes true under it and
         * onRestoreInstanceState copies it into overlayShowCalled.
         */
        private const val VIEWED_OVERLAYED_POSTPREMIUM = "viewedOverlayedPP"
        private val titles = arrayOf("Insights", "Plan", "Measure", "Education Library", "More")
        private val iconCodes =
            arrayOf("insight_off", "argus-FB-tab-plans-OFF", "measureicon", "meal_plan_off", "nav_more_off")
        /**
         * Extra holding the starting page index; onCreate stores it in defaultPagerPosition and
         * setupViewPager scrolls there.
         */
        private const val PAGER_POSITION = "PagerPosition"
        private const val FROM_SETUPS = "fromSetUpScreen"
        private const val ENROLLED_HEALTH_LINE = "EnrolledHealthLine"
        private const val ACCOUNT_CREATION_METHOD = "AccountCreationMethod"

        private const val FROM_FB_GPLUS = "FromFBGPlus"
        private const val EMAIL_KEY = "email"
        private const val DEFAULT_CHECKBOX_KEY = "defaultCheckbox"
        private const val HEALTHLINE_TEXT_FROM_AZB_KEY = "healthLineTextFromAZB"
        private const val ACCOUNT_CREATION_METHOD_KEY = "accountCreationMethod"

        private const val FIVE_MEASUREMENT_COUNT = 5
        /**
         * Only a check-in count of exactly this value lets unlimitedFifteenMeasurement return
         * true.
         */
        private const val FIFTEEN_MEASUREMENT_COUNT = 15

        private const val MEASURE_ICON = "measureicon"

        /**
         * Delay in milliseconds for rateMeasurement; with 0 the posted block still runs after the
         * current main-thread message rather than inline.
         */
        private const val DELAY = 0

        private const val SHOWOVERLAY = "ShowOverlay"

        /**
         * An intent delivered to onNewIntent whose HANDLED_FROM extra equals ARGUS, ignoring case,
         * shows the all-set dialog.
         */
        private const val HANDLED_FROM = "handledFrom"
        private const val ARGUS = "Argus"

        /**
         * Static, so once loginPopup has shown the dialog no instance in the same process shows it
         * again through the checks in this class.
         */
        @JvmStatic
        var legacyPopupShown = false

        /**
         * Passed with DATE_FORMAT to UserProfile.checkNewUser in limitMeasurements; the string
         * must match that pattern.
         */
        private const val LIMIT_MEASUREMENT_DATE = "04-04-2020"
        private const val DATE_FORMAT = "dd-MM-yyyy"

        private const val HEALTHLINE_EMAIL_SIGNUP_COMPLETE = "HealthLine_email_signUp_Complete"

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(createStartingIntent(context))
        }

        /**
         * Assigning flags replaces any flags the intent had instead of adding to them.
         */
        @JvmStatic
        fun startWithFlags(context: Context, flags: Int) {
            val newIntent = createStartingIntent(context)
            newIntent.flags = flags
            context.startActivity(newIntent)
        }

        /**
         * Same as the two-argument version, and the given extras are copied into the intent so
         * onCreate can read them.
         */
        @JvmStatic
        fun startWithFlags(context: Context, flags: Int, extras: Bundle) {
            val newIntent = createStartingIntent(context)
            newIntent.flags = flags
            newIntent.putExtras(extras)
            context.startActivity(newIntent)
        }

        @JvmStatic
        private fun createStartingIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java)
        }

        /**
         * The page index travels as the PAGER_POSITION extra, so the pager opens on that page once
         * the profile has loaded.
         */
        @JvmStatic
        fun createStartingIntent(context: Context, pagerPos: Int): Intent {
            val intent = createStartingIntent(context)
            intent.putExtra(PAGER_POSITION, pagerPos)
            return intent
        }

        /**
         * See [.INTENT_PARAM_INITIALLY_LAUNCH_REGISTRATION_GIFT]
         */
        fun startWithUpgradeStarterKit(activity: Activity, mainScreenIntentExtras: Bundle) {
            val extras = Bundle(mainScreenIntentExtras)
            extras.putBoolean(INTENT_PARAM_INITIALLY_LAUNCH_REGISTRATION_GIFT, true)
            startWithFlags(
                activity,
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK,
                extras
            )
        }

        const val INTENT_PARAM_ACTIVE_TAB_KEY = "active tab"
        const val INTENT_PARAM_ACTIVE_TAB_VALUE_MY_ACTIVITY = "my activity"
        const val INTENT_PARAM_ACTIVE_TAB_VALUE_DISCOVER = "discover"
        const val INTENT_PARAM_ACTIVE_TAB_VALUE_NEWS_FEED = "news feed"

        const val INTENT_PARAM_ACTIVE_DRAWER_KEY = "active drawer"
        const val INTENT_PARAM_ACTIVE_DRAWER_VALUE_NOTIFICATIONS = "notifications"

        /**
         * When true in the launch extras, onCreate opens the registration gift screen unless the
         * gift popup preference is already set.
         */
        const val INTENT_PARAM_INITIALLY_LAUNCH_REGISTRATION_GIFT = "INTENT_PARAM_INITIALLY_LAUNCH_REGISTRATION_GIFT"

        /**
         * Read in onCreate; when true the app-opened counter is incremented even without a
         * session.
         */
        @JvmField
        var isRemindMeClick = false

        @JvmStatic
        var referrerValue = ""

        /**
         * Request code for the resting heart rate measurement flow; it is handed to the
         * measurement controller and, on RESULT_OK, onActivityResult reports the measurement to
         * the use case.
         */
        private const val END_RESTING_HEART_RATE_MEASUREMENT = 32
    }

    /**
     * Lazy because getString and the activity context are only usable after onCreate; the list
     * order must match the page indices, and it is first read by setupTabIcons.
     */
    private val tabItems: List<TabItem> by lazy {
        listOf<TabItem>(
            FontIconTabItem("Insights", "insight_off", R.color.bottom_bar_normal_icon_color, R.color.white),
            FontIconTabItem(
                "Plans",
                "argus-FB-tab-plans-OFF", R.color.bottom_bar_normal_icon_color,
                R.color.white
            ),
            FontIconTabItem("Measure", "measureicon", R.color.bottom_bar_normal_icon_color, R.color.white),
            DrawableIconTabItemTint(
                this,
                getString(R.string.library_tab_item_title),
                R.drawable.library_off,
                R.drawable.library_on,
                R.color.grey_color,
                R.color.bottom_bar_normal_icon_color,
                R.color.bottom_bar_normal_icon_color,
                R.color.white
            ),
            FontIconTabItem(
                getString(R.string.more_tab_item_title),
                "argus-main-nav", R.color.bottom_bar_normal_icon_color,
                R.color.white
            )
        )
    }

    private val preferencesService: IHRPreferences = IHRPreferencesImpl()
    /**
     * Assigned in onCreate before updateAppOpenedCount runs; that method dereferences it with !!.
     */
    private var appCountPreferences: SharedPreferences? = null
    /**
     * Remote override map; when non-null, update() may show the premium starter screen.
     */
    private var premiumLastChance: HashMap<String, Any>? = null

    /**
     * Updated from the heart rate check-in count callbacks and compared against the
     * fifteen-measurement threshold.
     */
    var checkInCount: Int = 0
        private set
    @JvmField
    @BindView(com.tellalio.instantheartrate.full.R.id.root)
    var root: ViewGroup? = null
    @JvmField
    @BindView(com.tellalio.instantheartrate.full.R.id.toolbar_tab_view)
    var tabLayout: TabLayout? = null
    /**
     * These newsletter fields are filled by displayHealthlineNewsletterView and the extras, then
     * forwarded to the newsletter screen.
     */
    private var healthLineTextFromAZB: String? = null
    var mainPageFragmentAdapter: MainActivityPagerAdapter? = null
    private var isPremium: Boolean = false
    private var isFromFbGPlus: Boolean = false
    private var accountCreationMethod: String? = null
    private var showEnrollmentToggle: Boolean = false
    private var defaultCheckBox: Boolean = false
    /**
     * Created by initializeInterstitialAd from setupAds or update; onMeasurementComplete
     * dereferences it with !!, so it must exist before a measurement completes without a rate-us
     * dialog.
     */
    private var mInterstitialAdController: InterstitialAdController? = null
    var statistics: List<InsightsStatistic>? = null
    /**
     * Delegate for the time span callbacks below; while it is null, shouldChange returns false and
     * the other two calls do nothing.
     */
    private var mTimeSpanRangeChangedListener: OnTimeSpanRangeChangedListener? = null
    /**
     * Null means no PAGER_POSITION extra, in which case setupViewPager falls back to the measure
     * page.
     */
    private var defaultPagerPosition: Int? = null
    private var firstLaunch: Boolean = false
    private var activateAccount: Boolean = false
    var authenticationStarted: Boolean = false
    /**
     * True after a state restore, which keeps onProfileReceived from opening PostPremiumActivity a
     * second time.
     */
    private var overlayShowCalled: Boolean = false
    private var showOverlayView: Boolean = false
    /**
     * Set only by refreshBannerSpacing.
     */
    @JvmField
    var showPager: Boolean = false
    /**
     * Reassigned for each tab while setupTabIcons loops, so after the loop it refers to the last
     * tab's navigation item.
     */
    private lateinit var tabs: NavigationItem
    private var userProfile: UserProfile? = null

    private var initiallyLaunchRegistrationGift: Boolean = false

    /**
     * A result with this code, or with 1001, makes onActivityResult finish the activity.
     */
    private val RESULT_CODE = 1005
    /**
     * Shared use case that tracks whether resting heart rate logging is running and whether a
     * measurement is pending.
     */
    private val restingHeartRateUseCase = CalendarRestingHeartRateLoggingUseCase.getInstance()
    private val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()

    // Switches to the fourth tab when a video workout is chosen.
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "video_workouts_choosen") {
                activity_main_view_pager!!.currentItem = 3
            }
        }
    }

    /**
     * Starts at the measure page index, can be overridden by the VIEW_PAGER_CURRENT_ITEM extra,
     * and then follows the page in onPageSelected.
     */
    var viewPagerCurrentItem = INSTANT_HEART_RATE_MAIN_FRAGMENT_INDEX

    /**
     * Null when the pager has no adapter yet or when the page at index 4 is not a
     * ProfileSettingsFragment.
     */
    private val profileSettingsFragment: ProfileSettingsFragment?
        get() {
            val adapter = activity_main_view_pager.adapter as MainActivityPagerAdapter?
                ?: return null
            val fragment = adapter.getFragment(PROFILE_SETTINGS_FRAGMENT_INDEX)
            return if (fragment is ProfileSettingsFragment) fragment else null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Start of the startup timing logged further down; only the work in this method is
        // measured.
        val startTime = System.nanoTime()
        super.onCreate(savedInstanceState)
        val session = SessionController.getDefaultSession()
        // Mode 0 is the private mode, so the counter file is visible only to this app.
        appCountPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, 0)
        firstLaunch = preferencesService.isOnLaunch()
        val programSelected = preferencesService.isSelectedProgram()
        activateAccount = preferencesService.isActivateAccount()
        // Any existing session clears the remind-me preference.
        session?.let {
            preferencesService.setRemindMeClicked(false)
        }
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)

        // Keeps one page on each side of the current page alive, so from the measure page the
        // pages at indices 1 and 3 stay in memory.
        activity_main_view_pager.offscreenPageLimit = 1
        activity_main_view_pager.setPagingEnabled(false)

        // Registered before the profile load; update() can therefore run before the pager exists.
        // It is removed again in onDestroy.
        PremiumStatusHandler.addPremiumObserver(this)
        // Extras are read here before any pager exists; viewPagerCurrentItem and
        // defaultPagerPosition come from different keys and are stored separately.
        intent.extras?.let {
            // Override current view pager item.
            if (it.containsKey(IntentConstants.VIEW_PAGER_CURRENT_ITEM)) {
                viewPagerCurrentItem = it.getInt(IntentConstants.VIEW_PAGER_CURRENT_ITEM)
            }

            // Save default page position as instance variable.
            if (it.containsKey(PAGER_POSITION)) {
                defaultPagerPosition = it.getInt(PAGER_POSITION)
            }

            if (it.containsKey(INTENT_PARAM_INITIALLY_LAUNCH_REGISTRATION_GIFT)) {
                initiallyLaunchRegistrationGift = it.getBoolean(INTENT_PARAM_INITIALLY_LAUNCH_REGISTRATION_GIFT)
            }
        }
        // Counts an app open for users with a session or who arrived through the remind-me path.
        if (isRemindMeClick || session != null) {
            updateAppOpenedCount()
        }

        premiumLastChance = AZB.getPremiumLastChanceOverride()
        // The newsletter settings are read only with a session; otherwise showEnrollmentToggle
        // stays false and neither newsletter branch in onProfileReceived can fire.
        session?.let {
            displayHealthlineNewsletterView()
        }

        // Asynchronous; the pager, tabs and ads are built only when the profile arrives in
        // onProfileReceived.
        loadProfile()
        // Register for the local broadcast that switches tabs.
        val messageReceiver = receiver

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            messageReceiver,
            IntentFilter("video_workouts_choosen")
        )

        val endTime = System.nanoTime()
        // Nanoseconds divided by 1e6 give milliseconds, for example 12,500,000 ns becomes 12.5 ms.
        val totalTime = (endTime - startTime) / 1e6
        Log.i(LOG_TAG, "startup time total = $totalTime [ms]")

        // A signed-out user with no session is sent to authentication straight away.
        if (preferencesService.isSignOut() && session == null) {
            setupNonAuthenticatedUser(programSelected)
        }

        // The gift screen opens at most once: the preference set here blocks it on later launches
        // even when the extra is present again.
        if (initiallyLaunchRegistrationGift && !preferencesService.isGiftMeasurementPopup()) {
            launchRegistrationGiftActivity()
            initiallyLaunchRegistrationGift = false
            preferencesService.setGiftMeasurementPopup(true)
        }

        session?.let {
            // Users who updated rather than freshly installed see the welcome onboarding once,
            // guarded by the first-launch preference.
            if (isInstallFromUpdate() && preferencesService.isFirstLaunch()) {
                preferencesService.setIsFirstLaunch(false)
                startActivity(Intent(this, WelcomeOnboardingActivity::class.java))
            }
        }
        activity_main_view_pager.currentItem = INSTANT_HEART_RATE_MAIN_FRAGMENT_INDEX
    }

    /**
     * Open registration gift activity.
     */
    private fun launchRegistrationGiftActivity() {
        RegistrationGiftActivity.start(this)
    }

    /**
     * Check if the app was updated since its first install.
     */
    private fun isInstallFromUpdate(): Boolean {
        return try {
            AppContextProvider.getContext().packageManager.getPackageInfo(packageName, 0).firstInstallTime !=
                    AppContextProvider.getContext().packageManager.getPackageInfo(packageName, 0).lastUpdateTime

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Counts heart rate check-ins and offers login once at least one exists or the app was
     * updated. When called right after loginPopup, legacyPopupShown is already true, so the
     * callback only refreshes checkInCount.
     */
    private fun showAccountCreationPopup() {
        CheckinServiceHelper.countHeartRateCheckins()
            .subscribe({ measurementsTaken ->
                this.checkInCount = measurementsTaken
                if (measurementsTaken >= 1 || isInstallFromUpdate()) {
                    if (!legacyPopupShown) {
                        loginPopup()
                    }
                }
            }, getLogOnError())
            .disposeOnDestroy()
    }

    /**
     * The flag is set after showing the dialog, so both buttons and a back dismissal count as
     * shown. Only the positive button opens authentication.
     */
    private fun loginPopup() {
        val alert = AlertDialog.Builder(getActivity())
        alert.setMessage(getString(R.string.login_text_message))
        alert.setNegativeButton(getString(R.string.may_be_later)) { dilog, _ ->
            dilog.cancel()
        }
        alert.setPositiveButton(getString(R.string.okay)) { dilog, _ ->
            dilog.cancel()
            AuthenticationActivity.start(this)
        }
        alert.create().show()
        legacyPopupShown = true
    }

    /**
     * Refreshes checkInCount from the stored heart rate check-ins, then decides in
     * onCheckMeasurementsTaken whether the last chance trial flow runs.
     */
    private fun showTrialScreen() {
        CheckinServiceHelper.countHeartRateCheckins()
            .subscribe({ measurementsTaken ->
                onCheckMeasurementsTaken(measurementsTaken)
            }, getLogOnError())
            .disposeOnDestroy()
    }

    private fun onCheckMeasurementsTaken(measurementsTaken: Int) {
        checkInCount = measurementsTaken
        if (shouldLimitMeasurements()) {
            limitMeasurements()
        }
    }

    /**
     * True when any of the three trial preferences is unset or the stored user id differs from the
     * current profile's id; for example all three set and the same id gives false. userProfile
     * must be loaded, which onResume ensures before calling showTrialScreen.
     */
    private fun shouldLimitMeasurements(): Boolean {
        return (!preferencesService.isHadTakenLimitedMeasurement()
                || !preferencesService.isHadTakenFiveUnlimitedMeasurement()
                || !preferencesService.isLastChanceTrialPopup()
                || preferencesService.getUserId() != userProfile!!.id)
    }

    /**
     * Only an exact count of 15 qualifies: 14 or 16 return false. At 15 it is true when the last
     * chance popup was never shown or was shown for another user id.
     */
    private fun unlimitedFifteenMeasurement(): Boolean {
        return if (checkInCount == FIFTEEN_MEASUREMENT_COUNT) {
            !preferencesService.isLastChanceTrialPopup()
                    || preferencesService.getUserId() != userProfile!!.id
        } else {
            false
        }
    }

    /**
     * Reloads the profile, and for a user that checkNewUser rejects, with the fifteen-measurement
     * condition met, opens the last chance trial screen. Storing the flag and the user id stops it
     * from reappearing for the same user.
     */
    private fun limitMeasurements() {

        getUserProfile()
            .subscribe { userProfile, _ ->
                this.userProfile = userProfile
                val checkUser =
                    UserProfile.checkNewUser(userProfile!!, LIMIT_MEASUREMENT_DATE, DATE_FORMAT)
                if (!checkUser && unlimitedFifteenMeasurement()) {
                    LastChanceTrialActivity.start(this)
                    preferencesService.setLastChanceTrialPopup(true)
                    preferencesService.setUserId(userProfile.id)
                }
            }
            .disposeOnDestroy()

    }

    /**
     * Builds three statistics over the "value" field, minimum, average and maximum, all formatted
     * as heart rates; the list is rebuilt on every call.
     */
    override fun setupStatistics() {

        var numberFormatter: NumberFormatter = HeartRateFormatter()

        statistics =
            ArrayList<InsightsStatistic>(
                listOf<InsightsStatistic>(
                    InsightsStatistic(
                        getString(R.string.insights_title_low_heartrate),
                        StatisticMethod.MIN,
                        StatisticType.VALUE,
                        "value",
                        numberFormatter
                    ),
                    InsightsStatistic(
                        getString(R.string.insights_title_average_heartrate),
                        StatisticMethod.AVERAGE,
                        StatisticType.VALUE,
                        "value",
                        numberFormatter
                    ),
                    InsightsStatistic(
                        getString(R.string.insights_title_high_heartrate),
                        StatisticMethod.MAX,
                        StatisticType.VALUE,
                        "value",
                        numberFormatter
                    )
                )
            )
    }

    /**
     * Rebuilds the statistics on each call, so the titles always come from the current resources.
     */
    override fun provideInsights(): List<InsightsStatistic> {
        setupStatistics()
        return statistics!!
    }

    /**
     * onSaveInstanceState always stores true, so any recreated instance has overlayShowCalled set
     * and skips the post-premium screen.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState.apply {
            if (containsKey(VIEWED_OVERLAYED_POSTPREMIUM)) {
                overlayShowCalled = getBoolean(VIEWED_OVERLAYED_POSTPREMIUM)
            }
        }
    }

    /**
     * Each call creates a new controller and replaces the field; setupAds and update both call it.
     */
    private fun initializeInterstitialAd() {
        // The resource value is in minutes and is passed to the controller as it is.
        resources.getInteger(R.integer.interstitial_show_delay_in_minutes).let { delayInMin ->
            mInterstitialAdController = InterstitialAdController(
                this,
                R.string.ad_interstitial_id_ihr,
                "HEARTRATE_INTERSTITIAL_PREFERENCE",
                delayInMin
            )
        }
    }

    /**
     * Errors are only logged, so if the profile cannot be loaded onProfileReceived never runs and
     * the pager and tabs are not built.
     */
    private fun loadProfile() {
        getUserProfile().ioSingle()
            .subscribe({ userProfile ->
                onProfileReceived(userProfile)
            }, getLogOnError())
            .disposeOnDestroy()
    }

    private fun getUserProfile(): Single<UserProfile> {
        return userProfileRepository.getUser()
    }

    /**
     * Order matters: the profile is stored first because initFields and the newsletter checks read
     * it, and the login-method extras are read after the pager is built but before the newsletter
     * decisions that depend on isFromFbGPlus.
     */
    private fun onProfileReceived(userProfile: UserProfile) {
        this.userProfile = userProfile
        isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus())
        initFields()
        val extras = intent.extras
        extras?.let {
            if (extras.containsKey(FROM_FB_GPLUS)) {
                isFromFbGPlus = extras.getBoolean(FROM_FB_GPLUS)
            }
            if (extras.containsKey(ACCOUNT_CREATION_METHOD)) {
                accountCreationMethod = extras.getString(ACCOUNT_CREATION_METHOD)
            }
            if (extras.containsKey(SHOWOVERLAY)) {
                showOverlayView = extras.getBoolean(SHOWOVERLAY)
            }
        }
        // Logged when the account was not created through Facebook or Google Plus, enrollment is
        // enabled remotely and the profile already has a newsletter choice.
        if (shouldLogHealthlineEmailSignupComplete()) {
            val logger = AppEventsLogger.newLogger(this)
            val bundle = Bundle()
            bundle.putString(ACCOUNT_CREATION_METHOD, accountCreationMethod)
            bundle.putString(ENROLLED_HEALTH_LINE, userProfile.healthlineArticles.toString())
            logger.logEvent(HEALTHLINE_EMAIL_SIGNUP_COMPLETE, bundle)
        }
        if (shouldStartHealthlineNewsletterActivity())
            startHealthlineNewsletterActivity()
        // The extra opens the post-premium screen only once per instance, and never after a state
        // restore; premium users are skipped.
        if (showOverlayView && !overlayShowCalled) {
            showOverlayView = false
            if (!PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
                // Open postPremiumActivity only if user is not premium
                PostPremiumActivity.start(this)
            }
        }
        // Time span delegate and ads are set up here and again whenever the premium status changes
        // in update().
        setTimeSpanRangeChangedListener()
        setupAds()

        CleverTapEventsLogger()

            .logCleverTapUserProfileEvents(userProfile)
        // Merges gender and birth date kept in preferences into the profile.
        updateUserProfile(userProfile)
    }

    /**
     * Chooses how authentication opens. Not from setup and with no program selected or in program
     * dialog mode: account activation opens it without the skip option, otherwise with skip and no
     * animation. Any other case adds onboarding, for example fromSetups true always takes that
     * branch.
     */
    private fun setupNonAuthenticatedUser(programSelected: Boolean) {
        authenticationStarted = true
        val extras = intent.extras
        // No extras, or extras without the key, both count as false.
        val fromSetups = extras?.getBoolean(FROM_SETUPS) ?: false
        val programMode = preferencesService.isProgramDialog()

        if (!fromSetups && (!programSelected || programMode)) {
            if (activateAccount) {
                AuthenticationActivity.start(this, AuthenticationActivity.Params.NEW_TASK)
            } else {
                AuthenticationActivity.start(
                    this, AuthenticationActivity.Params.NEW_TASK,
                    AuthenticationActivity.Params.ALLOW_SKIP,
                    AuthenticationActivity.Params.NO_ANIMATION
                )
            }
        } else {
            AuthenticationActivity.start(
                this, AuthenticationActivity.Params.NEW_TASK,
                AuthenticationActivity.Params.ALLOW_SKIP,
                AuthenticationActivity.Params.NO_ANIMATION,
                AuthenticationActivity.Params.ON_BOARDING
            )
        }
    }


    /**
     * Must run after setupWithViewPager has created one tab per page; a missing tab at an index
     * just leaves the custom view unset. The current page's item is marked active, and clicking an
     * item selects its page and hides the keyboard.
     */
    private fun setupTabIcons() {
        tabItems.withIndex().forEach { (index, tab) ->
            val tabCustomView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null)
            tabs = tabCustomView.findViewById(R.id.action_tabs)
            tab.bind(tabs)

            //set tab custom view
            toolbar_tab_view.getTabAt(index)?.customView = tabCustomView

            if (activity_main_view_pager.currentItem == index) {
                tabs.setActive(true)
            }

            tabs.setOnClickListener {
                activity_main_view_pager.setCurrentItem(index)
                KeyboardUtils.hideSoftKeyboard(tabs)
            }
        }
    }

    /**
     * The adapter receives the current item at creation. The page listener is added after the jump
     * to the starting page, so that jump does not reach onPageSelected: the page shown first is
     * reported once the pager has laid out its pages.
     */
    private fun setupViewPager() {
        // The adapter is handed the pager's current item at the time of creation, before the pager
        // has any adapter.
        mainPageFragmentAdapter = MainActivityPagerAdapter(
            this, supportFragmentManager, this,
            activity_main_view_pager.currentItem
        )
        activity_main_view_pager.adapter = mainPageFragmentAdapter

        // Falls back to the measure page when no PAGER_POSITION extra was given.
        activity_main_view_pager.setCurrentItem(defaultPagerPosition ?: INSTANT_HEART_RATE_MAIN_FRAGMENT_INDEX, true)

        activity_main_view_pager.addOnPageChangeListener(this)
        // Posted so the notification runs after the pager has laid out its pages and the fragments
        // exist.
        activity_main_view_pager.post { notifyInstantHeartRateFragment(activity_main_view_pager.currentItem) }
    }

    /**
     * Reads the nested remote config map under "healthline_articles"; missing keys leave the
     * defaults, but "show_enrollment_toggle" and "default" must hold Booleans or the casts throw.
     * Any value under "title" is turned into a string.
     */
    private fun displayHealthlineNewsletterView() {
        val healthLineArticlesMap = AZB.getHealthlineArticles()
        healthLineArticlesMap?.let {
            if (healthLineArticlesMap.containsKey("healthline_articles")) {
                val listOfArticles =
                    healthLineArticlesMap["healthline_articles"] as HashMap<String, Any>
                if (listOfArticles.containsKey("show_enrollment_toggle")) {
                    showEnrollmentToggle = listOfArticles["show_enrollment_toggle"] as Boolean
                }
                if (listOfArticles.containsKey("title")) {
                    healthLineTextFromAZB = listOfArticles["title"].toString()
                }
                if (listOfArticles.containsKey("default")) {
                    defaultCheckBox = listOfArticles["default"] as Boolean
                }
            }

        }
    }

    /**
     * A new delegate is created on each call, from the profile load and from every premium update.
     */
    private fun setTimeSpanRangeChangedListener() {
        mTimeSpanRangeChangedListener =
                TimeSpanChangeListenerFactory.promptingUpgradeTo("com.tellalio.instantheartrate.full").create(resources)

    }

    /**
     * Increments the stored open count: a missing value reads as 0 and is written as 1, a stored 4
     * becomes 5. apply writes asynchronously.
     */
    private fun updateAppOpenedCount() {
        var appCount: Int

        appCount = appCountPreferences!!.getInt(APP_OPENED, 0)
        appCount++
        val editor = appCountPreferences!!.edit()
        editor.putInt(APP_OPENED, appCount)
        editor.apply()
    }

    /**
     * Undoes the observer and receiver registrations from onCreate and releases the ad controller
     * and the adapter.
     */
    override fun onDestroy() {
        PremiumStatusHandler.removePremiumObserver(this)
        super.onDestroy()
        mInterstitialAdController?.onDestroy()
        mainPageFragmentAdapter?.destroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    /**
     * Only intents delivered to an existing instance reach handleIntent; the launch intent read in
     * onCreate is not passed through it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * A null HANDLED_FROM value compares unequal to ARGUS, so no dialog appears.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent != null && intent.hasExtra(HANDLED_FROM)) {
            val extras = intent.extras
            if (extras!!.getString(HANDLED_FROM).equals(ARGUS, ignoreCase = true)) {
                showDialog()
            }
        }
    }

    /**
     * The layout request only runs when the adapter exists and the measure page is shown, for
     * logged-in users or updated installs.
     */
    override fun onResume() {
        super.onResume()
        val isPremiumUser: Boolean = PremiumStatus.isPremium(UserProfile.getPremiumStatus())

        if ((SessionController.isUserLoggedIn() || isInstallFromUpdate()) && mainPageFragmentAdapter != null
            && activity_main_view_pager.currentItem == INSTANT_HEART_RATE_MAIN_FRAGMENT_INDEX
        ) {
            requestLayoutOnHeartRateFragment()
        }
        // Back on the screen, the page shown is reported again, so the measure page measures.
        if (mainPageFragmentAdapter != null) notifyInstantHeartRateFragment(activity_main_view_pager.currentItem)
        // Logged-in users without premium go through the trial check; the profile is loaded first
        // when missing, because shouldLimitMeasurements reads its id.
        if (SessionController.isUserLoggedIn() && !isPremiumUser) {
            if (userProfile != null) {
                showTrialScreen()
            } else {
                getUserProfile()
                    .subscribe({ userProfile ->
                        this.userProfile = userProfile
                        showTrialScreen()
                    }, getLogOnError())
                    .disposeOnDestroy()
            }
        }
    }

    /**
     * Returns the first InstantHeartRateFragment among the fragments held by the support fragment
     * manager, or null.
     */
    private fun getHeartRateFragment(): InstantHeartRateFragment? {
        val fragmentManager = supportFragmentManager
        val fragments = fragmentManager.fragments
        return findInstantHeartRateFragment(fragments)
    }

    private fun requestLayoutOnHeartRateFragment() {
        val heartRateFragment = getHeartRateFragment() ?: return
        heartRateFragment.requestContentLayout()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Always stores true, whether or not the post-premium screen was actually opened.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putBoolean(VIEWED_OVERLAYED_POSTPREMIUM, true)
        }
    }

    /**
     * Builds the pager and tabs first, then the tab listener that needs them, then tints the
     * status bar and toolbar.
     */
    private fun initFields() {
        //notification bar background color fix
        val tintHelper = TintDrawableHelper(this)
        setupViewPagerAdapter()

        // tabLayout is bound in onCreate, so this runs only after setContentView and
        // ButterKnife.bind.
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Moves the pager, keeps the adapter's current index in step and notifies the heart
            // rate fragment; the custom view's navigation item is then highlighted.
            override fun onTabSelected(tab: TabLayout.Tab) {
                KeyboardUtils.hideKeyboard(this@MainActivity)
                activity_main_view_pager.setCurrentItem(tab.position)
                mainPageFragmentAdapter!!.currentIndex = tab.position
                notifyInstantHeartRateFragment(tab.position)
                val tabLayout = tab.customView
                if (tabLayout != null) {
                    val view = tabLayout.findViewById<View>(R.id.action_tabs)
                    (view as NavigationItem).setActive(true)
                }

            }

            // Clears the highlight; the cast assumes the custom view was inflated by
            // setupTabIcons.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabLayout = tab.customView
                if (tabLayout != null) {
                    val view = tabLayout.findViewById<View>(R.id.action_tabs)
                    (view as NavigationItem).setActive(false)
                }

            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        val toolbar = findViewById<Toolbar>(com.tellalio.instantheartrate.full.R.id.toolbar_main)

        tintHelper.setupStatusBarBackgroundFromTheme(this)
        tintHelper.setupToolbarBackgroundFromTheme(toolbar)

    }

    /**
     * The adapter must exist here, which holds because the listener is added only after the
     * adapter is set. Its index is updated before the notification.
     */
    override fun onPageSelected(position: Int) {
        mainPageFragmentAdapter!!.currentIndex = position
        notifyInstantHeartRateFragment(position)
        // Remember the selected page.
        viewPagerCurrentItem = position
    }

    /**
     * Compares by identity the heart rate fragment held by the fragment manager with the adapter's
     * item for the position, so this depends on getItem returning that same instance. Nothing
     * happens until the fragment is at least CREATED. For example, position 0 gives a different
     * item, so the fragment hears onNavigatedAway; position 2 gives onNavigatedTo, a layout
     * request and, while resting logging is running, a new measurement.
     */
    private fun notifyInstantHeartRateFragment(position: Int) {
        val fragmentManager = supportFragmentManager
        val fragments = fragmentManager.fragments
        val currentFragment = mainPageFragmentAdapter!!.getItem(position)
        val ihrFragment = findInstantHeartRateFragment(fragments) ?: return
        val ihrState = ihrFragment.lifecycle.currentState

        if (ihrState.isAtLeast(Lifecycle.State.CREATED)) {
            if (ihrFragment === currentFragment) {
                ihrFragment.onNavigatedTo()
            } else {
                ihrFragment.onNavigatedAway()
            }

            if (currentFragment is InstantHeartRateFragment && restingHeartRateUseCase.isStarted()) {
                restingHeartRateUseCase.startMeasurement(ihrFragment)
            }

            // Force ihr fragment to recalculate layout if current fragment is ihr.
            if (position == INSTANT_HEART_RATE_MAIN_FRAGMENT_INDEX) {
                ihrFragment.requestContentLayout()
            }
        }
    }

    /**
     * Returns the first match in list order; a null list or no match gives null.
     */
    private fun findInstantHeartRateFragment(fragments: List<Fragment>?): InstantHeartRateFragment? {
        if (fragments != null) {
            for (fragment in fragments) {
                if (fragment is InstantHeartRateFragment) {
                    return fragment
                }
            }
        }
        return null
    }

    /**
     * Every branch is checked in turn, and finish() does not stop the method, so the heart rate
     * fragment is still updated after a finishing result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleProfileSettingsOnActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_CODE) {
            finish()
        }
        // Only a successful result for the resting request code counts, and only while logging is
        // still running.
        if (resultCode == Activity.RESULT_OK && requestCode == END_RESTING_HEART_RATE_MEASUREMENT && restingHeartRateUseCase.isStarted()) {
            restingHeartRateUseCase.onMeasured(this)
        }
        if (resultCode == 1001) {
            finish()
        }
        if (activity_main_view_pager != null) {
            updateIHRFragment(requestCode)
        }
    }

    /**
     * Forwards results only while the profile settings page is shown; on other pages they are not
     * passed on.
     */
    private fun handleProfileSettingsOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (activity_main_view_pager != null
            && activity_main_view_pager.currentItem == PROFILE_SETTINGS_FRAGMENT_INDEX
        ) {
            profileSettingsFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Switches with animation to the ihr fragment at position 2.
     */
    override fun switchToInstantHeartRateMainFragment() {
        activity_main_view_pager.setCurrentItem(INSTANT_HEART_RATE_MAIN_FRAGMENT_INDEX, true)
    }

    /**
     * Animated jump to the first page.
     */
    fun switchToInsightsFragment() {
        activity_main_view_pager.setCurrentItem(INSIGHTS_FRAGMENT_INDEX, true)
    }

    override fun switchToPlanTab() {
        activity_main_view_pager.setCurrentItem(PLAN_TAB_INDEX, true)
    }

    fun switchToProfileSettingsFragment() {
        activity_main_view_pager.setCurrentItem(PROFILE_SETTINGS_FRAGMENT_INDEX, true)
    }

    /**
     * Jumps without animation to any page index.
     */
    fun switchToPage(page: Int) {
        activity_main_view_pager.setCurrentItem(page, false)
    }

    /**
     * Request code 101 opens hydration details, 103 steps details and 105 the remote alert message
     * on the heart rate page; other codes and a non-heart-rate item are ignored.
     */
    private fun updateIHRFragment(requestCode: Int) {
        val adapter = activity_main_view_pager.adapter as MainActivityPagerAdapter?
            ?: return
        val fragment = adapter.getItem(INSTANT_HEART_RATE_MAIN_FRAGMENT_INDEX) ?: return

        when (requestCode) {
            101 -> {
                showHydrationDetails(fragment)
            }
            103 -> {
                showStepsDetails(fragment)
            }
            105 -> {
                showAZBAlterMsg(fragment)
            }
        }
    }

    private fun showHydrationDetails(viewPagerFragment: Fragment) {
        if (viewPagerFragment is InstantHeartRateFragment) {
            viewPagerFragment.showHydrationDetails()
        }
    }

    private fun showStepsDetails(viewPagerFragment: Fragment) {
        if (viewPagerFragment is InstantHeartRateFragment) {
            viewPagerFragment.showStepsDetails()
        }
    }

    private fun showAZBAlterMsg(viewPagerFragment: Fragment) {
        if (viewPagerFragment is InstantHeartRateFragment) {
            viewPagerFragment.showAZBAlterMsg()
        }
    }

    /**
     * Delegates to the listener built in setTimeSpanRangeChangedListener, answering false while it
     * is not yet created.
     */
    override fun shouldChangeTimeSpanRangeController(
        activity: Activity,
        fragment: Fragment,
        controller: TimeSpanRangeController
    ): Boolean {
        return mTimeSpanRangeChangedListener?.shouldChangeTimeSpanRangeController(
            activity, fragment, controller
        )
            ?: false
    }

    override fun onChangeTimeSpanRangeController(
        activity: Activity,
        fragment: Fragment,
        controller: TimeSpanRangeController
    ) {
        mTimeSpanRangeChangedListener?.onChangeTimeSpanRangeController(
            activity, fragment, controller
        )
    }

    override fun setupTimeSpanRangeViewForController(
        activity: Activity,
        fragment: Fragment,
        controller: TimeSpanRangeController,
        view: Checkable
    ) {
        mTimeSpanRangeChangedListener?.setupTimeSpanRangeViewForController(
            activity, fragment, controller, view
        )
    }

    /**
     * Chooses one of three paths. A due rate-us dialog runs performAfterAdd, which rates and then
     * saves with a listener that may rate again; otherwise a due interstitial is shown first and
     * the save runs after it; otherwise the save runs at once. Logged-out users who have not seen
     * the login popup then get it.
     */
    override fun onMeasurementComplete(
        fragment: InstantHeartRateFragment,
        scanningData: HeartRateScanningMetadata
    ) {
        val activity: MainActivity = this
        // Both runnables skip saving if the activity is finishing by then.
        val performAfterAdd = Runnable {
            val rater = AZB.getTwoStepRater()
            activity.rateMeasurement(rater)
            if (ContextUtils.isNotFinishing(activity)) {
                //saving measurement values
                val controller: HeartRateMeasurementController =
                    HeartRate2020MeasurementController(
                        activity,
                        restingHeartRateUseCase.provideTags()
                    )

                val listener =
                    object :
                        HeartRateMeasurementController.OnHandleHeartRateMeasurementComplete {
                        override fun onComplete(showRater: Boolean, checkin: ICheckIn?) {
                            if (showRater) {
                                activity.rateMeasurement(rater)
                            }
                        }
                    }

                // While resting logging is running, the resting request code is passed so the
                // result comes back through onActivityResult.
                if (restingHeartRateUseCase.isStarted()) {
                    controller.handleHeartRateMeasurement(
                        scanningData,
                        true,
                        END_RESTING_HEART_RATE_MEASUREMENT,
                        listener
                    )
                } else {
                    controller.handleHeartRateMeasurement(scanningData, true, completeListener = listener)
                }
            }
        }

        // Same save as performAfterAdd but without rating, for the interstitial and direct paths.
        val performAfterViewResultDelay = Runnable {
            if (ContextUtils.isNotFinishing(activity)) {
                //saving measurement values
                val controller: HeartRateMeasurementController =
                    HeartRate2020MeasurementController(
                        activity,
                        restingHeartRateUseCase.provideTags()
                    )
                Log.d(LOG_TAG, "pre-handleHeartRateMeasurement")
                if (restingHeartRateUseCase.isStarted()) {
                    controller.handleHeartRateMeasurement(
                        scanningData, END_RESTING_HEART_RATE_MEASUREMENT
                    )
                } else {
                    controller.handleHeartRateMeasurement(scanningData)
                }
            }
        }

        // A default controller decides whether the rate-us path is taken.
        val rateUs = RateUsController(this)
        if (rateUs.shouldShowRateUsDialog()) {
            performAfterAdd.run()
        } else if (mInterstitialAdController!!.shouldShowInterstitial()) {
            mInterstitialAdController!!
                .showInterstitialAnd(performAfterViewResultDelay)
        } else {
            performAfterViewResultDelay.run()
        }

        if (!SessionController.isUserLoggedIn() && !legacyPopupShown) {
            loginPopup()
            showAccountCreationPopup()
        }
    }

    /**
     * Posts on a Handler for the calling thread's looper after DELAY milliseconds. The remote
     * rater config is used when given, otherwise the default controller, and the dialog only shows
     * if that controller says it should.
     */
    fun rateMeasurement(heartRateRater: HashMap<String, Any>?) {
        Handler().postDelayed({
            val rateUs: RateUsController
            if (heartRateRater != null) {
                rateUs = RateUsController(this, heartRateRater)
            } else {
                rateUs = RateUsController(this)
            }

            if (rateUs.shouldShowRateUsDialog()) {
                if (heartRateRater != null)
                    rateUs.showRateUsDialog(this, heartRateRater)
                else
                    rateUs.showRateUsDialog(this)
            }
        }, DELAY.toLong())
    }

    /**
     * True only for the free version, without premium, with a monitor banner set configured; for
     * example a premium user always gets false.
     */
    private fun refreshBannerSpacing() {
        val isFreeVersion = PaidFeaturesPolicyProvider.from(this).isFreeVersion()
        val isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus())
        showPager = isFreeVersion && !isPremium && AZB.getMonitorBannerSet() != null
    }

    /**
     * Called when the premium status changes. A null status skips the premium recalculation but
     * still refreshes banner spacing, ads and the time span delegate. The starter screen needs a
     * loaded profile, a logged-in user and the last-chance override.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus?) {
        if (data != null) {
            isPremium = PremiumStatus.isPremium(data)
            if (userProfile != null && SessionController.isUserLoggedIn()) {
                if (premiumLastChance != null)
                    ShowPremiumStarterScreenUseCase.showStarterKit(
                        this, firstLaunch, authenticationStarted,
                        preferencesService, isPremium
                    )

            }
        }
        refreshBannerSpacing()
        setupAds()
        setTimeSpanRangeChangedListener()
        initializeInterstitialAd()

        // root is bound in onCreate; invalidate redraws the layout after the ad and banner
        // changes.
        root!!.invalidate()
    }

    /**
     * Gives callers the activity as a context; loginPopup uses it to build its dialog.
     */
    override fun getActivity(): Activity {
        return this
    }

    /**
     * Both stored values are read before the preferences are cleared, so in this call they still
     * overwrite the profile even when it already had a birthday or gender.
     */
    private fun updateUserProfile(userProfile: UserProfile) {
        val gender = preferencesService.getGenderValue()
        val DOB = preferencesService.getDateOfBirthValue()
        if (userProfile.birthday != null) {
            preferencesService.setDateOfBirthValue("")
        }
        if (userProfile.gender != null) {
            preferencesService.setGenderValue("")
        }
        if (DOB.isNotEmpty()) {
            // Values containing D, M or Y are not parsed; others must be two-digit month,
            // two-digit day and four-digit year separated by slashes, read as GMT midnight, or
            // parse throws.
            if (!DOB.contains("D") && !DOB.contains("M") && !DOB.contains("Y")) {
                val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("GMT")
                userProfile.birthday = sdf.parse(DOB)
            }
        }
        // Matching is case-insensitive; any other text leaves the profile's gender unchanged.
        if (gender.isNotEmpty()) {
            if (gender.equals("Female", ignoreCase = true)) {
                userProfile.gender = Gender.FEMALE
            }
            if (gender.equals("Male", ignoreCase = true)) {
                userProfile.gender = Gender.MALE
            }
        }
        TestProfileRepositoryImpl.updateUser(userProfile)
    }

    /**
     * Requires the account not to come from Facebook or Google Plus, while
     * shouldStartHealthlineNewsletterActivity requires it to, so both cannot be true together. The
     * profile must be loaded.
     */
    fun shouldLogHealthlineEmailSignupComplete(): Boolean {
        return !isFromFbGPlus && showEnrollmentToggle && userProfile!!.healthlineArticles != null
    }

    /**
     * Sends the profile email and the remote newsletter settings to the newsletter screen;
     * userProfile must be loaded.
     */
    fun startHealthlineNewsletterActivity() {
        val intent = Intent(this, HealthlineNewsletter::class.java)
        intent.putExtra(EMAIL_KEY, userProfile!!.email)
        intent.putExtra(DEFAULT_CHECKBOX_KEY, defaultCheckBox)
        intent.putExtra(HEALTHLINE_TEXT_FROM_AZB_KEY, healthLineTextFromAZB)
        intent.putExtra(ACCOUNT_CREATION_METHOD_KEY, accountCreationMethod)
        startActivity(intent)
    }

    /**
     * True for a session user from Facebook or Google Plus who has no newsletter choice yet, with
     * enrollment enabled remotely.
     */
    fun shouldStartHealthlineNewsletterActivity(): Boolean {
        return SessionController.getDefaultSession() != null && isFromFbGPlus && userProfile!!.healthlineArticles == null && showEnrollmentToggle
    }

    /**
     * Ads setup is only the interstitial controller here.
     */
    fun setupAds() {

            this.initializeInterstitialAd()

    }

    /**
     * Order matters: the adapter must exist before setupWithViewPager creates tabs from its pages,
     * and those tabs must exist before setupTabIcons fills their custom views.
     */
    private fun setupViewPagerAdapter() {
        setupViewPager()
        tabLayout!!.setupWithViewPager(activity_main_view_pager)

        setupTabIcons()
    }

    /**
     * Shows the all-set message after a HANDLED_FROM intent.
     */
    private fun showDialog() {
        val context = this
        val dialog = DialogUtils(context)
        dialog.showAlertDialog(
            getString(R.string.tile_all_set),
            getString(R.string.message_log_health_activity), context
        )
    }

    /**
     * Starts resting heart rate logging; measurements follow when the heart rate page is shown and
     * report back through onActivityResult.
     */
    override fun startRestingHeartRateLoggingFromCalendar() {
        restingHeartRateUseCase.start(this)
    }

    /**
     * End resting heart rate logging unless a measurement is still pending.
     */
    override fun onStop() {
        super.onStop()

        if (!restingHeartRateUseCase.isMeasurementPending()) {
            restingHeartRateUseCase.end()
        }
    }

    /**
     * Reads the live pager state rather than the viewPagerCurrentItem field.
     */
    override fun getCurrentViewPagerItem(): Int {
        return activity_main_view_pager.currentItem
    }

    /**
     * The synthetic view property is null until the layout has been set in onCreate.
     */
    override fun isViewPagerInitialized(): Boolean {
        return activity_main_view_pager != null
    }

}
