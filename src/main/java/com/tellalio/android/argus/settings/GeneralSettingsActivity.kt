/*
 * Shows the signed-in user's profile and app settings and writes edits back to the profile
 * repository. onCreate wires the views and subscribes to the user. Each delivered profile goes to
 * showUser, which creates a SettingsHelper and either binds CheckInsSyncService or builds the
 * signed-out view at once. When the service connects, build() fills the settings fragments and the
 * switcher moves from the loading child (0) to the settings child (1). onResume fetches the user
 * again and rebuilds the helper. onPause unbinds and saves the helper's profile unless sign-out or
 * account deletion cleared shouldUpdateUser.
 */
package com.tellalio.android.argus.settings

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileManager
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.rate.KnowledgeBaseActivity
import com.tellalio.android.argus.rate.SuggestionActivity
import com.tellalio.android.argus.rate.TechnicalSupportPresenter
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.instantheartrate.full.BuildConfig

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Serves as the options listener for the three settings fragments, the screen and dialog-state
 * listener for TechnicalSupportPresenter, and a premium-status watcher. Subclasses can override
 * build, defaultBuild, createSettingsHelper, showUser and the two intent factories.
 */
open class GeneralSettingsActivity : DisposableActivity(), OptionsFragment.OnOptionValueChangeListener,
        TechnicalSupportPresenter.Screen, TechnicalSupportPresenter.DialogStateListener, PremiumStatusHandler.PremiumWatcher {

    /**
     * Assigned in showUser and onResume. The service callback, onActivityResult, onPause and
     * onOptionValueChanged check isInitialized first. onOptionValueLaunchUri, the avatar and
     * background click handlers and build() read it directly, so they need it assigned beforehand.
     */
    protected lateinit var settingsHelper: SettingsHelper

    /**
     * Lazy lookups resolve on first access, which must come after setContentView in onCreate.
     * Every new SettingsHelper is given these same two views.
     */
    protected val fullNameEditText: EditText by lazy { findViewById<EditText>(R.id.edit_text_user_full_name) }
    protected val quoteEditText: EditText by lazy { findViewById<EditText>(R.id.edit_text_user_quote) }
    /**
     * Set to child 0 in onCreate, then to child 1 either when the service connects with a helper
     * present or in showUser when no user is logged in.
     */
    private val mProgressSettingsSwitcher: ViewSwitcher by lazy { findViewById<ViewSwitcher>(com.tellalio.instantheartrate.full.R.id.view_switcher_progress_settings) }

    /**
     * Non-null only from onServiceConnected until onPause. onPause uses it as the sign that an
     * unbind is needed.
     */
    private var checkInsSyncServiceBinder: CheckInsSyncServiceBinder? = null
    /**
     * Set right after bindService in showUser and cleared on unbind. If onPause never unbinds
     * because no binder arrived, onDestroy still unbinds.
     */
    private var serviceBound = false
    /**
     * Null when the layout has no action_technical_support view. In that case the support setup,
     * the tag updates and the intent-driven click all do nothing.
     */
    private var technicalSupport: View? = null

    private lateinit var userProfileFragment: UserProfileFragment

    /**
     * True from onCreate. The sign-out and post-delete confirm handlers set it to false before
     * leaving, so the next onPause does not push the profile back.
     */
    var shouldUpdateUser = true

    private val mServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // A connection that arrives after the activity is finishing is ignored, and the binder
            // is not stored.
            if (ContextUtils.isGoneOrFinishing((this@GeneralSettingsActivity as Activity))) return
            Log.d(LOG_TAG, "Service connected")
            this@GeneralSettingsActivity.checkInsSyncServiceBinder = service as CheckInsSyncServiceBinder

            // If no helper exists yet, the binder is kept but nothing is built. The later showUser
            // or onResume path builds instead.
            if (this@GeneralSettingsActivity::settingsHelper.isInitialized) {
                settingsHelper.updateProfileWeight(checkInsSyncServiceBinder!!.service)
                build()
                mProgressSettingsSwitcher.displayedChild = 1
            }
        }

        // Only logs; the stored binder is kept until onPause.
        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(LOG_TAG, "Service disconnected")
        }
    }

    /**
     * Called while registered, that is between onResume and onPause. A null status is passed on to
     * PremiumStatus.isPremium unchanged.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>?, data: PremiumStatus?) {
        refreshViews(PremiumStatus.isPremium(data))
    }

    /**
     * Runs once at the end of onCreate's setup. It leaves the friends-following row as the only
     * one of these profile views that is visible.
     */
    private fun updateViewsVisibility() {
        userProfileFragment.friendsFollowingView.visibility = View.VISIBLE
        userProfileFragment.basic.visibility = View.GONE
        userProfileFragment.viewProfile.visibility = View.GONE
        userProfileFragment.arrowIcon.visibility = View.GONE
        userProfileFragment.userName.visibility = View.GONE
        userProfileFragment.premiumLayout.visibility = View.GONE
    }

    /**
     * The basic and premium layouts are hidden whatever the status; only the badge follows the
     * premium flag.
     */
    private fun refreshViews(premium: Boolean) {
        userProfileFragment.basic.visibility = View.GONE
        userProfileFragment.premiumLayout.visibility = View.GONE
        userProfileFragment.premiumBadge.visibility = if (premium) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Starts on the loading child until settings are built.
        mProgressSettingsSwitcher.displayedChild = 0
        shouldUpdateUser = true
        val tintDrawableHelper = TintDrawableHelper(this)
        // The fragment must be in activity_settings and be a UserProfileFragment; otherwise this
        // non-null cast throws.
        userProfileFragment = supportFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment

         setupUserSubscription()
        setupStepCountingView(tintDrawableHelper)
        setupCalorieBurnView(tintDrawableHelper)
        setupCaloriesView(tintDrawableHelper)
        setupSleepTimeView(tintDrawableHelper)
        setupHeartRateView(tintDrawableHelper)
        setupSignOutView()
        setupAccountDeleteView()
        // Must run before the extra check below, because it assigns technicalSupport; the
        // performClick there uses the listener installed here.
        setupTechnicalSupportView()
        // Screens that send the user here for help (the insights banner) ask for the support sheet.
        if (intent.getBooleanExtra(SHOW_TECHNICAL_SUPPORT, false)) technicalSupport?.performClick()
        updateViewsVisibility()

        //Tint controls
        val drawable = tintDrawableHelper.getControlDrawable(null, null, null, R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha)
        // The same Drawable instance becomes the background of both edit texts.
        userProfileFragment.fullNameEditText.background = drawable
        userProfileFragment.quoteEditText.background = drawable

        val textViewToolbarTitle: TextView = findViewById<TextView>(com.tellalio.instantheartrate.full.R.id.toolbar_text_view_title)
        val toolbar: Toolbar = findViewById<Toolbar>(com.tellalio.instantheartrate.full.R.id.toolbar)
        // Nullable because the layout may lack this button; the tint step is then skipped.
        val buttonChangeBackground: Button? = findViewById<Button>(R.id.button_change_background)
        val containerChangeBackground: View = findViewById(R.id.container_user_background_picture)
        // Opens the photo dialog with type 1, which onActivityResult stores as the avatar.
        userProfileFragment.userIconImageView
                .setOnClickListener { onUserAvatarClick() }
        if (buttonChangeBackground != null) {
            buttonChangeBackground.background = tintDrawableHelper.getControlDrawable(
                    null,
                    ContextCompat.getColor(this, R.color.user_profile_change_background_color),
                    null,
                    R.drawable.button_mtrl_am_alpha)
        }

        // The background image and its container both open the photo dialog with type 2.
        userProfileFragment.userBackgroundImageView
                .setOnClickListener { onUserBackgroundChangeClick() }
        containerChangeBackground.setOnClickListener { onUserBackgroundChangeClick() }

        textViewToolbarTitle.setText(R.string.activity_title_settings)
        setSupportActionBar(toolbar)
        val textColor = ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color)
        val drawableUp = tintDrawableHelper.getControlDrawable(textColor, textColor, null, R.drawable.abc_ic_ab_back_material)
        toolbar.navigationIcon = drawableUp
        // Hides the soft keyboard before going back, so it does not stay open over the previous
        // screen.
        toolbar.setNavigationOnClickListener {
            KeyboardUtils.hideKeyboard(this@GeneralSettingsActivity);
            onBackPressed() }

        VersionPresenter.setVersion(findViewById<TextView>(R.id.text_view_version))

        val imageViewTellalioLogo = findViewById<ImageView>(R.id.image_view_tellalio_logo)
        SecretSettingsOpener(imageViewTellalioLogo).enable()

        // Registers this activity on the personal, units and advanced fragments; onDestroy clears
        // them with null.
        setOnOptionValueChangeListenerToFragments(this)

        // Both fades last 300 ms and play whenever the switcher changes child.
        val inAnimation = AlphaAnimation(0f, 1f)
        val outAnimation = AlphaAnimation(1f, 0f)
        inAnimation.duration = 300
        outAnimation.duration = 300
        mProgressSettingsSwitcher.inAnimation = inAnimation
        mProgressSettingsSwitcher.outAnimation = outAnimation

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE)
    }

    /**
     * Subscribes to two user streams, both disposed in onDestroy. The first is a single fetch
     * delivered on the main thread; a failure is only logged. The second emits later profile
     * changes and has no observeOn, so it runs on whatever thread the repository emits on.
     */
    private fun setupUserSubscription()
    {
        TestProfileRepositoryImpl.getUser().observeOn(AndroidSchedulers.mainThread()).subscribe { value, error ->
            if (error != null) {
                Log.e(LOG_TAG, "Failed to fetch user")
            } else {
                showUser(value)
                UserProfileManager.setLoggedUserProfile(value)
            }
        }.disposeOnDestroy()

        TestProfileRepositoryImpl.userProfileChanges().subscribe({
            // Before any helper exists, every emitted profile is shown.
            if (!this::settingsHelper.isInitialized)
            {
                UserProfileManager.setLoggedUserProfile(it)
                showUser(it)
            }
            else if (settingsHelper.userProfile != it) {
                UserProfileManager.setLoggedUserProfile(it)
                showUser(it)
            }
        }, logOnError).disposeOnDestroy()
    }

    /**
     * Gives the support row a tag of true and a click handler. The handler opens a cancelable
     * dialog pinned to the bottom at full width, with knowledge-base, suggestion, bug-report and
     * cancel rows. Every row dismisses the dialog after its action.
     */
    private fun setupTechnicalSupportView() {
        technicalSupport = findViewById(R.id.action_technical_support)
        technicalSupport?.let {

            setTechnicalSupportEnabled(true)
            technicalSupport?.setOnClickListener {
                val dialogView: View = layoutInflater.inflate(R.layout.custom_dialog_technical_support, null)
                val dialog = Dialog(this@GeneralSettingsActivity, R.style.MaterialDialogSheet)
                dialog.setContentView(dialogView)
                dialog.setCancelable(true)
                dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                dialog.window!!.setGravity(Gravity.BOTTOM)
                dialog.show()
                val knowledgeBaseIcon = dialog.findViewById<CenteredCustomFontView>(R.id.knowledgeBaseIcon)
                 val suggestionIcon = dialog.findViewById<CenteredCustomFontView>(R.id.suggestionIcon)
                val reportBugIcon = dialog.findViewById<CenteredCustomFontView>(R.id.reportBugIcon)
                val cancelIcon = dialog.findViewById<CenteredCustomFontView>(com.tellalio.instantheartrate.full.R.id.cancelIcon)
                // Icon glyphs are looked up from ArgusIconMap by fixed keys, and the results are
                // shown as text in the custom-font views.
                knowledgeBaseIcon.text = ArgusIconMap.getInstance().get("knowledge_base")
                suggestionIcon.text = ArgusIconMap.getInstance().get("technical_suggestion")
                reportBugIcon.text = ArgusIconMap.getInstance().get("report_bug")
                cancelIcon.text = ArgusIconMap.getInstance().get("cancel")

                dialog.findViewById<View>(R.id.knowledgeBase).setOnClickListener {
                    startActivity(Intent(this@GeneralSettingsActivity, KnowledgeBaseActivity::class.java))
                    dialog.dismiss() }
                dialog.findViewById<View>(R.id.giveSuggestion).setOnClickListener {
                    startActivity(Intent(this@GeneralSettingsActivity, SuggestionActivity::class.java))
                    dialog.dismiss() }
                dialog.findViewById<View>(R.id.reportBug).setOnClickListener {
                    // A new presenter is created on each tap. Registering this activity lets the
                    // dialog's show and dismiss flip the support row's tag.
                    val presenter = TechnicalSupportPresenter()
                    presenter.setDialogStateListener(this@GeneralSettingsActivity)
                    presenter.open(this@GeneralSettingsActivity, null)
                    dialog.dismiss()
                }
                dialog.findViewById<View>(R.id.dialogButtonCancel).setOnClickListener {
                    dialog.dismiss() }
            }
        }
    }

    /**
     * Builds the sign-out deep link. When a session exists, its userId is added as the "userid"
     * query parameter; without a session the plain URI_SIGN_OUT is used. Nothing happens until the
     * user confirms the dialog.
     */
    private fun setupSignOutView() {
        findViewById<View>(R.id.action_sign_out)?.let {
            it.setOnClickListener { v ->
                val session: Session? = SessionController.getDefaultSession()
                var uri: Uri = DeepLinkUtils.URI_SIGN_OUT
                if (session != null) {
                    uri = uri.buildUpon()
                            .appendQueryParameter("userid", session.userId)
                            .build()
                }
                showSignOutDialog(v, uri)
            }
        }
    }

    private fun setupAccountDeleteView() {
        findViewById<View>(R.id.action_delete_acccount)?.let {
            it.setOnClickListener { v ->
                showDeleteAcoountDialog(v)
            }
        }
    }

    /**
     * Shown after a successful delete. Its single button signs out the same way showSignOutDialog
     * does: it clears the lastActivity preference, disables the profile write-back and launches
     * the sign-out deep link.
     */
    internal fun showAccountDeleteSuccessMessage(v: View) {
        val builder = AlertDialog.Builder(v.context)
        builder.setTitle(R.string.dialog_account_delete_success_title)
        builder.setMessage(R.string.dialog_account_delete_success_message)
        builder.setPositiveButton(R.string.action_sign_out) { _, _ ->
            val session: Session? = SessionController.getDefaultSession()
            var uri: Uri = DeepLinkUtils.URI_SIGN_OUT
            if (session != null) {
                uri = uri.buildUpon()
                        .appendQueryParameter("userid", session.userId)
                        .build()
            }

            // apply() writes asynchronously. The key is set to an empty string, not removed.
            val preferences = this.getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString(LAST_ACTIVITY, "")
            editor.apply()

            // Cleared before launching, so the onPause that follows the launch does not save the
            // profile.
            shouldUpdateUser = false
            val deepLink = uri
            ParseDeepLinkActivity.launchDeepLinkActivity(this, deepLink) }
        builder.create().show()

    }

    /**
     * Confirming clears lastActivity in the "Calories_Weight" preferences, turns off the onPause
     * profile save and launches the given URI through ParseDeepLinkActivity. Cancel only closes
     * the dialog.
     */
    private fun showSignOutDialog(v: View, signOutUri: Uri) {
        val builder = AlertDialog.Builder(v.context)
        builder.setTitle(R.string.dialog_sign_out_title)
        builder.setMessage(R.string.dialog_sign_out_message)
        builder.setPositiveButton(R.string.action_sign_out) { _, _ ->
            val preferences = this.getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString(LAST_ACTIVITY, "")
            editor.apply()

            shouldUpdateUser = false
            val deepLink = signOutUri
            ParseDeepLinkActivity.launchDeepLinkActivity(this, deepLink) }
        builder.setNegativeButton(R.string.action_cancel) { dialog, which ->  }
        builder.create().show()
    }

    /**
     * Confirming "yes" runs the delete call in GlobalScope on the IO dispatcher, so it is not
     * cancelled along with the activity. The reply decides between the success dialog and an error
     * toast.
     */
    private fun showDeleteAcoountDialog(v: View) {
        val builder = AlertDialog.Builder(v.context)
        builder.setMessage(R.string.dialog_delete_account_message)
        builder.setPositiveButton(R.string.action_yes) { _, _ ->
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // blockingGet holds the IO thread until the server answers. Any error it
                    // throws goes to the catch block below.
                    val deleteAccountResponse = ApiProvider.ACCOUNT_DELETE_API.deleteAccount().blockingGet()
                    Log.d(LOG_TAG, "response of delete account" + deleteAccountResponse)
                    // The reply is handled on the UI thread. A response with success false gets
                    // the same toast as a thrown error.
                    Thread { runOnUiThread {
                        if (deleteAccountResponse.success) {
                            showAccountDeleteSuccessMessage(v) } else { Toast.makeText(v.context,
                                "There is error from server, account is not deleted", Toast.LENGTH_LONG).show() }
                    }
                    }.start()

                } catch (e: Exception) {
                    // Logged twice, once with the tag and once through logOnError, before the
                    // toast is posted to the UI thread.
                    Log.d(LOG_TAG, "error of delete account" + e)
                    logOnError(e)
                    runOnUiThread { Toast.makeText(v.context,
                        "There is error from server, account is not deleted", Toast.LENGTH_LONG).show() }
                }
            }
        }
        builder.setNegativeButton(R.string.action_no) { dialog, which ->  }
        builder.create().show()
    }

    /**
     * Calls the five-argument overload directly with enable set to true.
     */
    private fun setupHeartRateView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(R.id.action_setup_heart_rate, R.id.image_button_go_to_heart_rate, Runnable {
            val intent = Intent(this@GeneralSettingsActivity, InstantHeartRateSettingsActivity::class.java)
            startActivityForResult(intent, GeneralSettingsActivity.ACTIVITY_REQUEST_CODE_SUB_SETTINGS)
        }, tintDrawableHelper, true)
    }

    /**
     * Has no body, so no sleep-time option is wired up.
     */
    private fun setupSleepTimeView(tintDrawableHelper: TintDrawableHelper) {
    }

    /**
     * Opens CaloriesSettingsActivity directly instead of going through
     * createCalorieBurnSetupActivityIntent, so that factory's overrides do not affect this row.
     */
    private fun setupCaloriesView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(R.id.action_setup_calories, R.id.img_go_to_calories, Runnable {
            val intent = Intent(this@GeneralSettingsActivity, CaloriesSettingsActivity::class.java)
            startActivityForResult(
                intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS)
        }, tintDrawableHelper)
    }

    /**
     * Overload for subclasses that always enables the row.
     */
    protected fun setupOptionView(layoutViewResId: Int, goButtonDrawableResId: Int, onClickAction: Runnable, tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(layoutViewResId, goButtonDrawableResId, onClickAction, tintDrawableHelper, true)
    }

    /**
     * Goes through the overridable factory, so subclasses decide which intent opens step-counting
     * settings.
     */
    private fun setupStepCountingView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(R.id.action_setup_step_counting, R.id.img_go_to_step_counting, Runnable {
            val intent = createStepCountingActivityIntent(StepCountingSettingsActivity::class.java)
            startActivityForResult(
                intent, ACTIVITY_REQUEST_CODE_SUB_SETTINGS)
        }, tintDrawableHelper)
    }

    /**
     * The default intent just targets the given class; subclasses may return a different intent.
     */
    protected open fun createStepCountingActivityIntent(activityToOpen: Class<StepCountingSettingsActivity>): Intent
    {
        return Intent(this@GeneralSettingsActivity, activityToOpen)
    }

    private fun setupCalorieBurnView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(R.id.action_calorie_burn_setup, R.id.img_go_to_calorie_burn, Runnable {
            val intent = createCalorieBurnSetupActivityIntent(CaloriesSettingsActivity::class.java)
            startActivityForResult(intent,
                ACTIVITY_REQUEST_CODE_SUB_SETTINGS
            ) }, tintDrawableHelper)
    }

    /**
     * Same pattern as createStepCountingActivityIntent, used only by the calorie-burn row.
     */
    protected open fun createCalorieBurnSetupActivityIntent(activityToOpen: Class<CaloriesSettingsActivity>): Intent
    {
        return Intent(this@GeneralSettingsActivity, activityToOpen)
    }

    /**
     * Does nothing if the row id is not in the layout. When enabled, the row becomes visible and
     * the whole row runs the action on click. The second id is looked up as a view inside the row
     * and tinted if present. When disabled, the row is hidden.
     */
    private fun setupOptionView(layoutViewResId: Int, goButtonDrawableResId: Int, onGoButtonClickedRunnable: Runnable, tintDrawableHelper: TintDrawableHelper, enable: Boolean) {
        val actionView = findViewById<View>(layoutViewResId)
        actionView?.let {
            if (enable) {
                val imageButtonGoTo: ImageButton?
                actionView.visibility = View.VISIBLE
                actionView.setOnClickListener { onGoButtonClickedRunnable.run() }
                // A view with this id that is not an ImageButton makes the cast throw.
                imageButtonGoTo = actionView.findViewById<View>(goButtonDrawableResId) as ImageButton?
                imageButtonGoTo?.setImageDrawable(tintDrawableHelper.getControlDrawable(null, null, null, R.drawable.button_go_to_mtrl_am_alpha))
            } else {
                actionView.visibility = View.GONE
            }
        }

    }

    /**
     * Always forwards the result to the profile fragment. When a helper exists, it also lets the
     * helper deliver picked images. A picked file becomes a file-scheme URI string, is stored as
     * the picture or background according to its type, and the profile is saved at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(LOG_TAG, "onActivityResult")

        userProfileFragment.onActivityResult(requestCode, resultCode, data)

        if (this::settingsHelper.isInitialized) {
            settingsHelper.onActivityResult(activity, requestCode, resultCode, data, object : DefaultCallback() {
                override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
                    // A null file is ignored, so nothing is stored or saved.
                    imageFile?.let {
                        val imageUri = Uri.fromFile(imageFile).toString()
                        // 1 = avatar, 2 = background
                        when (type) {
                            1 -> settingsHelper.userProfile.picture = imageUri
                            2 -> settingsHelper.userProfile.background = imageUri
                        }
                        TestProfileRepositoryImpl.updateUser(settingsHelper.userProfile)
                    }
                }

                // Picker errors are only logged; the profile is left unchanged.
                override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                    Log.e(LOG_TAG, e.toString())
                }
            })
        }
    }

    /**
     * Each resume re-enables the support row, registers for premium updates and fetches the user
     * again. A successful fetch replaces any existing helper with a new one and calls build()
     * right away. It does not change the switcher child.
     */
    override fun onResume() {
        super.onResume()
        setTechnicalSupportEnabled(true)
        PremiumStatusHandler.addPremiumObserver(this)

        TestProfileRepositoryImpl.getUser().observeOn(AndroidSchedulers.mainThread()).subscribe { value, error ->
            if (error != null) {
                Log.e(LOG_TAG, "Failed to fetch user")
            } else {
                // The old helper's edits were already saved in the preceding onPause, so replacing
                // it here does not lose them.
                settingsHelper = createSettingsHelper(value)
                settingsHelper.userFullNameEditText = fullNameEditText
                settingsHelper.userQuoteEditText = quoteEditText
                UserProfileManager.setLoggedUserProfile(value)
                build()
            }
        }.disposeOnDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps PictureProvider's pending photo path across recreation under "IMAGE_PATH";
        // onRestoreInstanceState puts it back.
        outState.putString("IMAGE_PATH", PictureProvider.mCurrentPhotoPath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        PictureProvider.mCurrentPhotoPath = savedInstanceState.getString("IMAGE_PATH")
    }

    /**
     * Clears the fragment listeners and unbinds only if onPause has not already done so.
     */
    override fun onDestroy() {
        setOnOptionValueChangeListenerToFragments(null)
        if (serviceBound) {
            unbindService(mServiceConnection)
            serviceBound = false
        }
        super.onDestroy()
    }

    /**
     * Unbinds only once a binder has arrived. A bind that never connected leaves serviceBound
     * true, so onDestroy does that unbind. Unless sign-out or deletion cleared shouldUpdateUser,
     * the profile is then saved through the two-argument updateUser with true and logged to
     * CleverTap.
     */
    override fun onPause() {
        checkInsSyncServiceBinder?.let {
            unbindService(mServiceConnection)
            checkInsSyncServiceBinder = null
            serviceBound = false
        }
        if (this::settingsHelper.isInitialized && shouldUpdateUser) {
            TestProfileRepositoryImpl.updateUser(settingsHelper.userProfile, true)
            val cleverTapLogger: CleverTapEventsLogger = CleverTapEventsLogger()
            cleverTapLogger.logCleverTapUserProfileEvents(settingsHelper.userProfile)
        }
        PremiumStatusHandler.removePremiumObserver(this)
        super.onPause()
    }

    /**
     * Finds the container by id across the activity's view tree, with no null check, so the id
     * must exist when called. The second argument is used as a height in pixels. Horizontal
     * padding on both sides comes from settings_view_dimen.
     */
    private fun setLayoutPlacement(frameLayoutResId: Int, fragmentLayoutResId: Int) {
        val frameLayout = findViewById<View>(frameLayoutResId)
        frameLayout.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            fragmentLayoutResId
        )
        frameLayout.setPadding(
            resources.getDimensionPixelOffset(R.dimen.settings_view_dimen),
            0,
            resources.getDimensionPixelOffset(R.dimen.settings_view_dimen),
            0
        )
    }

    /**
     * Adds rows through the helper to each settings fragment that exists: personal details, then
     * saving photos and location type, then units. After each group the matching container is
     * given a height of calorie_cell_height. Calling build again runs the same add calls on the
     * same fragments.
     */
    protected open fun build() {
        val settingsFragment =
            getFragmentById(R.id.fragment_settings_personal)
        val fragmentHeight = resources.getDimensionPixelOffset(R.dimen.calorie_cell_height)
        if (settingsFragment != null) {
            settingsHelper.addEditableFullName(settingsFragment)
            settingsHelper.addEmail(settingsFragment)
            settingsHelper.addWeight(settingsFragment)
            settingsHelper.addHeight(settingsFragment)
            setLayoutPlacement(
                R.id.options_container_id, fragmentHeight
            )
            settingsHelper.addBirthDay(settingsFragment)
            setLayoutPlacement(
                R.id.option_datetime_container_id,
                fragmentHeight
            )
            settingsHelper.addGender(settingsFragment)
        }
        val unitsFragment = getFragmentById(R.id.fragment_settings_advanced)
        if (unitsFragment != null) {
            settingsHelper.addSaveToPhotoGallery(unitsFragment)
            setLayoutPlacement(
                R.id.option_switch_container_id, fragmentHeight
            )
            settingsHelper.addLocationClientType(unitsFragment)
            setLayoutPlacement(R.id.option_spinner_container_id, fragmentHeight)
        }
        val healthfragment = getFragmentById(R.id.fragment_settings_units)
        if (healthfragment != null) {
            // The flavor check ignores case, so "gb" and "GB" both add the GB units row before the
            // regular one.
            if (BuildConfig.FLAVOR.equals("gb", ignoreCase = true)) {
                settingsHelper.addGBUnits(healthfragment)
                setLayoutViewPlacement(
                    R.id.option_spinner_container_id, fragmentHeight
                )
            }
            settingsHelper.addUnits(healthfragment)
            setLayoutViewPlacement(
                R.id.option_spinner_container_id, fragmentHeight
            )
        }
    }
    /**
     * Same as setLayoutPlacement, except that only right padding is set, taken from
     * setup_span_dimen_right.
     */
    private fun setLayoutViewPlacement(frameLayoutResId: Int, fragmentLayoutResId: Int) {
        val frameLayout = findViewById<View>(frameLayoutResId)
        frameLayout.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            fragmentLayoutResId
        )
        frameLayout.setPadding(
            0,
            0,
            resources.getDimensionPixelOffset(R.dimen.setup_span_dimen_right),
            0
        )
    }

    /**
     * Returns null when no fragment has the id. A fragment that exists but is not a
     * SettingsFragment makes the cast throw.
     */
    protected fun getFragmentById(fragmentId: Int) = supportFragmentManager.findFragmentById(fragmentId) as SettingsFragment?

    private fun setOnOptionValueChangeListenerToFragmentWithId(optionFragmentId: Int, listener: OptionsFragment.OnOptionValueChangeListener?) {
        // A missing fragment is skipped. Passing null for the listener detaches it.
        val optionsFragment = supportFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment?
        optionsFragment?.let { it.setOnOptionValueChangeListener(listener) }
    }

    private fun setOnOptionValueChangeListenerToFragments(listener: OptionsFragment.OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_personal, listener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_units, listener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_advanced, listener)
    }

    /**
     * The helper receives every change first. Then, for the units option, values are mapped so
     * that 0 means IMPERIAL and anything else, including null, means METRIC. Example: from 0 to 1
     * is IMPERIAL to METRIC, so the weight and height rows are rebuilt. From null to 1 is METRIC
     * to METRIC, so nothing is rebuilt. A non-Number value makes the cast throw.
     */
    override fun onOptionValueChanged(fragment: OptionsFragment, optionId: Int, from: Any?, to: Any?) {
        if (this::settingsHelper.isInitialized) {
            settingsHelper.onOptionValueChanged(fragment, optionId, from, to)
            // 16 is the units option
            if (optionId == 16) {
                val fromUnit = if (from != null && (from as Number).toInt() == 0) UnitsType.IMPERIAL else UnitsType.METRIC
                val toUnit = if (to != null && (to as Number).toInt() == 0) UnitsType.IMPERIAL else UnitsType.METRIC
                if (fromUnit != toUnit) {
                    rebuildUnits()
                }
            }
        }
    }

    /**
     * Unlike onOptionValueChanged, this does not check isInitialized, so it needs the helper to
     * have been assigned.
     */
    override fun onOptionValueLaunchUri(fragment: OptionsFragment, optionId: Int, launchUri: Uri): Boolean {
        return settingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    /**
     * Type 1 matches the avatar branch in onActivityResult.
     */
    private fun onUserAvatarClick() {
        val title = getText(R.string.activity_settings_dialog_take_photo_title_add_avatar)
        settingsHelper.showTakePhotoDialog(this, title, 1)
    }

    /**
     * Type 2 matches the background branch in onActivityResult.
     */
    private fun onUserBackgroundChangeClick() {
        val title = getText(R.string.activity_settings_dialog_take_photo_title_add_background)
        settingsHelper.showTakePhotoDialog(this, title, 2)
    }

    /**
     * Re-adds only weight and height to the personal fragment, so they show in the newly chosen
     * units.
     */
    private fun rebuildUnits() {
        val unitsFragment = getFragmentById(R.id.fragment_settings_personal)
        if (unitsFragment != null) {
            settingsHelper.addWeight(unitsFragment)
            settingsHelper.addHeight(unitsFragment)
        }
    }

    /**
     * Skipped when the activity is finishing. Otherwise it creates a new helper. With a logged-in
     * session it binds CheckInsSyncService, and the switcher moves to child 1 later in
     * onServiceConnected; each call binds again. Without a session it calls defaultBuild and moves
     * to child 1 at once. The name and quote are then shown in editable fields.
     */
    open fun showUser(profile: UserProfile) {
        Log.d(LOG_TAG, "onRetrieved")

        if (ContextUtils.isGoneOrFinishing(this)) return

        settingsHelper = createSettingsHelper(profile)
        if (SessionController.isUserLoggedIn()) {
            bindService(
                    Intent(this@GeneralSettingsActivity, CheckInsSyncService::class.java)
                    , mServiceConnection
                    , Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT)
            serviceBound = true
        } else {
            defaultBuild()
            mProgressSettingsSwitcher.displayedChild = 1
        }
        settingsHelper.userFullNameEditText = fullNameEditText
        settingsHelper.userQuoteEditText = quoteEditText
        userProfileFragment.userName.visibility = View.GONE
        userProfileFragment.fullNameEditText.visibility = View.VISIBLE
        userProfileFragment.quoteEditText.visibility = View.VISIBLE
        // A null name or about leaves whatever text the field already has.
        if (profile.name != null) {
            userProfileFragment.fullNameEditText.setText(profile.name.toString())
        }

        if (profile.about != null) {
            userProfileFragment.quoteEditText.setText(profile.about.toString())
        }
    }

    /**
     * Hook for the signed-out path in showUser.
     */
    protected open fun defaultBuild() {
        //We have nothing to do here
    }

    /**
     * Factory hook used by both showUser and onResume, so a subclass's helper replaces the default
     * everywhere.
     */
    protected open fun createSettingsHelper(user: UserProfile) : SettingsHelper
    {
        return SettingsHelper(user, this)
    }

    /**
     * Stores the flag as the view's tag; this does not change the view's enabled state.
     */
    private fun setTechnicalSupportEnabled(enabled: Boolean) {
        technicalSupport?.let {
            technicalSupport?.setTag(enabled)
        }
    }

    /**
     * Gives TechnicalSupportPresenter this activity as its host.
     */
    override fun getActivity(): Activity {
        return this
    }

    /**
     * While the bug-report dialog is showing, the support row's tag is false; dismissal sets it
     * back to true.
     */
    override fun onTechnicalSupportDialogShow() {
        setTechnicalSupportEnabled(false)
    }

    override fun onTechnicalSupportDialogDismiss() {
        setTechnicalSupportEnabled(true)
    }

    companion object {

        internal val LOG_TAG = "GeneralSettingsActivity"

        @JvmStatic
        val EXTRA_USER_PROFILE_TO_EDIT = "SettingsActivity:UserProfile"

        @JvmStatic
        val SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed"
        /**
         * Request code shared by every sub-settings screen this activity opens.
         */
        @JvmStatic
        private val ACTIVITY_REQUEST_CODE_SUB_SETTINGS = 1335
        /**
         * Preference key in "Calories_Weight" that both sign-out handlers set to an empty string.
         */
        @JvmStatic
        private val LAST_ACTIVITY = "lastActivity"

        /**
         * Boolean intent extra read in onCreate; true opens the support sheet as soon as the
         * screen starts.
         */
        @JvmStatic
        val SHOW_TECHNICAL_SUPPORT = "show_technical_support"

    }

}
