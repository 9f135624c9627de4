// The view accessors that Kotlin Android Extensions made for the ids of activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.google.android.material.tabs.TabLayout
import com.tellalio.android.argus.R
import com.tellalio.android.argus.mealplans.CustomViewPager

val Activity.activity_main_view_pager: CustomViewPager get() = findViewById(R.id.activity_main_view_pager)
val Activity.toolbar_tab_view: TabLayout get() = findViewById(R.id.toolbar_tab_view)
