/*
 * Fetches a recipe's combined information from the repository off the main thread and publishes it
 * through live data that the caller observes. The repository is injected during construction from
 * the application component, so it is in place before loadRecipeInfo runs.
 */
package app.recipe2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.BaseApplication
import app.recipe.Recipe
import com.talsaria.kitchenmate.spoonapi.Repository
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import javax.inject.Inject

class RecipeInfoViewModel(application: Application) : AndroidViewModel(application) {
  @Inject
  lateinit var repository: Repository
  private val recipeInfoLiveData: MutableLiveData<Recipe> = MutableLiveData()

  init {
    BaseApplication.from(getApplication()).appComponent?.inject(this)
  }

  /**
   * A request starts only while no recipe has been published. Once a value exists, later calls
   * just return the same live data without fetching again.
   */
  fun loadRecipeInfo(recipeId: Long): LiveData<Recipe> {
    if (recipeInfoLiveData.value == null) {
      viewModelScope.launch(Dispatchers.IO) {
        Logger.log("Requesting recipes: $recipeId")
        try {
          val recipe = repository.getCombinedRecipeInformation(recipeId)
          // The live data value is set on the main thread, which setValue requires, so the result
          // is switched back from the IO dispatcher.
          withContext(Dispatchers.Main) {
            Logger.log("Recipe request complete")
            recipeInfoLiveData.value = recipe
          }
        } catch (e: IOException) {
          // A failed request is logged and leaves the live data unset
          Logger.e(e)
        }
      }
    }
    return recipeInfoLiveData
  }
}
