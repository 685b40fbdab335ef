package app.mealplan

import com.applandeo.materialcalendarview.EventDay
import java.util.Calendar

/**
 * A calendar event that keeps the MealPlan it was built from. The library's EventDay is final, so
 * the event is held rather than extended.
 */
public class MealPlanItem(
    calendar: Calendar,
    iconId: Int,
    val mealPlan: MealPlan
) {
    val eventDay = EventDay(calendar, iconId)
}
