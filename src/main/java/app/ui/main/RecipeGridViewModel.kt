/*
 * Exposes a cursor of cached recipes of one type to the UI. Each getRecipes call reloads the
 * cursor from the repository. When the cache is empty and the device is online, a background
 * search fills the cache and, if rows were added, the cursor is reloaded on the main thread.
 */
package app.ui.main

import android.app.Application
import android.content.Context
import android.database.Cursor
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.BaseApplication
import app.browser.NetworkUtils
import com.talsaria.kitchenmate.spoonapi.Repository
import logging.Logger
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecipeGridViewModel(
        application: Application
) : AndroidViewModel(application) {

    @Inject
    lateinit var repository: Repository

    /**
     * Holds the single cursor this model owns. Each replacement closes the previous one, and
     * onCleared closes the last.
     */
    private val cursorLiveData = MutableLiveData<Cursor>()

    init {
        BaseApplication.from(getApplication()).appComponent?.inject(this)
    }

    override fun onCleared() {
        super.onCleared()
        cursorLiveData.value?.close()
    }

    fun getRecipes(context: Context, type: String): LiveData<Cursor> {
        fetchRecipesIfEmpty(context, type)
        return cursorLiveData
    }

    private fun fetchRecipesIfEmpty(context: Context, type: String) {
        // Setting value must happen on the main thread. Each call reloads from the repository
        // cache and closes the cursor it replaces.
        val oldCursor = cursorLiveData.value
        cursorLiveData.value = repository.fetchRecipes(type)
        // The new cursor is published before the old one closes, so the current value is never a
        // closed cursor.
        oldCursor?.close()
        // moveToFirst returning false means the cursor is empty. A null cursor skips the request,
        // since null == false is false.
        if (cursorLiveData.value?.moveToFirst() == false && NetworkUtils.isOnline(context)) {
            requestApiRecipeSearch(context, type)
        }
    }


    fun requestApiRecipeSearch(context: Context, type: String = Repository.MAIN_COURSE, query: String = "") {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                Logger.d("Requesting recipes: $type - $query")
                val rowsInserted = repository.insertQueryToRecipeCache(type, query)
                // Back on Main because fetchRecipesIfEmpty sets the LiveData value.
                withContext(Dispatchers.Main) {
                    Logger.d("Rows inserted: %s", rowsInserted)
                    if (rowsInserted > 0) {
                        fetchRecipesIfEmpty(context, type)
                    }
                }
            } catch (e: IOException) {
                Logger.e(e)
            }
        }
    }
}
