/*
 * Spinner adapter over a fixed string array. The closed view is the TextView inflated from the
 * given layout, coloured and sized from the tvSize dimension resource. Dropdown rows come from
 * spinner_item2 and only get their name text and colour set.
 */
package com.alratia.robot.ui.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.alratia.R

class SpinnerArrayAdapter(
    context: Context, private val resource: Int,
    private val target: Array<String>, private val tvSize: Int
) :
    ArrayAdapter<String>(context, resource, target) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The root of the resource layout must be a TextView or this cast throws; a recycled
        // convertView is reused and fully restyled.
        val view: TextView = (convertView ?: inflater.inflate(resource, null)) as TextView
        view.text = target[position]
        view.setTextColor(context.resources.getColor(R.color.aaaTextColor));
        // tvSize is a dimension resource id, not a size; its pixel value is applied with
        // COMPLEX_UNIT_PX so it is not scaled a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(tvSize).toFloat())
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled dropdown rows are assumed to be spinner_item2 views, since findViewById looks
        // up spinner_itemName in them.
        val view: View = convertView ?: inflater.inflate(R.layout.spinner_item2, null)
        val itemName = view.findViewById<TextView>(R.id.spinner_itemName)
        itemName.text = target[position]
        itemName.setTextColor(context.resources.getColor(R.color.aaaBlack));
        return view
    }
}
