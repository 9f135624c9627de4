/*
 * Checks that ResearchUploader passes an answer without a body to its failure callback, with the
 * message "No body". The uploader gets its own Retrofit, built against the shared researchServer.
 * The test waits on a latch that either callback releases.
 */
package com.tellalio.android.heartrate2020.research

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.StubServer

/** One stand-in server for the research tests: ServiceGenerator keeps the first base URL it reads. */
val researchServer: StubServer by lazy { StubServer.start(0) }

@RunWith(RobolectricTestRunner::class)
class ResearchUploaderTest {
    @Test
    fun anAnswerWithoutBodyIsAnError() {
        // Retrofit requires a base URL to end in a slash, hence the trailing slash on missing/.
        val retrofit = Retrofit.Builder().baseUrl(researchServer.url() + "missing/")
            .addConverterFactory(GsonConverterFactory.create()).build()
        // One count is enough because both callbacks count it down; error stays null if the
        // success callback ran instead.
        val done = CountDownLatch(1)
        var error: Throwable? = null
        ResearchUploader(retrofit).queueForUpload(ResearchUploader.TYPE_IHR3, "data".toByteArray(),
            { done.countDown() }, { error = it; done.countDown() })
        // await returns false after 5 seconds without a callback, so an uploader that never
        // answers fails the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals("No body", error?.message)
    }
}
