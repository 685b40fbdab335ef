/*
 * Supplies ingredient autocomplete suggestions to a dropdown widget. For each typed constraint,
 * the filter blocks on a repository search for at most five names. It then swaps in the list that
 * the count, item and view methods read, and notifies the widget.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import app.BaseApplication
import com.talsaria.kitchenmate.spoonapi.Repository
import com.talsaria.kitchenmate_paleo.R
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

class IngredientCompleteAdapter(private val context: Context) : BaseAdapter(), Filterable {

    @Inject
    lateinit var repository: Repository
    private var suggestions: List<String> = ArrayList()

    init {
        // If appComponent is null, repository stays uninitialized and the first filter call
        // throws.
        BaseApplication.from(context).appComponent?.inject(this)
    }

    private fun getIngredientSuggestions(ingredient: String): List<String> {
        val suggestions = ArrayList<String>()
        // runBlocking waits for the suspending search to finish. Filter calls performFiltering on
        // a worker thread, so the UI thread is not held.
        runBlocking {
            // A null response gives an empty list, and entries with a null name are dropped, so
            // fewer than five names may return.
            repository.autocompleteIngredientSearch(false, SUGGESTION_LIMIT, ingredient)?.forEach {
                it.name?.let { name -> suggestions.add(name) }
            }
        }
        return suggestions
    }

    override fun getCount(): Int = suggestions.size

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            // A null constraint leaves count at 0, which publishResults treats as no matches.
            constraint?.let {
                val autocompleteList = getIngredientSuggestions(it.toString())
                filterResults.values = autocompleteList
                filterResults.count = autocompleteList.size
            }
            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, filterResults: FilterResults?) {
            // With zero results, the old suggestions stay in place, but the widget is told its
            // data is invalid.
            if (filterResults != null && filterResults.count > 0) {
                suggestions = filterResults.values as List<String>
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }

    override fun getItem(position: Int): Any = suggestions[position]

    override fun getItemId(position: Int): Long = position.toLong()

    @Suppress("NAME_SHADOWING")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused when given. Otherwise a new row is inflated without attaching
        // it to parent.
        val convertView = convertView ?: run {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            inflater.inflate(R.layout.autocomplete_dropdown_item, parent, false)
        }
        val textView = convertView.findViewById<TextView>(R.id.textView_autocomplete_dropdown)
        textView.text = getItem(position).toString()
        return convertView
    }

    companion object {
        private const val SUGGESTION_LIMIT = 5
    }
}
