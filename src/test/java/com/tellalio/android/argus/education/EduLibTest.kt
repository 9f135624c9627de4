/*
 * Checks the education library against a StubServer started fresh for each test and signed in as a
 * non-premium user. Tests cover the article list for one course, saving and unsaving an article,
 * writing the library to JSON cache files, and failure cases. Asynchronous results are collected
 * through plain `subscribe` callbacks into local variables. `EduLibTestSetup.waitFor` then
 * advances the main looper until those variables are set. `tearDown` must clear the default
 * session and stop the server so the next test starts signed out against a new port.
 */
package com.tellalio.android.argus.education

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibArticleActivity
import com.tellalio.android.argus.education.articles.EduLibArticleListActivity
import com.tellalio.android.argus.education.articles.EduLibArticleListMetadata
import com.tellalio.android.argus.education.articles.SavedArticlesServiceImpl
import com.tellalio.android.argus.utils.azb_models.AZBEduLibModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import io.reactivex.plugins.RxJavaPlugins
import stubserver.EducationRoutes
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EduLibTest {

    /**
     * A new server per test, started in setUp and stopped in tearDown; lateinit because JUnit
     * creates the instance before setUp runs.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, so the app must be pointed at `server.url()`
        // rather than a fixed address.
        server = StubServer.start(0)
        EduLibTestSetup.signIn(server, premium = false)
    }

    @After
    fun tearDown() {
        // The session is process-wide, so leaving it set would let the next test run as this
        // test's user.
        SessionController.setDefaultSession(null)
        server.stop()
    }

    /**
     * Loads the categories through the service, then maps the course whose title matches into list
     * metadata. `first` throws NoSuchElementException if no course has that title.
     */
    private fun metadataOf(courseTitle: String): EduLibArticleListMetadata {
        var categories: List<EduLibArticleCategory>? = null
        EduLibServiceImpl().provideArticleCategories(UserProfile()).subscribe { it -> categories = it }
        // Only the success callback is given, so a failed load leaves categories null and this
        // wait ends with "Timed out" after ten seconds.
        EduLibTestSetup.waitFor { categories != null }
        return EduLibMapperImpl().mapToMetadata(categories!!.flatMap { it.courses }.first { it.title == courseTitle })
    }

    @Test
    fun articleListShowsTheCoursesFreeArticlesAndOpensOne() {
        // The metadata travels as an extra under "ARTICLE_TOPIC_PARAM", which the list activity
        // reads to know which course to show.
        val intent = Intent(RuntimeEnvironment.getApplication(), EduLibArticleListActivity::class.java)
            .putExtra("ARTICLE_TOPIC_PARAM", metadataOf("Heart basics"))
        val activity = Robolectric.buildActivity(EduLibArticleListActivity::class.java, intent).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(R.id.articlesRecyclerView)
        // The adapter is set asynchronously after the articles load, so item counts are only read
        // once it exists.
        EduLibTestSetup.waitFor { list.adapter != null }

        // The course's premium article is left out for a user who is not premium.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("What your heart rate tells you.", activity.findViewById<TextView>(R.id.descriptionTextView).text)
        // Clicking the first row should start the article screen; `nextStartedActivity` returns
        // the intent that click produced.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EduLibArticleActivity::class.java.name, started.component!!.className)
        assertEquals("What is a resting heart rate?", (started.getSerializableExtra("ARTICLE_PARAM") as EduLibArticle).title)
    }

    @Test
    fun articleIsSavedAndUnsaved() {
        // The article is built directly, so this test needs no server data for it.
        val article = EduLibArticle("recR1", "What is a resting heart rate?", null, "", "Beats at rest.", emptyList(), false)
        val intent = Intent(RuntimeEnvironment.getApplication(), EduLibArticleActivity::class.java).putExtra("ARTICLE_PARAM", article)
        val activity = Robolectric.buildActivity(EduLibArticleActivity::class.java, intent).setup().get()
        val save = activity.findViewById<Button>(R.id.saveArticleButton)

        save.performClick()
        // A separate SavedArticlesServiceImpl instance sees the saved article, so saved state
        // lives in shared storage rather than in the activity.
        assertTrue(SavedArticlesServiceImpl().containsArticle(article).blockingGet())
        assertTrue(save.isSelected && save.isEnabled)
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast())

        // A second click on the same button toggles back, removing the article and showing a
        // different toast.
        save.performClick()
        assertEquals(false, SavedArticlesServiceImpl().containsArticle(article).blockingGet())
        assertEquals("Removed from saved articles!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cacheWritesTheLibraryToJsonFilesAndTheCacheIsReadFirst() {
        var done = false
        // Only completion matters here; an error would leave done false and the wait would time
        // out.
        EduLibServiceImpl().cacheLibraryData().subscribe { done = true }
        EduLibTestSetup.waitFor { done }

        val dir = RuntimeEnvironment.getApplication().filesDir
        // Each of the five parts becomes its own file named "educationLibrary" plus the part name
        // plus ".json" in the app's files directory.
        for (name in listOf("Articles", "Courses", "Categories", "Authors", "Tags")) {
            assertTrue(name, File(dir, "educationLibrary$name.json").exists())
        }
        // All four articles arrive although the server pages them two at a time.
        assertEquals(4, Regex("article_name").findAll(File(dir, "educationLibraryArticles.json").readText()).count())

        // Renaming the category on the server after caching shows whether the next read goes to
        // the server or to the files.
        EducationRoutes.table(server, "categories")["recG1"]!!["title"] = "Renamed on the server"
        var categories: List<EduLibArticleCategory>? = null
        EduLibServiceImpl().provideArticleCategories(UserProfile()).subscribe { it -> categories = it }
        EduLibTestSetup.waitFor { categories != null }
        // The first category still has the title written to the cache, so
        // `provideArticleCategories` read the cached files first.
        assertEquals("Start here", categories!![0].title)
    }

    @Test
    fun aResponseWithoutRecordsEndsInAnError() {
        // Replaces the configured URLs with one courses URL naming a table the server does not
        // have.
        val azb = object : EduLibAZB {
            override val educationLibraryData = AZBEduLibModel(hashMapOf("courses-url" to server.url() + "no-such-table?view=all"))
        }
        var error: Throwable? = null
        EduLibServiceImpl(azb).cacheLibraryData().subscribe({}, { error = it })
        // The test passes as soon as the error callback fires; there is no assertion on the
        // error's type.
        EduLibTestSetup.waitFor { error != null }
    }

    @Test
    fun withTheServerDownTheLibraryFailsOnceAndTheOtherFailuresAreNotReportedAsUndeliverable() {
        // With the server stopped, every request made by the library load fails.
        server.stop()
        val undeliverable = mutableListOf<Throwable>()
        // RxJava hands errors that arrive after a stream has already ended to this global handler,
        // so they are collected here.
        RxJavaPlugins.setErrorHandler { undeliverable += it }
        try {
            var error: Throwable? = null
            EduLibServiceImpl().provideArticleCategories(UserProfile()).subscribe({}, { error = it })
            EduLibTestSetup.waitFor { error != null }
            // After the first error, waits up to one more second for late failures to show up as
            // undeliverable before asserting.
            val settle = System.currentTimeMillis() + 1_000
            EduLibTestSetup.waitFor { undeliverable.isNotEmpty() || System.currentTimeMillis() > settle }
        } finally {
            // The handler is global, so it is reset even when the wait throws, leaving other tests
            // with RxJava's default handling.
            RxJavaPlugins.setErrorHandler(null)
        }
        assertEquals(emptyList<Throwable>(), undeliverable)
    }
}
