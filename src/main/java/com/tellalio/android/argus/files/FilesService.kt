/*
 * Declares file operations keyed by a bare file name: existence checks, text and JSON writes or
 * appends, creation that reports success, and reads returning text or a typed object.
 */
package com.tellalio.android.argus.files

interface FilesService {
    fun exists(fileName: String): Boolean

    fun appendToFile(fileName: String, content: String)

    fun appendJsonToFile(fileName: String, content: Any)

    fun writeToFile(fileName: String, content: String)

    fun writeJsonToFile(fileName: String, content: Any)

    fun createFile(fileName: String): Boolean

    fun createFile(fileName: String, content: String): Boolean

    fun createJsonFile(fileName: String, content: Any): Boolean

    fun readFile(fileName: String): String

    /**
     * The given class tells the implementation which type to build from the stored JSON.
     */
    fun <T> readJsonFile(fileName: String, type: Class<T>): T
}
