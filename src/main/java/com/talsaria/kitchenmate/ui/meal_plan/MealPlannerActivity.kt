/*
 * Shows a meal planning screen: a calendar marked with every planned meal, and four lists grouped
 * as breakfast, lunch, dinner and other. onCreate injects dependencies and fetches the view model.
 * It then wires LiveData observers that push each list into its adapter and toggle that list's
 * empty placeholder. Tapping a day moves the calendar and sends that day's time to the view model,
 * and a delete from any list returns to the view model through onItemDeleted.
 */
package com.talsaria.kitchenmate.ui.meal_plan

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.BaseApplication
import app.mealplan.MealPlan
import app.mealplan.MealPlanAdapter
import app.mealplan.MealPlanItem
import app.mealplan.MealPlanViewModel
import base.BaseActivity
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.talsaria.kitchenmate_paleo.R
import extensions.setVisible
import logging.Logger

class MealPlannerActivity : BaseActivity() {

    /**
     * Assigned in onCreate; onDayClicked and onItemDeleted read it, so neither may run before
     * onCreate.
     */
    private  lateinit var viewModel: MealPlanViewModel

    /**
     * Maps each item to its calendar marker; a null list is treated as empty, so setEvents
     * receives an empty list.
     */
    private fun showEvents(view: CalendarView, list: List<MealPlanItem>?) {
        view.setEvents(list.orEmpty().map { it.eventDay })
    }


    /**
     * Moves the calendar to the tapped day and passes that day's time, in epoch milliseconds, to
     * the view model as the selected date.
     */
    private fun onDayClicked(calendarView: CalendarView, activity: MealPlannerActivity, eventDay: EventDay) {
        Logger.log("Meal Plan Calendar Day Clicked: ${eventDay.calendar.timeInMillis}")

        calendarView.setDate(eventDay.calendar)
        activity.viewModel.setSelectedDate(eventDay.calendar.timeInMillis)
    }


    /**
     * The adapter receives the list as given, null included, while the placeholder's visibility
     * follows whether the list is null or empty; the three update methods below share this body.
     */
    private fun updateBreakfastList(adapter: MealPlanAdapter, placeholderEmptyList: TextView, list: List<MealPlanItem>?) {
        adapter.setItems(list)
        placeholderEmptyList.setVisible( list.isNullOrEmpty())
    }

    private fun updateLunchList(adapter: MealPlanAdapter, placeholderEmptyList: TextView, list: List<MealPlanItem>?) {
        adapter.setItems(list)
        placeholderEmptyList.setVisible( list.isNullOrEmpty())
    }

    private fun updateDinnerList(adapter: MealPlanAdapter, placeholderEmptyList: TextView, list: List<MealPlanItem>?) {
        adapter.setItems(list)
        placeholderEmptyList.setVisible( list.isNullOrEmpty())
    }

    private fun updateOtherList(adapter: MealPlanAdapter, placeholderEmptyList: TextView, list: List<MealPlanItem>?) {
        adapter.setItems(list)
        placeholderEmptyList.setVisible( list.isNullOrEmpty())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meal_planner)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Injection runs before the view model is fetched; the safe call skips it when
        // appComponent is null.
        BaseApplication.from(this).appComponent?.inject(this)

        // Scoped to this activity, so the same view model instance is returned across
        // configuration changes.
        viewModel =  ViewModelProviders.of(this).get(MealPlanViewModel::class.java)

        val calendarView = findViewById<CalendarView>(R.id.calendarView)

        viewModel.allMealsLiveData.observe(this, { list: List<MealPlanItem> ->  showEvents(calendarView, list)  })
        calendarView.setOnDayClickListener(object : OnDayClickListener {
            override fun onDayClick(eventDay: EventDay) = onDayClicked(calendarView, this@MealPlannerActivity, eventDay)
        })

        // All four adapters share one delete callback, so removing an item from any list calls
        // viewModel.deleteMeal.
        val breakfastAdapter = MealPlanAdapter(::onItemDeleted)
        findViewById<RecyclerView>(R.id.breakfastRecyclerView).also { recyclerView -> recyclerView.adapter = breakfastAdapter }
        val lunchAdapter = MealPlanAdapter(::onItemDeleted)
        findViewById<RecyclerView>(R.id.lunchRecyclerView).also { recyclerView -> recyclerView.adapter = lunchAdapter }
        val dinnerAdapter = MealPlanAdapter(::onItemDeleted)
        findViewById<RecyclerView>(R.id.dinnerRecyclerView).also { recyclerView -> recyclerView.adapter = dinnerAdapter }
        val otherAdapter = MealPlanAdapter(::onItemDeleted)
        findViewById<RecyclerView>(R.id.otherRecyclerView).also { recyclerView -> recyclerView.adapter = otherAdapter }

        val emptyBreakfastTextView = findViewById<TextView>(R.id.emptyBreakfast)
        val emptyLunchTextView = findViewById<TextView>(R.id.emptyLunch)
        val emptyDinnerTextView = findViewById<TextView>(R.id.emptyDinner)
        val emptyOtherTextView = findViewById<TextView>(R.id.emptyOther)

        // Each meal LiveData feeds its own adapter and placeholder; snackMeals feeds the list
        // shown as other.
        viewModel.breakfastMeals.observe(this, { list: List<MealPlanItem>? ->  updateBreakfastList(breakfastAdapter, emptyBreakfastTextView, list)  })
        viewModel.lunchMeals.observe(this, { list: List<MealPlanItem>? ->  updateLunchList(lunchAdapter, emptyLunchTextView, list)  })
        viewModel.dinnerMeals.observe(this, { list: List<MealPlanItem>? ->  updateDinnerList(dinnerAdapter, emptyDinnerTextView, list)  })
        viewModel.snackMeals.observe(this, { list: List<MealPlanItem>? ->  updateOtherList(otherAdapter, emptyOtherTextView, list)  })
    }

    private fun onItemDeleted(mealPlan: MealPlan) {
        viewModel.deleteMeal(mealPlan)
    }
}
