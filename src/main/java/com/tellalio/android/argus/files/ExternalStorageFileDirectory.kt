package com.tellalio.android.argus.files

import android.os.Environment
import com.tellalio.android.argus.utils.ApplicationContextProvider
import java.io.File
import java.io.IOException

/** The app's own directory on external storage (no storage permission needed from API 30 on). */
object ExternalStorageFileDirectory {

    val isAvailable: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /** The directory [relative] under the app's external files directory, created if missing. */
    @Throws(IOException::class)
    fun forceCreate(relative: File): File {
        val root = ApplicationContextProvider.getApplicationContext().getExternalFilesDir(null)
                ?: throw IOException("External storage is not available")
        val directory = File(root, relative.path)
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IOException("Can't create $directory")
        }
        return directory
    }
}
