package com.tellalio.android.argus.migrations.api30.files

import java.io.IOException

/** One set of files that must move out of the shared external storage root for API 30. */
interface Api30FilesMigration {

    @Throws(IOException::class)
    fun migrateToApi30Storage()

    fun canBeMigratedToApi30(): Boolean

    @Throws(IOException::class)
    fun createTestFilesToMigrate()
}
