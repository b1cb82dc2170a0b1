/*
 * Shows each string as a multiple-choice list row and recolours the platform's checked row so both
 * its text and its check mark are drawn white.
 */
package com.alratia.robot.ui.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView

class CandidateListAdapter(context: Context, values: List<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, values) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as CheckedTextView).apply {
            setTextColor(Color.WHITE)
            checkMarkTintList = ColorStateList.valueOf(Color.WHITE)
        }
}
