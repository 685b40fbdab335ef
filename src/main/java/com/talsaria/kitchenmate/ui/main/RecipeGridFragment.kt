/*
 * Shows a grid of recipes for one page title, fed by a Cursor that the view model delivers, with
 * search, clear and filter controls above it. onCreateView injects dependencies, reads the page
 * title, wires the controls and grid, and restores the last clicked position from shared
 * preferences. onStart then observes the view model's recipes, and each cursor passes through
 * onCursorLoaded, which swaps it into the adapter, restores the selection and matches the search
 * field and buttons to the query stored in the rows. Search and clear ask the view model for a new
 * API search, and a grid click opens the recipe screen. The viewModel is assigned in onCreateView,
 * so onStart and the click handlers depend on that having run first.
 */
package com.talsaria.kitchenmate.ui.main

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import analytics.AnalyticsTracker
import app.BaseApplication
import app.ui.main.FilterDialogFragment
import app.ui.main.RecipeGridAdapter
import app.ui.main.RecipeGridViewModel
import com.talsaria.kitchenmate.spoonapi.Repository
import com.talsaria.kitchenmate.ui.recipeinfo.RecipeActivity
import com.talsaria.kitchenmate_paleo.R
import logging.Logger
import java.util.Locale
import javax.inject.Inject

class RecipeGridFragment : Fragment() {

    companion object {
        private val pageTitleKey = "page_title"
        private val selectedPositionKey = "selectedPosition"
        /**
         * Shared-preferences key for the last clicked grid position, written on each item click
         * and read back in onCreateView.
         */
        val scrollPositionKey = "com.talsaria.kitchenmate.scroll_position"

        /**
         * The title is stored in the arguments, and onCreateView lowercases it with the default
         * locale, so "Main Course" becomes "main course".
         */
        fun newInstance(pageTitle: String): RecipeGridFragment {
            return RecipeGridFragment()
                .apply {
                    arguments = Bundle().apply { putString(pageTitleKey, pageTitle) }
                }
        }
    }

    private var clearSearchButton: ImageButton? = null
    private var searchEditText: EditText? = null
    private var mySearchButton: ImageButton? = null

    /**
     * Used as the page title when no title argument is present.
     */
    private var currentPageTitle = Repository.MAIN_COURSE
    private var gridAdapter: RecipeGridAdapter? = null
    private var emptyView: TextView? = null
    /**
     * Loaded from preferences in onCreateView (default 0), updated on each click and applied as
     * the grid selection when a cursor arrives.
     */
    private var selectedPosition: Int = 0
    private var gridView: GridView? = null

    /**
     * Emptying the field triggers afterTextChanged, but that leaves the buttons alone for empty
     * text, so the visibility swap here decides them until the next cursor arrives.
     */
    private fun onClearSearchClick(view: View) {
        searchEditText?.setText("")
        viewModel.requestApiRecipeSearch(requireContext(), currentPageTitle)
        Logger.debug("Requesting data from API.")
        view.visibility = View.GONE
        mySearchButton?.visibility = View.VISIBLE
    }

    /**
     * The buttons are not toggled here; onCursorLoaded switches to the clear button once a cursor
     * carrying this query arrives.
     */
    private fun onMySearchClick(view: View) {
        val searchKeywords = searchEditText?.text.toString()
        viewModel.requestApiRecipeSearch(requireContext(), currentPageTitle, searchKeywords)
        Logger.debug("Requesting data from API.")
    }

    private fun onFilterClick(view: View) {
        val dialog: DialogFragment = FilterDialogFragment()
        // fragmentManager!! throws if the fragment is not attached when the button is clicked.
        dialog.show(fragmentManager!!, "Filter Dialog Fragment")
        analyticsHelper.logButtonClick("filter_button", "none")
    }

