/*
 * Keeps the loaded meal plans and a selected day, and exposes that day's meals split by meal type.
 * Loaded items go into allMeals and the chosen date into selectedDate. Both feed
 * mealsForSelectedDate, which recomputes when either changes but only once both have a value. Four
 * mapped LiveData then filter that list by type. Construction starts loading and selects today's
 * midnight, and deleting a meal reloads the whole list.
 */
package app.mealplan

import android.app.Application
import android.text.format.DateUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import app.BaseApplication
import com.talsaria.kitchenmate.ui.meal_plan.MealType
import com.talsaria.kitchenmate_paleo.R
import logging.Logger
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar

public class MealPlanViewModel(application: Application) : AndroidViewModel(application) {

    private val allMeals = MutableLiveData<List<MealPlanItem>>()
    private val selectedDate = MutableLiveData<Long>()
    private val mealsForSelectedDate = MediatorLiveData<List<MealPlanItem>>()

    /**
     * Each mapping keeps null as null: a null day list gives null here.
     */
    public val breakfastMeals: LiveData<List<MealPlanItem>> =
        Transformations.map(mealsForSelectedDate, ::filterBreakfast)
    public val lunchMeals: LiveData<List<MealPlanItem>> =
        Transformations.map(mealsForSelectedDate, ::filterLunch)
    public val dinnerMeals: LiveData<List<MealPlanItem>> =
        Transformations.map(mealsForSelectedDate, ::filterDinner)
    public val snackMeals: LiveData<List<MealPlanItem>> =
        Transformations.map(mealsForSelectedDate, ::filterSnacks)
    public val allMealsLiveData: LiveData<List<MealPlanItem>>
        get() = allMeals

    /**
     * It is read inside fetchMealPlan's coroutine, so it must be set by then or the lateinit
     * access throws.
     */
    public lateinit var repository: MealPlanRepository


    private fun filterBreakfast(meals: List<MealPlanItem>?): List<MealPlanItem>? {
        return meals?.filter { it.mealPlan.meal == MealType.BREAKFAST }
    }

    private fun filterLunch(meals: List<MealPlanItem>?): List<MealPlanItem>? {
        return meals?.filter { it.mealPlan.meal == MealType.LUNCH }
    }

    // Meals without a type are shown together with snacks and appetizers
    private fun filterSnacks(meals: List<MealPlanItem>?): List<MealPlanItem>? {
        return meals?.filter {
            it.mealPlan.meal == MealType.NONE ||
            it.mealPlan.meal == MealType.SNACK ||
            it.mealPlan.meal == MealType.APPETIZER
        }
    }

    private fun filterDinner(meals: List<MealPlanItem>?): List<MealPlanItem>? {
        return meals?.filter { it.mealPlan.meal == MealType.DINNER }
    }

    init {
        BaseApplication.from(getApplication<Application>()).appComponent?.inject(this)

        // Each source only triggers a recompute. Whichever one fires, the other's current value is
        // used, so nothing is emitted until both are set.
        mealsForSelectedDate.addSource(allMeals) {
            onMealsChanged(it)
        }

        mealsForSelectedDate.addSource(selectedDate) {
            onDateChanged(it)
        }
        fetchMealPlan()
        val calendar = Calendar.getInstance()
        // Clearing the time fields makes the first selected date local midnight today. For
        // example, 14:35:20.123 becomes 00:00:00.000, so at first only items dated within a second
        // of that moment show.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        setSelectedDate(calendar.timeInMillis)
        Logger.log("Setting date to today: ${calendar.timeInMillis}")
    }

    private fun onDateChanged(date: Long) {
        // If the plans have not loaded yet, nothing is emitted here; onMealsChanged fills the list
        // once they arrive.
        allMeals.value?.let {
            mealsForSelectedDate.value = filterByDate(it, date)
        }
    }

    private fun onMealsChanged(meals: List<MealPlanItem>?) {
        // Meals that arrive before any date is set stay only in allMeals.
        selectedDate.value?.let {
            mealsForSelectedDate.value = filterByDate(meals, it)
        }
    }

    public fun setSelectedDate(date: Long) {
        selectedDate.value = date
    }

    // Keeps the items whose date lies within one second of the given date
    private fun filterByDate(meals: List<MealPlanItem>?, date: Long): List<MealPlanItem>? {
        val delta = DateUtils.SECOND_IN_MILLIS
        // The comparison is strict. With a delta of 1000 ms, an item at date+999 is kept and one
        // at date+1000 is dropped.
        return meals?.filter { abs(it.mealPlan.date - date) < delta }
    }

    private fun fetchMealPlan() {
        // Loading runs on the IO dispatcher, so the result goes back through postValue rather than
        // a direct set.
        viewModelScope.launch(Dispatchers.IO) {
            val plans = repository.loadMealPlans()
            val list = mutableListOf<MealPlanItem>()
            plans.forEach {
                // A fresh Calendar for each plan, so the items never share one mutable instance.
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = it.date
                list.add(
                    MealPlanItem(
                        calendar = calendar,
                        iconId = R.drawable.ic_check_mark_green,
                        mealPlan = it
                    )
                )
            }
            allMeals.postValue(list)
        }
    }

    public fun deleteMeal(item: MealPlan) {
        // The reload runs only if a row was actually removed, and it refreshes every LiveData
        // derived from allMeals.
        repository.deleteItem(item) {
            fetchMealPlan()
        }
    }
}
