package com.tellalio.android.argus.migrations.api30.files

import android.os.Environment
import io.reactivex.Completable

/** Runs every API-30 file migration that has files to move. */
open class Api30AppFileSystemMigrator(
        private val migrations: List<Api30FilesMigration> = listOf(ExternalStorageCacheMigration())) {

    open fun canExecuteMigrations(): Boolean = migrations.any { it.canBeMigratedToApi30() }

    open fun canReadAndWriteToSource(): Boolean {
        val root = Environment.getExternalStorageDirectory()
        return root.canRead() && root.canWrite()
    }

    open fun executeMigrations(): Completable = Completable.fromAction {
        migrations.filter { it.canBeMigratedToApi30() }.forEach { it.migrateToApi30Storage() }
    }
}
