/*
 * Holds an array of strings that is never null and builds plain TextView rows with 10dp padding on
 * every side. Any TextView that the list hands back is reused.
 */
package com.alratia.robot.ui.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A list of plain strings for {@link MySpinner}'s drop-down, one text row each.
 */
public class TextSpinnerAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The array starts empty, so getCount gives 0 before setStrings is ever called.
     */
    private String[] mStrings = new String[0];

    public TextSpinnerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the rows; null counts as no rows.
     */
    public void setStrings(String[] strings) {
        mStrings = strings == null ? new String[0] : strings;
        notifyDataSetChanged();
    }

    public String[] getAllArrays() {
        // This returns the held array itself, not a copy, so edits to it show in the list only
        // after notifyDataSetChanged.
        return mStrings;
    }

    @Override
    public int getCount() {
        return mStrings.length;
    }

    @Override
    public String getItem(int position) {
        return mStrings[position];
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids change when setStrings replaces the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A new row gets its padding and gravity once; a reused row keeps them, so only its text
        // is set below.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            // Converts 10dp to pixels for this screen and truncates to int; for example, density
            // 2.0 gives 20 px.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
            textView.setPadding(pad, pad, pad, pad);
            textView.setGravity(Gravity.CENTER_VERTICAL);
        }
        textView.setText(mStrings[position]);
        return textView;
    }
}
