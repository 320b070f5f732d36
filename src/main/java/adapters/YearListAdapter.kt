/*
 * Supplies year strings to a list-style view, returning the string itself as the item and using
 * each position as its id.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.lorronia.calendarwidget.R
import kotlinx.android.synthetic.main.item_layout_year_list.view.*
import java.util.ArrayList

class YearListAdapter(private val context: Context, lstYear : ArrayList<String>) : BaseAdapter() {
    private var years = lstYear
    override fun getCount(): Int
    {
        return years.size
    }

    override fun getItem(position: Int): Any
    {
        return years[position]
    }

    override fun getItemId(position: Int): Long
    {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
    {
        // Inflates a new row on every call without using convertView, so every row is built from
        // the layout again.
        val view : View = LayoutInflater.from(context).inflate(R.layout.item_layout_year_list, parent, false)
        view.tvYearName.text = years[position]
        return view
    }
}
