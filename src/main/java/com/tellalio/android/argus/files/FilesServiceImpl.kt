/*
 * Stores and reads files in the app's private files directory. Each call resolves the name against
 * that directory. The JSON variants turn objects into text with a Gson-based JsonService and then
 * use the plain text methods, so the two kinds of call share the same write, append and create
 * rules.
 */
package com.tellalio.android.argus.files

import android.content.Context
import com.tellalio.android.argus.serialization.GsonJsonServiceImpl
import com.tellalio.android.argus.serialization.JsonService
import com.tellalio.android.argus.utils.ApplicationContextProvider
import java.io.File

class FilesServiceImpl : FilesService {

    val jsonService: JsonService = GsonJsonServiceImpl()

    /**
     * The context is fetched once, at construction, so the provider must already hold the
     * application context when this class is created.
     */
    private val context: Context = ApplicationContextProvider.getApplicationContext()
    private val dir = context.filesDir

    override fun exists(fileName: String): Boolean {
        val file = File(dir, fileName)

        return file.exists()
    }

    override fun appendToFile(fileName: String, content: String) {
        val file = File(dir, fileName)

        // appendText creates the file if it is missing and adds the UTF-8 text after any bytes
        // already there.
        file.appendText(content)
    }

    override fun appendJsonToFile(fileName: String, content: Any) {
        appendToFile(fileName,jsonService.toJson(content))
    }

    override fun writeToFile(fileName: String, content: String) {
        val file = File(dir, fileName)

        // Replaces any existing content completely, or creates the file if it is absent.
        file.writeText(content)
    }

    override fun writeJsonToFile(fileName: String, content: Any) {
        writeToFile(fileName, jsonService.toJson(content))
    }

    override fun createFile(fileName: String): Boolean {
        val file = File(dir, fileName)

        // Returns true only when no file existed and one was made, and false when the name is
        // already taken.
        return file.createNewFile()
    }

    override fun createFile(fileName: String, content: String): Boolean {
        val success = createFile(fileName)

        // Content is written only after a fresh create. An existing file keeps its old content,
        // and the call returns false.
        if(success) writeToFile(fileName, content)

        return success
    }

    override fun createJsonFile(fileName: String, content: Any): Boolean {
        return createFile(fileName, jsonService.toJson(content))
    }

    override fun readFile(fileName: String): String {
        val file = File(dir, fileName)

        // Throws if the file is absent, so callers can check exists first.
        return file.readText()
    }

    override fun <T> readJsonFile(fileName: String, type: Class<T>): T {
        val json = readFile(fileName)
        return jsonService.fromJson(json, type)
    }
}
