/*
 * Feeds a fixed list to an AdapterView, drawing each entry's toString() into the text1 view of a
 * newly inflated dropdown row layout. Its Filter returns the whole list whatever the constraint,
 * and publishing the result only asks observers to redraw from that same list.
 */
package com.alratia.robot.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.alratia.R

class AutoAdapter<T>(val context: Context, val list: List<T>) : BaseAdapter(),
    Filterable {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): T = list.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.drowp_item_layout, null)
        // The row layout must hold a TextView with the platform id text1, or the lookup yields
        // null and setting its text throws.
        val textView = view.findViewById<TextView>(android.R.id.text1)
        textView.text = list[position].toString()
        return view
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on the filter's worker thread; the constraint is not read, so with five entries
             * count is 5 for any input.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                return FilterResults().apply {
                    count = list.size
                    values = list
                }
            }

            /**
             * Runs on the UI thread; results is not read, and the views are simply redrawn from
             * list.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                notifyDataSetChanged()
            }
        }
    }
}
