// The view accessors that Kotlin Android Extensions made for the ids of fragment_diabetes_calendar.
package kotlinx.android.synthetic.main.fragment_diabetes_calendar.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.CenteredCustomFontView

/**
 * Lookups run on the receiver View's subtree at each access, so calling them on a view outside the
 * inflated layout finds no match.
 */
val View.diabetesPlans: RecyclerView get() = findViewById(R.id.diabetesPlans)
/**
 * dayOfWeekCalendarView is the prolificinteractive MaterialCalendarView, the library whose
 * CalendarDay and DayViewFacade types appear in WorkoutPlanDecoratorsTest.
 */
val View.dayOfWeekCalendarView: MaterialCalendarView get() = findViewById(R.id.dayOfWeekCalendarView)
val View.swipeRefreshView: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshView)
val View.toolbar_profile_icon: CenteredCustomFontView get() = findViewById(R.id.toolbar_profile_icon)
val View.toolbarMonthName: TextView get() = findViewById(R.id.toolbarMonthName)
