/*
 * A base screen for entering one category record, parameterized by a CategoryModel type. It
 * inflates a shared layout, restores any saved photo path and notes from model.socialModel, and
 * exposes helpers that subclasses use to add input rows, action rows and header views. Every user
 * edit (notes, numeric row values, photo, tags, date) is written back through setters such as
 * setNotes or setTimestamp and then updateModel. Rx subscriptions made here are passed to
 * disposeOnDetach, and the model listener is cleared in onDestroyView.
 */
package com.tellalio.android.argus.v3logger.form

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.fragment.TimeAndTagsFragment
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.dateTimePicker.DatePickerViewModel
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.settings.PictureProvider
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.CategoryModel
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

import pl.aprilapps.easyphotopicker.EasyImage

abstract class BaseInputFragment<T : CategoryModel> : BaseCategoryModelFragment<T>() {

    /**
     * Set in onCreateView; onViewCreated reads it, so it must never be touched before the view is
     * inflated, or the lateinit access throws.
     */
    lateinit var rootView : View
    private val pictureProvider = PictureProvider()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.base_input_fragment, container, false)
        return rootView
    }


    /**
     * Subclasses decide through isLogButtonShown; the hidden state uses GONE, so the button takes
     * no layout space.
     */
    protected open fun initLogButtonVisibility() {
        if(isLogButtonShown()){
            rootView.findViewById<Button>(R.id.logButton)?.visibility = View.VISIBLE
        }else{
            rootView.findViewById<Button>(R.id.logButton)?.visibility = View.GONE
        }
    }


    abstract fun isLogButtonShown(): Boolean

    /**
     * Order matters: the button text and visibility are set first, then the camera glyph, then the
     * notes and photo views are restored from the model before their listeners are attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // logButtonText defaults to an empty string unless a subclass overrides it.
        rootView.findViewById<Button>(R.id.logButton)?.text = logButtonText()
        initLogButtonVisibility()

        rootView.findViewById<CenteredCustomFontView>(R.id.camera_icon)
            .setText(ArgusIconMap.getInstance().get("argus_camera"))

        KeyboardUtils.hideKeyboard(activity)
        setupSocialFieldsListeners()

        requireView().findViewById<Button>(R.id.logButton).setOnClickListener {
            onSave()
        }

        // Each user profile emitted goes to the onUserReady hook; errors go to logOnError.
        TestProfileRepositoryImpl.user.subscribe(
            {this.onUserReady(it)}, logOnError).disposeOnDetach()

    }

    /**
     * Empty by default; subclasses override it to react to the user profile.
     */
    open fun onUserReady(user: UserProfile) {

    }

    /**
     * Restoring happens before the listeners below are attached, so filling in the saved notes is
     * done before the notes debounce is subscribed. A null notes value becomes an empty string.
     */
    private fun setupSocialFieldsListeners() {
        model.socialModel.imageUrl?.let {
            imageFile = File(it)
            showPreview()
        }
        requireView().findViewById<EditText>(R.id.notesTextArea).setText(model.socialModel.notes ?: "")

        // Only onTextChanged acts: any edit clears the notes hint, and it is not restored if the
        // text is later erased.
        val textListener = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                requireView().findViewById<EditText>(R.id.notesTextArea).hint = ""
            }
        }
        requireView().findViewById<EditText>(R.id.notesTextArea).addTextChangedListener(textListener)
        requireView().findViewById<EditText>(R.id.notesTextArea).setOnEditorActionListener(DoneOnEditorActionListener())
        setupNotesText()
        setupPhotoPicker()
    }

    /**
     * Returning true consumes the Done action after hiding the soft keyboard; any other action
     * returns false so the default handling still runs.
     */
    class DoneOnEditorActionListener : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                return true
            }
            return false
        }

    }

    private fun setupNotesText() {
        // The debounce waits for 300 ms without changes on the computation scheduler, so typing
        // "abc" quickly emits only "abc". The result is moved back to the main thread before the
        // model is updated.
        RxTextView.textChangeEvents(requireView().findViewById<EditText>(R.id.notesTextArea))
                .debounce(300, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map { it.text().toString() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setNotes(it)
                    updateModel()
                }, logOnError)
                .disposeOnDetach()
    }

    /**
     * Both the empty picker and the preview image open the same chooser, so tapping an existing
     * photo replaces it.
     */
    private fun setupPhotoPicker() {
        requireView().findViewById<ImageView>(R.id.photoPicker).setOnClickListener { openPhotoPickerAfterPermissionGranted() }
        requireView().findViewById<ImageView>(R.id.selectedPhoto).setOnClickListener { openPhotoPickerAfterPermissionGranted() }
        requireView().findViewById<ImageView>(R.id.removePhoto).setOnClickListener { showPhotoDeletionDialog() }
    }

    /**
     * Only the positive button clears the photo. It reverses showPreview: the preview views become
     * GONE, the picker and camera icon become visible again, and the model is updated.
     */
    private fun showPhotoDeletionDialog(){
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(requireActivity().getString(R.string.alert_title))
        builder.setMessage(requireActivity().getString(R.string.alert_message))
        builder.setNegativeButton(requireActivity().getString(R.string.action_no)) { di, _ ->
            //Dismiss the dialog
            di!!.cancel()
        }
        builder.setPositiveButton(requireActivity().getString(R.string.action_ok)) { di, _ ->
            //Dismiss the dialog
            di!!.dismiss()

            //Delete photo
            imageFile = null
            requireView().findViewById<ImageView>(R.id.selectedPhoto).setVisibility(View.GONE)
            requireView().findViewById<ImageView>(R.id.removePhoto).setVisibility(View.GONE)
            requireView().findViewById<View>(R.id.removePhotoHelper).setVisibility(View.GONE)
            requireView().findViewById<ImageView>(R.id.photoPicker).setVisibility(View.VISIBLE)
            requireView().findViewById<CenteredCustomFontView>(R.id.camera_icon).setVisibility(View.VISIBLE)
            updateModel()
        }
        val alert = builder.create()
        alert.show()
    }

    private fun openPhotoPickerAfterPermissionGranted() {
        pictureProvider.showTakePhotoDialog(this, "Select Photo", 456) {}
    }


    /**
     * Same as the two-argument version, but tags the row's view so it can be found later by that
     * tag.
     */
    protected fun addFormField(label: String, unit: String?, tag: String): RowViewHolder {
        val holder = addFormField(label, unit)
        holder.itemView.tag = tag
        return holder
    }

    /**
     * With a non-empty unit such as "kg", the unit label is filled and the value shows a "---"
     * hint. With a null or empty unit, the action label is shown instead. Tapping the unit label
     * focuses the value and opens the keyboard.
     */
    protected fun addFormField(label: String, unit: String?): RowViewHolder {
        val holder = addFormRow()
        holder.itemName.text = label
        if (unit != null && unit.isNotEmpty()) {
            holder.unitType.text = unit
            holder.itemValue.hint = "---"
        } else {
            holder.actionLabel.visibility = View.VISIBLE
        }
        holder.unitType.setOnClickListener {
            holder.itemValue.requestFocus()
            KeyboardUtils.showSoftKeyboard(holder.itemValue)
        }
        return holder
    }

    protected fun emptyForm() {
        requireView().findViewById<LinearLayout>(R.id.inputsContainer).removeAllViews()
    }

    /**
     * A null holder is a no-op; otherwise only that row's view is removed from the inputs
     * container.
     */
    protected fun removeFormField(holder: RowViewHolder?) {
        if (holder == null) {
            return
        }

        if (requireView().findViewById<LinearLayout>(R.id.inputsContainer) != null) requireView().findViewById<LinearLayout>(R.id.inputsContainer).removeView(holder.view)
    }

    /**
     * Empty text gives null, ".5" is prefixed to "0.5" and parsed as 0.5, and "12" is parsed as
     * 12.0. The consumer receives each value before updateModel runs.
     */
    protected fun observeValueChanges(row: RowViewHolder, consumer: (RowViewHolder, Number?) -> Unit) {
        RxTextView.textChangeEvents(row.itemValue)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val s = it.text().toString()
                consumer(row, when {
                    s.isEmpty() -> null
                    s.startsWith(".") -> "0$s".toDouble()
                    else -> s.toDouble()
                } )
                updateModel()
            }, logOnError)
            .disposeOnDetach()
    }

    /**
     * EasyImage parses the picker result. A cancel is ignored, an error is only logged, and a
     * picked file is forwarded to onImagePicked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EasyImage.handleActivityResult(requestCode, resultCode, data, requireActivity(), object : EasyImage.Callbacks {
            override fun onCanceled(source: EasyImage.ImageSource?, type: Int) {
            }

            override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                Log.e("BaseInputFragment", "Failed to fetch image", e)
            }

            override fun onImagePicked(imageFile: File, source: EasyImage.ImageSource?, type: Int) {
                this@BaseInputFragment.onImagePicked(imageFile)
            }
        })

    }


    /**
     * The field is assigned even when the file is null; in that case showPreview returns early,
     * but updateModel still runs.
     */
    fun onImagePicked(imageFile: File?) {
        this.imageFile = imageFile
        showPreview()
        updateModel()
    }

    /**
     * The picker and camera icon use INVISIBLE rather than GONE, so they keep their layout space
     * under the preview. Picasso's fit waits until the target view is measured before loading.
     */
    private fun showPreview() {
        if (imageFile == null)
            return

        requireView().findViewById<CenteredCustomFontView>(R.id.camera_icon).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.photoPicker).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.selectedPhoto).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.removePhoto).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.removePhotoHelper).visibility = View.VISIBLE

        PicassoImageLoader.getInstance().load(imageFile)
                .centerCrop()
                .fit()
                .into(requireView().findViewById<ImageView>(R.id.selectedPhoto))
    }


    /**
     * An action row hides the numeric input and shows a clickable label that runs the given
     * action.
     */
    protected fun addFormActionField(label: String, actionLabel: String, action: Runnable): RowViewHolder {
        val holder = addFormRow()
        holder.itemName.text = label
        holder.itemValue.visibility = View.GONE
        holder.actionLabel.visibility = View.VISIBLE
        holder.actionLabel.text = actionLabel
        holder.actionLabel.setOnClickListener { action.run() }
        return holder
    }


    /**
     * Inflating with the container as parent but attachToRoot false gives the view the container's
     * layout params; it is then added explicitly.
     */
    protected fun addExtraHeaderView(@LayoutRes layoutRes: Int): View {
        val v = LayoutInflater.from(requireContext()).inflate(layoutRes, requireView().findViewById<FrameLayout>(R.id.extraContainer), false)
        requireView().findViewById<FrameLayout>(R.id.extraContainer).addView(v)
        return v
    }

    /**
     * Uses the same inflate-then-add pattern as addExtraHeaderView, appending each new row at the
     * end of inputsContainer.
     */
    private fun addFormRow(): RowViewHolder {

        val v = LayoutInflater.from(requireContext()).inflate(R.layout.item_checkin_form, requireView().findViewById<LinearLayout>(R.id.inputsContainer), false)
        requireView().findViewById<LinearLayout>(R.id.inputsContainer).addView(v)
        return RowViewHolder(v)

    }

    private fun removeFormRow(): RowViewHolder {

        val v = LayoutInflater.from(requireContext()).inflate(R.layout.item_checkin_form, requireView().findViewById<LinearLayout>(R.id.inputsContainer), false)
        requireView().findViewById<LinearLayout>(R.id.inputsContainer).removeView(v)
        return RowViewHolder(v)

    }

    open fun logButtonText(): String = ""

    /**
     * When hasBothTimeAndTags is true, a new time-and-tags child fragment is created; otherwise
     * the one already in the layout is reused, with its date hidden.
     */
    fun initialize(type: String, subtype: String?, hasBothTimeAndTags : Boolean){
        if(hasBothTimeAndTags)
            initializeTimeAndTagsFragment(type, subtype)
        else
            initializeTagsFragment(type, subtype)
    }

    /**
     * The fragment is looked up by id and may be absent; in that case every call below is skipped
     * through the safe calls.
     */
    private fun initializeTagsFragment(
        checkInType: String,
        checkInSubtype: String?
    ) {
        val timeAndTagsFragment = childFragmentManager.findFragmentById(R.id.timeAndTagsFragment) as TimeAndTagsFragment?
        timeAndTagsFragment?.hideDate()
        timeAndTagsFragment?.initialize(checkInType, checkInSubtype,
            true, true, object : TimeAndTagsFragment.TimeAndTagsListener {
                override fun onTagsChanged(tags: List<String>) {
                    // Kotlin == on lists compares their contents, so an unchanged tag list does
                    // not trigger updateModel.
                    if (selectedTags == tags) return
                    selectedTags = tags
                    updateModel()
                }

                // A null date is ignored; otherwise the epoch milliseconds become the new
                // timestamp.
                override fun onDateChanged(date: Date?) {
                    date?.let {
                        setTimestamp(it.time)
                        updateModel()
                    }
                }
            })
        timeAndTagsFragment?.updateDate(Date(model.socialModel.timestamp))

        model.socialModel.tags?.let {
            timeAndTagsFragment?.updateSelectedTags(it)
        }
    }

    private fun listenForDateChanges() {
        val datePickerViewModel = ViewModelProviders.of(requireActivity()).get(DatePickerViewModel::class.java)
        datePickerViewModel.selectedDate.observe(
            this as LifecycleOwner,
            Observer {
                setTimestamp(it)
            })
    }


    private fun initializeTimeAndTagsFragment(
        checkInType: String,
        checkInSubtype: String?
    ) {
        // The transaction is only scheduled by commitAllowingStateLoss, not run at once. The
        // initialize, updateDate and updateSelectedTags calls below act on the fragment instance
        // directly.
        val timeAndTagsFragment = TimeAndTagsFragment.newInstance()
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.inputFragmentContainer, timeAndTagsFragment).commitAllowingStateLoss();


        timeAndTagsFragment.initialize(checkInType, checkInSubtype,
            object : TimeAndTagsFragment.TimeAndTagsListener {
                override fun onTagsChanged(tags: List<String>) {
                    if (selectedTags == tags) return
                    selectedTags = tags
                    updateModel()
                }

                override fun onDateChanged(date: Date?) {
                    date?.let {
                        setTimestamp(date.time)
                        updateModel()
                    }
                }
            })
        // The child starts from the model's saved timestamp, and from its saved tags when they are
        // not null.
        timeAndTagsFragment.updateDate(Date(model.socialModel.timestamp))

        model.socialModel.tags?.let {
            timeAndTagsFragment.updateSelectedTags(it)
        }
    }

    /**
     * The model listener is cleared before the base class tears down the view.
     */
    override fun onDestroyView() {
        setModelListener(null)
        super.onDestroyView()
    }
}
