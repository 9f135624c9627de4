/*
 * Runs a one-time storage migration after an app update and reports the outcome through the given
 * CompletableObserver. migrate first calls checkAppUpdated, then asks the migrator whether
 * migrations apply, requests external storage permission on the UI thread and, once granted and
 * the source is usable, subscribes to the migration. Every branch calls onComplete except a
 * failing migration, which calls onError. The subscription is tied to the activity's detach
 * action, and the legacy-upgrade flag is written unless the app was not updated.
 */
package com.tellalio.android.argus.migrations.api30.files

import android.app.Activity
import android.content.Context
import com.tellalio.android.argus.R
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.rate.RateUsSharedPreferences
import com.tellalio.android.argus.threading.runOnUiThread
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.framework.DisposableActivity
import io.reactivex.CompletableObserver

/**
 * Keeps no state of its own; update and version flags are read from a new RateUsSharedPreferences
 * on each call.
 */
class Api30MigrationUseCase(private val migratorEngine: Api30AppFileSystemMigrator) {

    companion object {
        private const val LOG_TAG = "Api30MigrationUseCase"

    }

    /**
     * context is cast to Activity inside the UI-thread block, so it must be an Activity as well as
     * a DisposableActivity or the cast fails there.
     */
    fun migrate(emitter: CompletableObserver, context: DisposableActivity) {
        Log.d(LOG_TAG, "Starting migration UX...")

        // checkAppUpdated resets the stored version data as a side effect, so it must run first
        // and only once per migrate call.
        if (!checkAppUpdated(context)) {
            emitter.onComplete()

            return
        }

        if (!migratorEngine.canExecuteMigrations()) {
            Log.d(LOG_TAG, "Not executing migrations, skipping.")

            emitter.onComplete()
        } else {
            val permissions = Permissions.Preset.EXTERNAL_STORAGE
            runOnUiThread {
                PermissionsHandler
                        .withContextOf(context as Activity)
                        .tryToObtain(
                                permissions,
                                permissions.behavingAsUsual().withRationale(R.string.api_30_file_move_permission_ask),
                                {
                                    // The source check happens only after the grant, because
                                    // reading and writing it depends on that permission.
                                    if (migratorEngine.canReadAndWriteToSource()) {
                                        Log.d(LOG_TAG, "Permissions granted, migrating.")

                                        val disposable = migratorEngine
                                                .executeMigrations()
                                                .ioCompletable()
                                                .subscribe({ emitter.onComplete() })
                                                { error ->
                                                    Log.d(LOG_TAG, "Error happened $error")
                                                    emitter.onError(error)
                                                }

                                        // Dispose the running migration when the activity detaches
                                        context.registerDetachAction {
                                            disposable.dispose()
                                        }
                                    } else {
                                        Log.w(LOG_TAG, "We could not read or write to source of the migration, so nothing migrated")
                                        emitter.onComplete()
                                    }
                                },
                                {
                                    Log.d(LOG_TAG, "Permissions denied, skipping migrations.")
                                    emitter.onComplete()
                                }
                        )
            }
        }

        //Update persistent storage
        updateSharedPreferencesData(context)
    }

    fun updateSharedPreferencesData(context: Context) {
        val preferences = RateUsSharedPreferences(context)
        preferences.setUpgradedFromLegacy(true)
        preferences.resetVersionData()
    }

    /**
     * Returns true only when an update was detected and the stored last version is not
     * Int.MIN_VALUE; the version data is reset whenever an update is detected, even when the
     * result is false.
     */
    fun checkAppUpdated(context: Context): Boolean {
        val sharedPreferences = RateUsSharedPreferences(context)

        if (sharedPreferences.wasApplicationUpdated()) {
            // Read before the reset, since resetVersionData would overwrite the value being
            // checked.
            val lastVersion = sharedPreferences.lastVersion
            sharedPreferences.resetVersionData()
            Log.d(LOG_TAG, "Application update occurs: version data reset")
            return lastVersion != Int.MIN_VALUE
        }

        return false
    }

}
