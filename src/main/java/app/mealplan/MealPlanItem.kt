package app.mealplan

import calendarview.CalendarEvent
import java.util.Calendar

/**
 * A calendar event that keeps the MealPlan it was built from.
 */
public class MealPlanItem(
    calendar: Calendar,
    iconId: Int,
    val mealPlan: MealPlan
) : CalendarEvent(calendar, iconId)
