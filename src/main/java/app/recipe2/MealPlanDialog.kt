/*
 * Adds a recipe to the meal plan in two steps. newInstance stores the recipe id and title as
 * arguments, and onCreateDialog reads them back and shows a date picker that starts at today.
 * Picking a date opens a second dialog where a meal is chosen from a spinner. Confirming inserts
 * one row through the content resolver. If the activity is gone at either step, nothing is shown
 * or saved.
 */
package app.recipe2

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ContentResolver
import android.content.ContentValues
import android.content.DialogInterface
import android.os.Bundle
import android.widget.DatePicker
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.kitchen.provider.KitchenContract
import com.talsaria.kitchenmate_paleo.R
import java.util.Calendar

/**
 * Dialog for adding a meal plan
 */
class MealPlanDialog : DialogFragment(), DatePickerDialog.OnDateSetListener {
  /**
   * Set in onCreateDialog from the arguments. It stays 0 when the id argument is missing.
   */
  private var recipeId: Long = 0
  private var recipeTitle: String? = null

  /**
   * The selector is built on the activity, not this fragment, so it outlives the date picker that
   * has just closed.
   */
  private fun showMealSelector(calendar: Calendar, resolver: ContentResolver) {
    activity?.let {

      val inflater = it.layoutInflater
      val dialogView = inflater.inflate(R.layout.dialog_meal_selector, null)
      val spinner = dialogView.findViewById<Spinner>(R.id.spinner_meal_selector)

      val builder = AlertDialog.Builder(it)
      builder.setView(dialogView)
      builder.setTitle(R.string.title_select_meal)
      // The spinner is read only when OK is pressed, so the meal saved is the one selected at that
      // moment.
      builder.setPositiveButton(R.string.ok) { dialog: DialogInterface, which: Int ->
        saveMealPlan(spinner, this, calendar, resolver, dialog, which)
      }
      builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, which: Int ->
        dismissSelector(dialog, which)
      }
      val dialog = builder.create()
      dialog.show()
    }
  }

  /**
   * Writes one meal plan row: the recipe id and title held by the dialog, the chosen day as epoch
   * milliseconds, and the meal text.
   */
  private fun saveMealPlan(
    spinner: Spinner,
    mealPlanDialog: MealPlanDialog,
    calendar: Calendar,
    resolver: ContentResolver,
    dialog: DialogInterface,
    which: Int
  ) {
    // The meal is stored as the selected item's text, so the saved value follows whatever strings
    // the spinner's adapter shows.
    val meal = spinner.selectedItem.toString()
    val values = ContentValues()
    values.put("recipeID", mealPlanDialog.recipeId)
    values.put("date", calendar.timeInMillis)
    values.put("title", mealPlanDialog.recipeTitle)
    values.put("meal", meal)
    resolver.insert(KitchenContract.MealPlanTable.contentUri, values)
  }

  private fun dismissSelector(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Arguments are read here because a recreated fragment keeps its arguments bundle. A missing
    // key gives id 0 and a null title.
    recipeId = arguments?.getLong("com.talsaria.kitchenmate.recipe_api_id") ?: 0
    recipeTitle = arguments?.getString("com.talsaria.kitchenmate.recipe_title")

    // Use the current date as the default date in the picker
    val c = Calendar.getInstance()
    val year = c.get(Calendar.YEAR)
    val month = c.get(Calendar.MONTH)
    val day = c.get(Calendar.DAY_OF_MONTH)

    // Create a new instance of DatePickerDialog and return it
    val dialog = DatePickerDialog(requireContext(), this, year, month, day)
    dialog.setTitle(getString(R.string.select_meal_plan_date))
    // The minimum date is the current moment, so today can still be picked but earlier days
    // cannot.
    dialog.datePicker.minDate = c.timeInMillis
    return dialog
  }

  /**
   * The month arrives zero-based, which is the form Calendar.set expects, so it is passed on
   * unchanged.
   */
  override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
    val calendar = Calendar.getInstance()
    // Hour, minute, second and millisecond are zeroed, so the saved date marks the start of the
    // chosen day in the local time zone.
    calendar.set(year, month, dayOfMonth, 0, 0, 0)
    calendar[Calendar.MILLISECOND] = 0
    activity?.let { showMealSelector(calendar, it.contentResolver) }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    /**
     * New instance
     *
     * @return new instance
     */
    fun newInstance(recipeId: Long, title: String): MealPlanDialog {
      val fragment = MealPlanDialog()
      val args = Bundle()
      args.run {
        putLong("com.talsaria.kitchenmate.recipe_api_id", recipeId)
        putString("com.talsaria.kitchenmate.recipe_title", title)
      }
      fragment.arguments = args
      return fragment
    }
  }
}
