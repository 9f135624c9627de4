/*
 * Shows the lessons book as a scrolling column of text views built in code, inside the shared
 * activity_with_fragment layout. Each emission of the view model's section data hides the progress
 * bar and rebuilds the column. A lesson tap goes back to the view model, whose curriculum stream
 * then opens the lesson page in a full-screen web view.
 */
package com.tellalio.android.argus.lesson_book

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import com.tellalio.android.argus.FullScreenWebViewActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError

/** The lessons book: the curriculum's lessons up to today, a section a week; a tap opens the lesson's page. */
class LessonBookActivity : DisposableActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LessonBookActivity::class.java))
        }
    }

    /**
     * Scoped to this activity by viewModels(), so it outlives configuration changes.
     */
    private val viewModel: DiabetesCalendarViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_fragment)
        findViewById<TextView>(R.id.activity_with_fragment_toolbar_textview).setText(R.string.profile_lessons)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        findViewById<FrameLayout>(R.id.activity_with_fragment_container).addView(ScrollView(this).apply { addView(list) })
        viewModel.lessonsBookData.observe(this) { sections ->
            findViewById<View>(R.id.activity_with_fragment_progressbar).visibility = View.GONE
            // Cleared first so that a repeated emission replaces the rows instead of appending a
            // second copy.
            list.removeAllViews()
            for (section in sections) {
                // Padding is in pixels. The title keeps its current typeface and is only made
                // bold.
                list.addView(TextView(this).apply { text = section.title; setPadding(32, 32, 32, 8); setTypeface(typeface, android.graphics.Typeface.BOLD) })
                for (lesson in section.listLessonModel) {
                    list.addView(TextView(this).apply {
                        // The lesson number is a format argument of plan_lesson. A completed
                        // lesson gets the completed label appended after a space.
                        text = getString(R.string.plan_lesson, lesson.number) +
                                if (lesson.isCompleted) " " + getString(R.string.lessons_book_completed) else ""
                        setPadding(32, 24, 32, 24)
                        setOnClickListener { viewModel.onLessonsBookItemClick(lesson) }
                    })
                }
            }
        }
        // Disposed with the activity, so a late emission cannot start a page for a destroyed
        // screen. Errors are only logged.
        disposeOnDestroy(viewModel.startWebViewActivityForCurriculum.subscribe({
            FullScreenWebViewActivity.start(this, 1001, DiabetesCalendarViewModel.lessonPage(this, it.first),
                    false, true, R.drawable.header_background, it.second.map)
        }, logOnError))
    }
}
