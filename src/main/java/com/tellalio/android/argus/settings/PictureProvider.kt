package com.tellalio.android.argus.settings

import android.app.AlertDialog
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Takes a photo for a screen: asks whether to use the camera or the gallery and opens the chosen one
 * for the fragment's result, which EasyImage turns into a file.
 */
class PictureProvider {

    /** [onOpened] runs once the chosen camera or gallery has been opened. */
    fun showTakePhotoDialog(fragment: Fragment, title: String, type: Int, onOpened: () -> Unit) {
        val context = fragment.requireContext()
        AlertDialog.Builder(context)
            .setTitle(title)
            .setItems(arrayOf(context.getString(R.string.profile_take_photo), context.getString(R.string.profile_choose_photo))) { _, which ->
                if (which == 0) EasyImage.openCamera(fragment, type) else EasyImage.openGallery(fragment, type)
                onOpened()
            }
            .show()
    }

    companion object {
        /** The path of the photo the camera is taking for the settings screen, kept across recreation. */
        @JvmField
        var mCurrentPhotoPath: String? = null
    }
}