    /**
     * Reads row columns by index: 1 is the title, 2 the recipe id, 3 the image URL. A negative id
     * such as -1 marks a row with no recipe, so a toast is shown instead of opening the recipe
     * screen.
     */
    private fun onGridItemClick(
        editor: SharedPreferences.Editor?,
        adapterView: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        val cursor = adapterView.getItemAtPosition(position) as Cursor
        val recipeId = cursor.getLong(2)
        if (recipeId > -1) {
            val imageUrl = cursor.getString(3)
            val recipeIntent = Intent(activity, RecipeActivity::class.java)
            recipeIntent.putExtra("com.talsaria.kitchenmate.recipe_api_id", recipeId)
            recipeIntent.putExtra("com.talsaria.kitchenmate.recipe_url", imageUrl)
            recipeIntent.putExtra(
                "com.talsaria.kitchenmate.recipe_title",
                cursor.getString(1)
            )
            // On API 21 and later the grid image becomes a shared element, matched to the recipe
            // screen through its transition name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val imageView = view!!.findViewById<ImageView>(R.id.image_view_grid_item)
                val imageTransitionName = imageView.transitionName
                val options = ActivityOptions
                    .makeSceneTransitionAnimation(activity, imageView, imageTransitionName)
                startActivity(recipeIntent, options.toBundle())
            } else {
                startActivity(recipeIntent)
            }
        } else {
            Toast.makeText(activity, getString(R.string.empty_search_results_title), Toast.LENGTH_LONG).show()
        }
        // The position is recorded on both branches; apply writes it to preferences
        // asynchronously.
        selectedPosition = position
        editor?.putInt(scrollPositionKey, position)
        editor?.apply()
    }

    /**
     * A null cursor is ignored, leaving the grid, selection and search controls unchanged.
     */
    private fun onCursorLoaded(cursor: Cursor?) {
        if (cursor != null) {
            gridAdapter?.swapCursor(cursor)
            // Restoration is skipped only for GridView.INVALID_POSITION (-1).
            if (selectedPosition != GridView.INVALID_POSITION) {
                gridView?.setSelection(selectedPosition)
            }
            updateEmptyViewVisibility()
            // An empty cursor fails moveToFirst, so the search field and buttons keep their
            // current state.
            if (cursor.moveToFirst()) {
                // if there is a search query then update the edit text and update the buttons
                val query = cursor.getString(4)
                if (!TextUtils.isEmpty(query)) {
                    searchEditText?.setText(query)
                    clearSearchButton?.visibility = View.VISIBLE
                    mySearchButton?.visibility = View.GONE
                } else {
                    searchEditText?.setText("")
                    clearSearchButton?.visibility = View.GONE
                    mySearchButton?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Hides the empty view once the adapter holds at least one row; nothing here makes it visible
     * again.
     */
    private fun updateEmptyViewVisibility() {
        if (gridAdapter != null && gridAdapter!!.count > 0) {
            emptyView?.visibility = View.GONE
        }
    }

    @Inject
    lateinit var analyticsHelper: AnalyticsTracker
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * The position is written to the saved state only when it is a real position, not
     * INVALID_POSITION.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (selectedPosition != GridView.INVALID_POSITION) {
            outState.putInt(selectedPositionKey, selectedPosition)
        }
        super.onSaveInstanceState(outState)
    }

    // One observer for the fragment's life: observing it again on a later start adds no second one.
    private val cursorObserver = Observer<Cursor> { data -> onCursorLoaded(data) }

    override fun onStart() {
        super.onStart()
        // Runs on every start with the current page title, so the view model is asked for recipes
        // again each time the fragment becomes visible.
        viewModel.getRecipes(requireContext(), currentPageTitle)
            .observe(this, cursorObserver)
    }

    private lateinit var viewModel: RecipeGridViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection has to come before analyticsHelper is used further down in this method.
        BaseApplication
            .from(requireContext())
            .appComponent
            ?.inject(this)

        val rootView = inflater
            .inflate(R.layout.fragment_recipe_grid, container, false)
        val args = arguments
        if (args != null) {
            val pageTitleStr = args.getString(pageTitleKey)
            if (pageTitleStr != null) {
                currentPageTitle = pageTitleStr.lowercase(Locale.getDefault())
                analyticsHelper.logScreenView(requireActivity(), "RecipeGridFragment-$currentPageTitle")
            }
        }
        // Scoped to this fragment, so the same view model instance is returned across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(RecipeGridViewModel::class.java)
        searchEditText = rootView.findViewById(R.id.edit_text_recipe_search)
        searchEditText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

                // Typing any non-empty text brings back the search button in place of clear; empty
                // text leaves both buttons as they are.
                override fun afterTextChanged(editable: Editable) {
                    if (!TextUtils.isEmpty(editable.toString())) {
                        clearSearchButton?.visibility = View.GONE
                        mySearchButton?.visibility = View.VISIBLE
                    }
                }
            }
        )
        clearSearchButton = rootView.findViewById(R.id.clear_search_button)
        // Hidden at first and shown only when a loaded cursor carries a non-empty query.
        clearSearchButton?.visibility = View.GONE
        clearSearchButton?.setOnClickListener {
            onClearSearchClick(
                it
            )
        }
        mySearchButton = rootView.findViewById(R.id.my_search_button)
        mySearchButton?.setOnClickListener {
            onMySearchClick(
                it
            )
        }
        val filterButton = rootView.findViewById<ImageButton>(R.id.filter_button)
        filterButton.setOnClickListener { view: View ->
            onFilterClick(
                view
            )
        }
        val sharedPreferences =
            activity?.getSharedPreferences(
                getString(R.string.shared_preference_key),
                Context.MODE_PRIVATE
            )
        // One editor is created per view and shared by every grid click below; it is null when
        // there is no activity.
        val editor = sharedPreferences?.edit()
        // Falls back to 0 when the key is absent or the activity is missing.
        selectedPosition =
            (sharedPreferences?.getInt(scrollPositionKey, 0) ?: 0)
        emptyView = rootView.findViewById(R.id.empty_view_grid)
        // Starts with no cursor; rows appear only after onCursorLoaded calls swapCursor.
        gridAdapter = RecipeGridAdapter(activity, null, false)
        gridView = rootView.findViewById(R.id.gridview)
        gridView?.adapter = gridAdapter
        gridView?.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView: AdapterView<*>, view: View?, position: Int, id: Long -> onGridItemClick(
                editor,
                adapterView,
                view,
                position,
                id
            ) }
        return rootView
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Emptying the cache here keeps cached views from outliving the view hierarchy they belong to.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
