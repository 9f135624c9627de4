/*
 * Runs the file migration against a throwaway activity and a file placed on external storage,
 * waiting for the result on the test thread. One test records an update, mounts the storage and
 * grants the storage permissions; it expects the file and its contents to move into the app's own
 * external files directory. The other test records no update and expects the file to stay where it
 * is.
 */
package com.tellalio.android.argus.migrations.api30.files

import android.Manifest
import android.os.Environment
import android.os.Looper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import io.reactivex.Completable
import io.reactivex.CompletableSource
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class Api30MigrationUseCaseTest {

    private val activity = Robolectric.buildActivity(DisposableActivity::class.java).setup().get()
    private val source = File(Environment.getExternalStorageDirectory(), "SoundscapeAudios/rain.mp3")

    private fun migrate(): Throwable? {
        // This marker error means no result has arrived yet. It is compared by identity, so any
        // real error stops the wait, even one with the same message.
        val unfinished = Throwable("not finished")
        var error: Throwable? = unfinished
        Completable.wrap(CompletableSource { Api30MigrationUseCase(Api30AppFileSystemMigrator()).migrate(it, activity) })
                .subscribe({ error = null }, { error = it })
        // Polls up to 200 times, 10 ms apart, about two seconds in all, and idles the main looper
        // each time so posted steps run. If time runs out, the marker is returned and the null
        // check fails.
        for (i in 0 until 200) {
            if (error !== unfinished) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return error
    }

    private fun recordUpdate() {
        // A stored last_version of -5 is what the first test relies on for files to move. The
        // second test leaves it unset and nothing moves.
        activity.getSharedPreferences("RateUs", 0).edit().putInt("last_version", -5).apply()
    }

    @Test
    fun afterAnUpdateFilesMoveToTheAppsOwnDirectory() {
        source.parentFile!!.mkdirs()
        source.writeText("audio")
        recordUpdate()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(activity.application).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        assertEquals(null, migrate())
        assertFalse(source.exists())
        assertEquals("audio", File(activity.getExternalFilesDir(null), "SoundscapeAudios/rain.mp3").readText())
    }

    @Test
    fun withoutAnUpdateNothingMoves() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        source.parentFile!!.mkdirs()
        source.writeText("audio")

        assertEquals(null, migrate())
        assertTrue(source.exists())
    }
}
