/*
 * Runs a camera screen for food photos, where the user can take a picture, pick one from the
 * gallery, or open a food search, and sends these events to a CameraContract.Presenter.
 * newInstance packs the options into arguments, and onCreateView binds the views. onViewCreated
 * then reads the options, builds the CameraPresenter and installs the listeners and camera
 * callbacks, so the presenter exists before any callback can reach it. onResume restarts the
 * camera when permission is held, onPause stops it, and onDestroyView releases the presenter.
 * Camera events and activity results are passed on to the presenter, and the takingPicture flag
 * stops overlapping captures.
 */
package com.tellalio.android.argus.calories.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import butterknife.BindView
import butterknife.ButterKnife

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.DataWrapper
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.calories.activity.AddFoodActivity
import com.tellalio.android.argus.calories.activity.DayStreakActivity
import com.tellalio.android.argus.calories.banner.PremiumBannerView
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.streak.StreakService
import com.tellalio.android.argus.utils.AZBConstants
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.view.CenteredCustomFontView

import java.io.File

class Camera2BasicFragment : Fragment(), View.OnClickListener, CameraContract.View {

    @BindView(R.id.camera_view)
    lateinit var cameraView: CameraView

    @BindView(R.id.camera_flash_icon)
    lateinit var flashIcon: ImageView

    @BindView(R.id.dayStreakView)
    lateinit var dayStreakView: RelativeLayout

    @BindView(R.id.bubbleImage)
    lateinit var bubbleImage: ImageView

    @BindView(R.id.topLayout)
    lateinit var topLayout: RelativeLayout

    @BindView(R.id.closeicon)
    lateinit var closeCameraView: CenteredCustomFontView

    @BindView(R.id.streakValue)
    lateinit var streakValue: TextView

    @BindView(R.id.premium_view)
    lateinit var bannerView: PremiumBannerView

    @BindView(R.id.photoGalleryIcon)
    lateinit var photoGalleryView: CenteredCustomFontView

    @BindView(com.tellalio.instantheartrate.full.R.id.magnify_glass)
    lateinit var magnifyGlass: CenteredCustomFontView

    private lateinit var presenter: CameraContract.Presenter

    /**
     * Set in takePicture, and cleared when a picture arrives in onPictureTaken or when onResume
     * restarts the camera. While it is true, further shutter taps are ignored.
     */
    private var takingPicture = false

    /**
     * Comes from the "meal" argument and may be null. An add-food result carrying
     * "Selected_Meal_Type" replaces it, and it is passed to the search screen and the presenter.
     */
    private var meal : String? = null

    /**
     * These defaults hold only when the fragment has no arguments bundle, because onViewCreated
     * overwrites all five flags whenever a bundle is present.
     */
    private var showLocation = true
    private var allowSearch = true
    private var showMealPicker = true
    private var showStreak = true
    private var pickerMode = false

