/*
 * Keeps the adapter and item listener in fields and creates its ListPopupWindow on the first tap.
 * The popup is anchored to this view and reused on later taps. Its width is reset to the view's
 * current width before each show, and the list stays open until dismissPop is called or the user
 * taps outside it.
 */
package com.alratia.robot.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text field that opens a drop-down list under itself when tapped. The chosen item is passed to
 * the item listener, which sets the text and closes the list with {@link #dismissPop()}.
 */
public class MySpinner extends AppCompatTextView {
    private ListPopupWindow mPopup;
    /**
     * The adapter is held here so the popup, which is created later, can take it; setAdapter also
     * updates a popup that already exists.
     */
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemSelectedListener;

    public MySpinner(Context context) {
        this(context, null);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any click listener set later replaces this one, and then the list no longer opens.
        setOnClickListener(v -> showPop());
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mPopup != null) {
            mPopup.setAdapter(adapter);
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemClickListener listener) {
        mOnItemSelectedListener = listener;
    }

    private void showPop() {
        // The list does not open while the view is disabled or while the adapter is missing or
        // empty.
        if (!isEnabled() || mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        if (mPopup == null) {
            mPopup = new ListPopupWindow(getContext());
            mPopup.setAnchorView(this);
            mPopup.setModal(true);
            mPopup.setAdapter(mAdapter);
            // The wrapper reads the field at tap time, so a listener set after the popup exists
            // still gets clicks.
            mPopup.setOnItemClickListener((parent, view, position, id) -> {
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemClick(parent, view, position, id);
                }
            });
        }
        mPopup.setWidth(getWidth());
        mPopup.show();
    }

    public void dismissPop() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }
}
