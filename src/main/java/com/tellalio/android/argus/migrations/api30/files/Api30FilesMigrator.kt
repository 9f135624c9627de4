package com.tellalio.android.argus.migrations.api30.files

import android.os.Environment
import java.io.File
import java.io.IOException

/** Moves a directory, given relative to the shared external storage root, into another directory. */
class Api30FilesMigrator(private val sourceRoot: File = Environment.getExternalStorageDirectory()) {

    fun canMigrateDirectory(relative: File): Boolean {
        val files = File(sourceRoot, relative.path).listFiles()
        return files != null && files.isNotEmpty()
    }

    @Throws(IOException::class)
    fun migrate(relative: File, target: File) {
        val source = File(sourceRoot, relative.path)
        for (file in source.listFiles() ?: return) {
            val moved = File(target, file.name)
            if (!file.renameTo(moved)) {
                file.copyRecursively(moved, overwrite = true)
                if (!file.deleteRecursively()) {
                    throw IOException("Can't remove $file after copying it")
                }
            }
        }
        source.delete()
    }

    @Throws(IOException::class)
    fun createTestFileToMigrate(relativeFile: File) {
        val file = File(sourceRoot, relativeFile.path)
        file.parentFile?.mkdirs()
        file.writeText(relativeFile.name)
    }
}
