package com.tellalio.android.argus.files

import com.google.gson.Gson
import com.tellalio.android.argus.utils.ApplicationContextProvider
import java.io.File

/** JSON files by name in the app's files directory. */
interface FileDirectory {
    fun fileExists(fileName: String): Boolean

    fun <T> readJsonFile(fileName: String, type: Class<T>): T?

    fun createOrWriteJsonToExistingFile(fileName: String, content: Any)
}

/** Keeps the files in the app-private files directory, the one [FilesService] names its files in. */
class FileDirectoryImpl : FileDirectory {
    private val dir = ApplicationContextProvider.getApplicationContext().filesDir
    private val gson = Gson()

    override fun fileExists(fileName: String) = File(dir, fileName).exists()

    override fun <T> readJsonFile(fileName: String, type: Class<T>): T? = gson.fromJson(File(dir, fileName).readText(), type)

    override fun createOrWriteJsonToExistingFile(fileName: String, content: Any) = File(dir, fileName).writeText(gson.toJson(content))
}
