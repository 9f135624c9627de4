/*
 * Moves the soundscape audio folder into external storage for the API 30 file layout as one
 * Api30FilesMigration. canBeMigratedToApi30 requires available external storage and a directory
 * the shared Api30FilesMigrator accepts. migrateToApi30Storage force-creates the target directory
 * and hands the relative folder and the target to that migrator.
 */
package com.tellalio.android.argus.migrations.api30.files

import com.tellalio.android.argus.files.ExternalStorageFileDirectory
import com.tellalio.android.argus.utils.SoundscapeAudiosStorage
import java.io.File
import java.io.IOException

class ExternalStorageCacheMigration : Api30FilesMigration {

    companion object {
        private const val LOG_TAG = "ExternalStorageCacheMigration"
    }

    private val api30FilesMigrator = Api30FilesMigrator()
    /**
     * A relative path; the migrator and ExternalStorageFileDirectory resolve it against their own
     * roots.
     */
    private val soundscapeAudiosRelative = File(SoundscapeAudiosStorage.BASE_DIR)

    private val isAvailable: Boolean
        get() {
            return ExternalStorageFileDirectory.isAvailable
        }

    @Throws(IOException::class)
    override fun migrateToApi30Storage() {
        // The target is created before migrating, so the copy never finds a missing destination
        // directory.
        val directory = ExternalStorageFileDirectory.forceCreate(soundscapeAudiosRelative)

        api30FilesMigrator.migrate(soundscapeAudiosRelative, directory)
    }

    override fun canBeMigratedToApi30(): Boolean {
        return isAvailable && api30FilesMigrator.canMigrateDirectory(soundscapeAudiosRelative)
    }

    @Throws(IOException::class)
    override fun createTestFilesToMigrate() {
        // The test file sits inside the same relative folder, so canBeMigratedToApi30 and
        // migrateToApi30Storage see it.
        api30FilesMigrator.createTestFileToMigrate(File(soundscapeAudiosRelative, "soundscapeAudiosTest.txt"))
    }
}
