/*
 * Shows a DialogFragment under a tag at most once. If a fragment with that tag is already added,
 * its dialog is simply shown again. Otherwise the new fragment is shown, unless another add
 * happened less than 20 ms earlier.
 */
package com.alratia.robot.utils;

import android.app.Dialog;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentUtil {

    private static long mLastAddTime;

    /**
     * 添加DialogFragment，避免       java.lang.IllegalStateException: Fragment already added   异常
     */
    public synchronized static void showDialogFragment(FragmentManager manager, DialogFragment fragment, String tag) {
        Fragment f = manager.findFragmentByTag(tag);
        if (f != null && f.isAdded()) {
            Dialog dialog = ((DialogFragment) f).getDialog();
            if (dialog != null) {
                dialog.show();
            }
        } else {
            long now = System.currentTimeMillis();
            // The time is static and shared by all callers. After an add at 1000 ms, a call at
            // 1015 ms is dropped and one at 1020 ms proceeds.
            if (now - mLastAddTime < 20) {
                return;
            }
            mLastAddTime = now;

            try {
                fragment.show(manager, tag);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e("showDialogFragment", "Failed to show dialog: " + e.getMessage());
            }
        }
    }

}
