/*
 * Runs the app's start-up sequence and sends the user on to the next screen. onCreate reads the
 * launch source, builds the file-system migration use case, and then starts a single Completable
 * with a loading state: settings sync, then the education library cache, then the migration.
 * Whether that chain completes or fails, the session decides what happens next. A logged-in user
 * gets a premium status check before the main screen opens, and anyone else goes to
 * authentication. Subclasses supply the layout and can replace the migrator and the logged-in and
 * logged-out handlers.
 */
package com.tellalio.android.argus.launcher

import android.os.Bundle
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.education.EduLibService
import com.tellalio.android.argus.education.EduLibServiceImpl
import com.tellalio.android.argus.goal.GoalCache
import com.tellalio.android.argus.logs.UserProfileLogger
import com.tellalio.android.argus.logs.UserProfileLoggerImpl
import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.migrations.api30.files.Api30AppFileSystemMigrator
import com.tellalio.android.argus.migrations.api30.files.Api30MigrationUseCase
import com.tellalio.android.argus.onboarding.ArgusParameters
import com.tellalio.android.argus.settings.VersionRetriever
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.withLoading
import com.tellalio.android.argus.utils.UiUtils
import io.reactivex.CompletableSource
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

abstract class BaseLauncherActivity : BaseCommonActivity(), Loadable {

    // Created when first used, after the settings sync, since it reads the library's settings once.
    private val educationLibraryService: EduLibService by lazy { EduLibServiceImpl() }

    /**
     * Read from the LAUNCHED_FROM extra in onCreate; it decides whether authentication shows its
     * dialog.
     */
    protected var launchedFrom = BaseLauncherActivity.DEFAULT_LAUNCHED_FROM_VALUE

    private val userProfileLogger: UserProfileLogger = UserProfileLoggerImpl()

    private val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()

    /**
     * Assigned in onCreate before loadSettingsAndStartInitialFlow runs, because the migration step
     * of that chain reads it.
     */
    private lateinit var api30MigrationUseCase: Api30MigrationUseCase

    abstract val layoutResId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UiUtils.setupFullscreen(this)
        setContentView(layoutResId)

        val extras = intent.extras
        // The default is replaced only when the key is present, and a key mapped to null still
        // falls back to the default.
        if (extras != null && extras.containsKey(BaseLauncherActivity.LAUNCHED_FROM)) {
            launchedFrom = extras.getString(BaseLauncherActivity.LAUNCHED_FROM) ?: BaseLauncherActivity.DEFAULT_LAUNCHED_FROM_VALUE
        }

        // Must stay before loadSettingsAndStartInitialFlow, or the chain would read the lateinit
        // field before it is set.
        api30MigrationUseCase = Api30MigrationUseCase(provideApi30AppFileSystemMigrator())

        loadSettingsAndStartInitialFlow()
    }

    /**
     * Open so a subclass can supply another migrator; onCreate calls it once.
     */
    open fun provideApi30AppFileSystemMigrator() = Api30AppFileSystemMigrator()

    private fun loadSettingsAndStartInitialFlow() {
        val activity = this

        // The sync is keyed by the current version code, and its emitted value is ignored. The
        // migration receives the raw observer, so the chain moves on only once migrate signals
        // completion or an error on it.
        val eduCacheAndMigrationCompletable = AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode())
                .flatMapCompletable { educationLibraryService.cacheLibraryData() }
                .andThen(CompletableSource { api30MigrationUseCase.migrate(it, activity) })
                .ioCompletable()
                .withLoading(this)

        // Both branches start the login flow, so a failed sync, cache or migration is logged but
        // never keeps the user on the launcher.
        val disposable = eduCacheAndMigrationCompletable
                .subscribe(Action {
                    Log.d(LOG_TAG, "startInitialLoginFlow")
                    activity.startInitialLoginFlow()
                }, Consumer {
                    logOnError(it)
                    activity.startInitialLoginFlow()
                })

        disposeOnDestroy(disposable)
    }

    private fun startInitialLoginFlow() {
        if (SessionController.isUserLoggedIn()) {
            val premiumStatusHandler = PremiumStatusHandler()
            val disposable = premiumStatusHandler.checkAndSetUserStatus()
                    .subscribe { _, e ->
                        if (e != null) {
                            Log.e(e)
                        }
                        // Runs after a successful check and after a failed one, so a failed
                        // premium check still lets the user in.
                        onPremiumStatusChecked()
            }
            disposeOnDestroy(disposable)
        } else {
            onUserNotLoggedIn()
        }
    }


    /**
     * Navigation happens first, and profile logging starts afterwards without delaying it.
     */
    private fun onPremiumStatusChecked() {
        onUserLoggedIn()
        logLoggedInUser()
    }

    private fun logLoggedInUser() {
        val disposable = userProfileRepository
                .getUser()
                .subscribe(Consumer {
                    userProfileLogger.logUserProfile(it)
                    // The premium status comes from UserProfile's static accessor, not from the
                    // user just loaded.
                    userProfileLogger.logUserPremiumStatus(UserProfile.getPremiumStatus())
                }, Consumer(logOnError))
        disposeOnDestroy(disposable)
    }

    open fun onUserNotLoggedIn() {
        launchAuthActivity()
        finish()
    }

    /**
     * The main screen is launched before the goal refresh starts and before this activity
     * finishes.
     */
    open fun onUserLoggedIn() {
        launchMainActivity()
        GoalCache.getInstance().updateGoalsFromUserProfileAsync()
        finish()
    }

    protected fun launchMainActivity() {
        MainActivity.start(this)
    }

    protected open fun launchAuthActivity(showDialog: Boolean?, launchedFrom: String?) {
        AuthenticationActivity.start(this, showDialog, launchedFrom,
                AuthenticationActivity.Params.CLEAR_TASK, AuthenticationActivity.Params.NEW_TASK, AuthenticationActivity.Params.NO_ANIMATION)
    }

    protected fun launchAuthActivity() {
        val argusParameters = ArgusParameters(this)
        // A non-default launch source shows the dialog and is passed on with it
        val showAppIsDialog = if (!launchedFrom.equals(BaseLauncherActivity.DEFAULT_LAUNCHED_FROM_VALUE, ignoreCase = true)) true else null
        // Example: launchedFrom "Widget" gives showDialog true and source "Widget", while the
        // default value gives null for both, never false.
        launchAuthActivity(showAppIsDialog,if (showAppIsDialog != null && launchedFrom.isNotEmpty()) launchedFrom else null)
        // The first-launch flag is cleared only after authentication has been started.
        argusParameters.setIsFirstLaunch(false)
        finish()
    }

    companion object {
        private val LOG_TAG = BaseLauncherActivity::class.java.simpleName
        const val LAUNCHED_FROM = "LaunchedFrom"
        const val DEFAULT_LAUNCHED_FROM_VALUE = ""
    }

}
