/*
 * Shows one logged meal, picked by a checkin remote id and a timestamp from the launching intent.
 * A MealPreviewPresenter loads the meal and fills this view through setMealType, showFoodItems,
 * showTotalCaloriesCount, showFoodPhoto and hideProgress. The toolbar popup sends delete and edit
 * to the presenter. Tapping a food either renames it in a dialog or hands it to
 * FoodUtils.editFoodItem, whose result comes back through onActivityResult, is rebuilt as a
 * FoodSearchData and is given to presenter.onFoodEdited. The presenter lives from onCreate to
 * onDestroy, and every callback dereferences it with !! in that window.
 */
package com.tellalio.android.argus.calories.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.ServingSizeData
import com.tellalio.android.argus.authentication.SignInHandler
import com.tellalio.android.argus.calories.DialogsUtils
import com.tellalio.android.argus.calories.FoodUtils
import com.tellalio.android.argus.calories.ui.FoodAdapter
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.IOException

class MealPreviewActivity : AppCompatActivity(), MealPreviewContract.View, PopupMenu.OnMenuItemClickListener {

    private var presenter: MealPreviewContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        val socialCheckinRemoteId = intent.getStringExtra(CHECKIN_REMOTE_ID)
        // A missing extra gives 0, which assertCheckinId rejects just like an explicit timestamp
        // of 0.
        val timestamp = intent.getLongExtra("timestamp", 0)
        if (socialCheckinRemoteId != null) {
            // This runs before the layout is set; if it calls finish(), isFinishing is then true
            // and the load below is skipped.
            assertCheckinId(socialCheckinRemoteId, timestamp)
        }
        setContentView(R.layout.activity_meal_preview)
        // A preview is requested only when a valid checkin id arrived. A null id skips both
        // validation and loading.
        presenter = MealPreviewPresenter(this, this).also {
            if (socialCheckinRemoteId != null && !isFinishing) {
                it.onPreviewRequested(socialCheckinRemoteId, timestamp)
            }
        }
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text =
            MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener {
            onBackPressed()
        }

        findViewById<CenteredCustomFontView>(R.id.menu_button).text =
            ArgusIconMap.getInstance().get("argus-share-more")
        findViewById<CenteredCustomFontView>(R.id.menu_button).setOnClickListener {
            // Lets show popup
            showPopupMenu()
        }
    }

    private fun showPopupMenu() {
        // The popup is anchored to the menu button, and its items are routed to onMenuItemClick
        // below.
        PopupMenu(this, findViewById(R.id.menu_button)).apply {
            // This activity implements OnMenuItemClickListener
            this.menuInflater.inflate(R.menu.meal_preview_menu, menu)
            setOnMenuItemClickListener(this@MealPreviewActivity)
            show()
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            // We need to delete
            R.id.menu_delete -> {
                // The activity closes right after asking the presenter to delete, without waiting
                // for any outcome.
                presenter!!.onDeleteMeal()
                finish()
                true
            }
            R.id.menu_edit -> {
                presenter!!.onEditDetailsRequested()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun assertCheckinId(socialCheckinRemoteId: String, timestamp: Long) {
        // Rejects an empty id or a timestamp of zero or below, so start(ctx, "", 5L) and
        // start(ctx, "abc", 0L) both finish the activity.
        if (socialCheckinRemoteId.isEmpty() || timestamp <= 0) {
            // The RuntimeException is handed to the logger for its stack trace and is not thrown.
            Log.e(
                "MealPReviewActivity",
                "MealPreviewActivity started with empty checkin id or timestamp!",
                RuntimeException("MealPreviewActivity started with empty checkin id or timestamp!")
            )
            finish()
        }
    }

    override fun setMealType(meal: String) {
        findViewById<TextView>(R.id.meal_type_text).text = TextUtils.capitalise(meal)
    }

    override fun showFoodItems(foodItems: List<FoodSearchData>) {
        // Each call sets a new layout manager and a new adapter, so the whole list is replaced
        // instead of updated.
        findViewById<RecyclerView>(R.id.food_recycler_view).layoutManager = LinearLayoutManager(this)
        val adapter = FoodAdapter(foodItems, this, editFoodCallback)
        findViewById<RecyclerView>(R.id.food_recycler_view).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * A food without a serving size can only be renamed, and the rename goes straight to the
     * presenter; any other food goes to FoodUtils.editFoodItem, whose result returns through
     * onActivityResult.
     */
    private val editFoodCallback =
        FoodAdapter.OnFoodItemClickedListener { item ->
            if (item.servingSize == null) {
                DialogsUtils.showFoodNameDialog(this@MealPreviewActivity) {
                    item.name = it
                    presenter!!.onFoodEdited(item)
                }
            } else {
                FoodUtils.editFoodItem(item, this@MealPreviewActivity)
            }
        }

    override fun showTotalCaloriesCount(calories: Int) {
        findViewById<TextView>(R.id.total_meal_calories_count).text = getString(R.string.meal_total_calories_count, calories)
    }

    override fun hideProgress() {
        // Child 0 is replaced by the next child only once; without the check, a second call to
        // showNext would cycle back to child 0.
        if (findViewById<ViewSwitcher>(R.id.view_switcher).displayedChild == 0) {
            findViewById<ViewSwitcher>(R.id.view_switcher).showNext()
        }
    }

    override fun showFoodPhoto(photoUri: Uri) {
        PicassoImageLoader.loadFoodBackground(photoUri, findViewById<ImageView>(R.id.food_photo))
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this the presenter is null, so any later callback that reaches presenter!! would
        // throw.
        presenter!!.onDestroy()
        presenter = null
    }

    companion object {

        const val CHECKIN_REMOTE_ID = "checkinRemoteId"

        @JvmStatic
        fun start(context: Context, socialCheckinRemoteId: String?, timestamp: Long) {
            val intent = Intent(context, MealPreviewActivity::class.java)
            intent.putExtra(CHECKIN_REMOTE_ID, socialCheckinRemoteId)
            intent.putExtra("timestamp", timestamp)
            context.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // if we got edit food callback
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            123 -> parseEditedFood(data)
        }
    }

    private fun parseEditedFood(data: Intent?) {
        val mapper = ObjectMapper()
        try {
            data?.let {
                // The "data" extra carries a FoodSearchData as JSON; if it is missing, nothing is
                // sent to the presenter.
                it.getStringExtra("data")?.let {
                    val object_ = mapper.readValue(data.getStringExtra("data"), FoodSearchData::class.java)
                    // The serving fields are replaced only when "unit" is present;
                    // numberOfServings then must parse as a double, for example "1.5" becomes 1.5.
                    if (data.getStringExtra("unit") != null) {
                        val unit = data.extras!!.getString("unit")
                        val servingWeight = data.extras!!.getString("servingWeight")
                        val numberOfServings = data.extras!!.getString("numberOfServings")
                        val servingSize = ServingSizeData()
                        servingSize.unit = unit
                        servingSize.servingWeight = servingWeight
                        object_.servingSize = servingSize
                        object_.numberOfServings = numberOfServings!!.toDouble()
                    }
                    presenter!!.onFoodEdited(object_)
                }
            }
        } catch (e: IOException) {
            Log.e(SignInHandler.LOG_TAG, "Exception while handling onactivity result ", e)
        }
    }
}
