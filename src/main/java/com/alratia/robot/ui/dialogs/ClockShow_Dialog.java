/*
 * Creates and immediately shows an AlertDialog that closes when touched outside, then makes its
 * window transparent, centered and filled with the dialog_clock_show layout. Constructing the
 * object is what displays it, and dismiss() closes it.
 */
package com.alratia.robot.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.alratia.R;

public class ClockShow_Dialog {
    private static final String TAG = "YMH";
    private final AlertDialog dialog;

    public ClockShow_Dialog(final Context context) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true); //设置点击对话框以外的地方时，取消弹窗。
        Window window = dialog.getWindow();

        EditText editText = new EditText(context);
        dialog.setView(editText);

        // The window content is replaced only after show(), because the dialog installs its own
        // content on first show; the later setContentView overrides that, including the EditText
        // set above.
        dialog.show();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_clock_show);

    }

    public void dismiss() {
        dialog.dismiss();
    }

}
