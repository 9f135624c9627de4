/*
 * Loads a day's food check-in through the bound sync service and shows the meal whose label
 * MealTimeHelper gives for the requested timestamp. The check-in is kept in memory once loaded.
 * Each edit re-reads the meals from it, changes that map, stores it back through setMeals, sends
 * the check-in to the sync API and redraws. Actions that arrive before the check-in has loaded
 * return without effect, and onDestroy drops the subscription, the binding, and the view and
 * context.
 */
package com.tellalio.android.argus.calories.preview

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * One meal of a day's food check-in (the meal of the time of day it was logged at): its foods,
 * their energy and its photo; the meal can be deleted, moved to another meal or have a food edited.
 * Changes are stored with the check-in.
 */
class MealPreviewPresenter(private var context: Context?, private var view: MealPreviewContract.View?) :
    MealPreviewContract.Presenter {

    private val disposables = CompositeDisposable()
    private val serviceHelper = CheckinsSyncServiceConnectionHelper(context)
    private var checkIn: CheckIn? = null
    private var meal = ""

    override fun onPreviewRequested(checkinRemoteId: String, timestamp: Long) {
        meal = MealTimeHelper.getMealLabel(timestamp)
        // Results are observed on the main thread because they update the view. Errors go to
        // logOnError, and only the success path hides the progress.
        serviceHelper.setOnServiceReadyListener { service, _ ->
            disposables.add(CheckinServiceHelper.getCaloriesCheckin(service, timestamp)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ checkIn ->
                    this.checkIn = checkIn
                    showMeal()
                    (checkIn.primaryValues["photos"] as Map<*, *>?)?.get(meal)?.let { view?.showFoodPhoto(Uri.parse(it.toString())) }
                    view?.hideProgress()
                }, logOnError))
        }
        serviceHelper.bindService()
    }

    private fun showMeal() {
        // A meal missing from the map shows as an empty list with total 0. The total is truncated,
        // so 512.7 kcal shows as 512.
        val foods = CaloriesManager.getMeals(checkIn ?: return)[meal].orEmpty()
        view?.setMealType(meal)
        view?.showFoodItems(foods)
        view?.showTotalCaloriesCount(foods.sumOf { it.totalCalories() }.toInt())
    }

    private fun save(meals: Map<String, List<FoodSearchData>>) {
        val checkIn = checkIn ?: return
        CaloriesManager.setMeals(checkIn, meals)
        CheckinSyncServiceAPI.createOrUpdateCheckin(context, checkIn)
        showMeal()
    }

    override fun onDeleteMeal() {
        // Removes the whole meal; setMeals then recomputes the check-in value from the meals that
        // remain.
        save(CaloriesManager.getMeals(checkIn ?: return).apply { remove(meal) })
    }

    /** Moves the foods to the meal the user picks. */
    override fun onEditDetailsRequested() {
        val meals = CaloriesManager.getMeals(checkIn ?: return)
        val labels = context!!.resources.getStringArray(R.array.meal_labels)
        AlertDialog.Builder(context).setTitle(R.string.meal_pick_title).setItems(labels) { _, which ->
            val foods = meals.remove(meal).orEmpty()
            meal = labels[which]
            meals[meal] = meals[meal].orEmpty() + foods
            save(meals)
        }.show()
    }

    override fun onFoodEdited(food: FoodSearchData) {
        val meals = CaloriesManager.getMeals(checkIn ?: return)
        // Every food whose id matches is replaced; with no match the meal is saved unchanged.
        meals[meal] = meals[meal].orEmpty().map { if (it.id == food.id) food else it }
        save(meals)
    }

    /**
     * Afterwards context is null, so onEditDetailsRequested must not be called after this.
     */
    override fun onDestroy() {
        disposables.clear()
        serviceHelper.unbindService()
        view = null
        context = null
    }
}
