package com.tellalio.android.argus.settings

/** The path of the photo the camera is taking for the settings screen, kept across recreation. */
object PictureProvider {
    @JvmField
    var mCurrentPhotoPath: String? = null
}
