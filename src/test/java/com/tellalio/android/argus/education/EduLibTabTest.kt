/*
 * Robolectric tests for the education library tab, hosted in a plain AppCompatActivity and run
 * against a StubServer with a non-premium user signed in. Helpers add the library fragment and
 * treat a non-empty category list as the sign that loading has finished. They reach a course card
 * through the category row's inner topic list. The tests cover the categories and welcome dialog,
 * the saved-articles page, the split between the purchase screen and the article list for premium
 * courses by premium status, and a goal saved off the main thread reaching the open tab without an
 * Rx error.
 */
package com.tellalio.android.argus.education

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.education.articles.EduLibArticle
import com.tellalio.android.argus.education.articles.EduLibArticleListActivity
import com.tellalio.android.argus.education.articles.SavedArticlesServiceImpl
import com.tellalio.android.argus.goal.GoalCache
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.main_menu.EduLibFragmentImpl
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class EduLibTabTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        // Non-premium by default; the premium test signs in again to override this.
        EduLibTestSetup.signIn(server, premium = false)
    }

    @After
    fun tearDown() {
        SessionController.setDefaultSession(null)
        server.stop()
    }

    private fun showEducationTab(): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().visible().get()
        // `commitNow` attaches the fragment before this returns, so its views exist for the
        // lookups below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, EduLibFragmentImpl.newInstance()).commitNow()
        return activity
    }

    /**
     * Null until the category list exists and holds at least one row, which makes it usable as the
     * load-finished condition.
     */
    private fun categoryRows(activity: AppCompatActivity): RecyclerView? =
        activity.findViewById<RecyclerView?>(R.id.articleCategoryRecyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }

    /**
     * Row picks the category and column picks the course in that row's horizontal list; `!!`
     * throws if either holder is not laid out.
     */
    private fun course(activity: AppCompatActivity, row: Int, column: Int) =
        categoryRows(activity)!!.findViewHolderForAdapterPosition(row)!!.itemView
            .findViewById<RecyclerView>(R.id.articleTopicListView).findViewHolderForAdapterPosition(column)!!.itemView

    @Test
    fun discoverListsTheServersCategoriesAndShowsTheWelcomeDialog() {
        val activity = showEducationTab()
        EduLibTestSetup.waitFor { categoryRows(activity) != null }

        val rows = categoryRows(activity)!!
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals("Start here", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title).text)
        assertEquals("Heart basics", course(activity, 0, 0).findViewById<TextView>(R.id.title).text)
        val fragment = activity.supportFragmentManager.fragments.single()
        // The welcome dialog is looked up by tag in the library fragment's own child fragment
        // manager.
        assertNotNull(fragment.childFragmentManager.findFragmentByTag("EduLibWelcomeDialog"))
    }

    @Test
    fun savedArticlesPageListsTheSavedArticles() {
        // Saved and awaited before the tab opens, so the saved page must already contain it.
        SavedArticlesServiceImpl().saveArticle(EduLibArticle("recR2", "How sleep affects your heart", null, "", "", emptyList(), false)).blockingAwait()
        val activity = showEducationTab()
        EduLibTestSetup.waitFor { categoryRows(activity) != null }

        activity.findViewById<View>(R.id.savedArticlesButton).performClick()
        EduLibTestSetup.waitFor { activity.findViewById<RecyclerView?>(R.id.savedArticlesRecyclerView)?.adapter?.itemCount == 1 }
        // Switching to the saved page must also mark its button selected.
        assertTrue(activity.findViewById<View>(R.id.savedArticlesButton).isSelected)
    }

    @Test
    fun premiumCourseSendsNonPremiumUserToPurchaseAndFreeCourseOpensItsArticles() {
        val activity = showEducationTab()
        EduLibTestSetup.waitFor { categoryRows(activity) != null }

        // Category 1, course 0 is a premium course, so this user is sent to purchase.
        course(activity, 1, 0).performClick()
        EduLibTestSetup.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // Reading `nextStartedActivity` removes the intent from the queue, so the peek below waits
        // for the next launch only.
        assertEquals(PremiumPurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        course(activity, 0, 1).performClick()
        EduLibTestSetup.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(EduLibArticleListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun premiumCourseOpensForPremiumUser() {
        // Signing in again with `premium = true` makes the same course open its articles.
        EduLibTestSetup.signIn(server, premium = true)
        val activity = showEducationTab()
        EduLibTestSetup.waitFor { categoryRows(activity) != null }

        course(activity, 1, 0).performClick()
        EduLibTestSetup.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(EduLibArticleListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aGoalSavedOffTheMainThreadRefreshesTheOpenLibraryWithoutError() {
        val activity = showEducationTab()
        EduLibTestSetup.waitFor { categoryRows(activity) != null }
        val errors = mutableListOf<Throwable>()
        // Collects any error RxJava cannot deliver, so a failure on the refresh path shows up in
        // `errors` and is not thrown on another thread.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            // The goal screens save a goal into the profile on an I/O thread; the open library hears of it.
            GoalsService.Default().registerTrackingStepsGoal("steps", 8000.0).blockingAwait()
            EduLibTestSetup.waitFor { GoalCache.getInstance().goals["steps"] == 8000.0 }
        } finally {
            // Null restores RxJava's default handling for later tests.
            RxJavaPlugins.setErrorHandler(null)
            // The goal cache outlives the test: it is emptied for the tests after it.
            SessionController.setDefaultSession(null)
            GoalCache.getInstance().updateGoalsFromUserProfileAsync()
            // Reloading the cache with no session is expected to leave it empty; the test waits
            // for that.
            EduLibTestSetup.waitFor { GoalCache.getInstance().goals.isEmpty() }
        }
        // No errors may have been collected while the goal was saved and the cache refreshed.
        assertEquals(emptyList<Throwable>(), errors)
    }
}