    /**
     * Builds the caption in bold, followed by a space and the streak_count string in normal
     * weight, both at the same pixel size. For caption "12", the bold span covers [0,2) and the
     * normal span starts at 2 and covers the space plus the string.
     */
    private fun setStreakCount(textView: TextView, caption: String) {
        val streakText = getString(R.string.streak_count)
        val spannable = SpannableStringBuilder()
        // The builder is empty at this point, so the first span starts at 0.
        var spanStart = spannable.length

        spannable.append(caption)
        spannable.setSpan(
            TextAppearanceSpan(
                null, Typeface.BOLD,
                resources.getDimensionPixelSize(R.dimen.spannable_streak_text), null, null
            ),
            spanStart,
            spanStart + caption.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val streakTxt = " $streakText"
        spanStart = spannable.length
        spannable.append(streakTxt)
        spannable.setSpan(
            TextAppearanceSpan(
                null, Typeface.NORMAL,
                resources.getDimensionPixelSize(R.dimen.spannable_streak_text), null, null
            ),
            spanStart,
            spanStart + streakTxt.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannable
    }

    private fun setupCameraCallbacks(){

        cameraView.callback = (object : CameraView.Callback() {

            override fun onCameraError(cameraView: CameraView, error: Int) {
                super.onCameraError(cameraView, error)
                // The camera is restarted with stop then start only when
                // ContextUtils.isAttachedToNotFinishing accepts the fragment, so no restart is
                // tried while the fragment is leaving.
                if (ContextUtils.isAttachedToNotFinishing(this@Camera2BasicFragment)) {
                    Log.i("CameraFragment", "Error: $error", RuntimeException("Camera fragment error: $error"))
                    cameraView.stop()
                    cameraView.start()
                }
            }

            override fun onCameraOpened(cameraView: CameraView) {
                super.onCameraOpened(cameraView)
                // The presenter is told only once the camera has opened, so it can act on a ready
                // device.
                presenter.onCameraReady()
            }

            override fun onPictureTaken(cameraView: CameraView, file: File) {
                super.onPictureTaken(cameraView, file)
                // The flag is cleared before the file is posted, so the shutter works again even
                // while the presenter handles the photo.
                takingPicture = false
                // runOnUiThread runs the block at once if already on the main thread, and posts it
                // otherwise. requireActivity throws if the fragment is detached by then.
                requireActivity().runOnUiThread(Runnable {
                    presenter.onPhotoTaken(file)
                })
            }
        })
    }

    private fun setupSearch(){
        // meal is read when the icon is clicked, not when the listener is made, so a meal type
        // changed by an earlier result is used.
        val clickListener = View.OnClickListener {
            AddFoodActivity.startForFoodResult(
                activity, meal)
        }

        magnifyGlass.setOnClickListener(clickListener)
        magnifyGlass.text = ArgusIconMap.getInstance().get("magnifying-glass")
    }

    /**
     * Sends a back press to the host activity and then finishes it outright.
     */
    private fun showMainScreen(){
        requireActivity().onBackPressed()
        requireActivity().finish()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.picture -> takePicture()
            // No click listener is set on streakValue in this code, so that branch fires only if
            // the listener is attached elsewhere.
            R.id.dayStreakView, R.id.bubbleImage, R.id.streakValue -> startActivity(
                Intent(
                    activity,
                    DayStreakActivity::class.java
                )
            )
            R.id.camera_flash_icon -> presenter.onFlashOptionChanged()
            R.id.photoGalleryIcon -> presenter.onChoosePhoto()
            R.id.closeicon -> showMainScreen()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_camera2_basic, container, false)
        ButterKnife.bind(this, view)

        return view
    }

    /**
     * A new presenter is built in every onViewCreated, so each view lifetime releases its own
     * presenter here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroy()
    }

    override fun onPause() {
        Log.d("Camera2BasicFragment", "On Pause called")
        // Stopping happens under the same permission check that guards starting in onResume.
        if (PermissionsHandler.withContextOf(this).hasPermissionAlready(Permission.CAMERA)) {
            cameraView!!.stop()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // The streak is read again on every resume, so the count updates after returning from
        // other screens.
        val service = StreakService(activity)
        val streak = service.currentStreak
        setStreakCount(streakValue, streak.toString())

        if (PermissionsHandler.withContextOf(requireActivity()).hasPermissionAlready(Permission.CAMERA)) {
            takingPicture = false
            // The camera is closed before it is started, so it always reopens from a closed state.
            // takingPicture is reset in case a capture never reported back before the pause.
            cameraView!!.closeCamera()
            cameraView!!.start()
            startBannerAnimation()
        } else {
            // Both outcomes are DO_NOTHING, so nothing here starts the camera after the request.
            // Starting happens on a later onResume once the check passes.
            PermissionsHandler.withContextOf(requireActivity())
                .tryToObtain(Permission.CAMERA, IfGrantedThen.DO_NOTHING, IfNotGrantedThen.DO_NOTHING)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.picture).setOnClickListener(this)

        val bundle = arguments
        var checkIn : CheckIn? = null
        if (bundle != null) {
            // Bundle.getString returns null for a missing key, which leaves meal unset.
            meal = bundle!!.getString("meal")

            if(bundle!!.containsKey("checkin"))
                // newInstance always writes this key, possibly with a null value, so checkIn may
                // still end up null.
                checkIn = bundle!!.getParcelable("checkin")

            // getBoolean returns false for a missing key, so a bundle built outside newInstance
            // turns these flags off rather than keeping the true defaults.
            showLocation = bundle!!.getBoolean("showLocation")
            allowSearch = bundle!!.getBoolean("allowSearch")
            showMealPicker = bundle!!.getBoolean("showMealPicker")
            pickerMode = bundle!!.getBoolean("pickerMode")
            showStreak = bundle!!.getBoolean("showStreak")
        }

        // showStreak is not passed to the presenter and is used only for the visibility of views
        // in this fragment.
        presenter = CameraPresenter(this, activity, meal, checkIn, showLocation, allowSearch, showMealPicker, pickerMode)

        flashIcon.setOnClickListener(this)
        dayStreakView.setOnClickListener(this)
        bubbleImage.setOnClickListener(this)
        closeCameraView.setOnClickListener(this)

        photoGalleryView.setOnClickListener(this)
        photoGalleryView.text = ArgusIconMap.getInstance().get("argus-photo-gallery")
        closeCameraView.text = ArgusIconMap.getInstance().get("argus-back-arrow")

        photoGalleryView.setTextColor(ContextCompat.getColor(requireContext(),R.color.grey_colortxt))
        closeCameraView.setTextColor(ContextCompat.getColor(requireContext(),R.color.grey_colortxt))

        requireView().findViewById<CenteredCustomFontView>(R.id.magnify_glass).visibility = if (allowSearch) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.mamaIcon).visibility = if (showStreak) View.VISIBLE else View.GONE
        dayStreakView.visibility = if (showStreak) View.VISIBLE else View.GONE

        // The callbacks call presenter, so they are installed only after the presenter has been
        // assigned above.
        setupCameraCallbacks()
        setupSearch()
    }

    /**
     * Asks for images from external storage through a chooser. onActivityResult matches the result
     * by REQUEST_IMAGE_FROM_GALLERY.
     */
    override fun openPhotoPicker() {
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.type = "image/*"
        startActivityForResult(
            Intent.createChooser(
                pickIntent,
                getString(R.string.activity_settings_dialog_take_photo_from_gallery)
            ), REQUEST_IMAGE_FROM_GALLERY
        )
    }

    /**
     * The drawable is resolved on the calling thread, but the icon and the camera flash are both
     * set on the UI thread. A mode outside 0, 1 and 3 clears the icon yet is still passed to
     * setFlash.
     */
    override fun setFlashMode(mode: Int) {
        var flashDrawable : Drawable? = null
        // 0 = off, 1 = on, 3 = auto; any other mode leaves the icon empty
        when (mode) {
            1 -> flashDrawable = ContextCompat.getDrawable(requireContext(),R.drawable.ic_flash_on)
            3 -> flashDrawable = ContextCompat.getDrawable(requireContext(),R.drawable.ic_flash_auto)
            0 -> flashDrawable = ContextCompat.getDrawable(requireContext(),R.drawable.ic_flash_off)
        }

        val runnable = Runnable{
            flashIcon.setImageDrawable(flashDrawable)
            cameraView.setFlash(mode)
        }
        requireActivity().runOnUiThread(runnable)
    }

    /**
     * Initiate a still image capture.
     */
    private fun takePicture() {
        // A tap while a capture is pending is dropped. The flag is raised after takePicture
        // returns.
        if(!takingPicture) {
            cameraView.takePicture()
            takingPicture = true
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results of any request are ignored.
        if (resultCode != Activity.RESULT_OK) return

        // The gallery result passes the chosen content URI from data.data, which may itself be
        // null.
        if(requestCode == REQUEST_IMAGE_FROM_GALLERY && data != null)
            presenter.onFileChoosen(data.data)
        else if(requestCode == 1011){

            // Only a wrapper whose list is non-null and non-empty is added, and then the screen
            // closes. An empty or missing list leaves the camera open, although meal may already
            // have been updated.
            val list: List<FoodSearchData>
            val dataWrapper = data?.getSerializableExtra("data") as DataWrapper?
            data?.getStringExtra("Selected_Meal_Type")?.let { meal = it }

            if (dataWrapper != null && dataWrapper.list != null) {
                list = dataWrapper.list
                if (list.isNotEmpty()) {
                    presenter.addSelectedFood(meal, dataWrapper)
                    showMainScreen()
                }
            }
        }
    }

    private fun startBannerAnimation() {
        // The banner is keyed with KEY_CAMERA, and this runs only on resumes where camera
        // permission is held.
        bannerView.onResume(AZBConstants.KEY_CAMERA)
    }

    companion object {

        private val TAG = Camera2BasicFragment::class.java.simpleName
        /**
         * Request code that ties openPhotoPicker to its branch in onActivityResult.
         */
        private var REQUEST_IMAGE_FROM_GALLERY = 123

        /**
         * The defaults match the field defaults. Every key is always written, so onViewCreated
         * reads exactly these values.
         */
        fun newInstance(meal : String? = null, checkin: CheckIn? = null, showLocation: Boolean = true, allowSearch: Boolean = true, showMealPicker: Boolean = true, pickerMode: Boolean = false, showStreak: Boolean = true): Camera2BasicFragment {
            val args = Bundle()
            val fragment = Camera2BasicFragment()

            args.putString("meal", meal)
            args.putParcelable("checkin", checkin)
            args.putBoolean("showLocation", showLocation)
            args.putBoolean("allowSearch", allowSearch)
            args.putBoolean("showMealPicker", showMealPicker)
            args.putBoolean("pickerMode", pickerMode)
            args.putBoolean("showStreak", showStreak)
            fragment.arguments = args

            return fragment
        }

    }
}
