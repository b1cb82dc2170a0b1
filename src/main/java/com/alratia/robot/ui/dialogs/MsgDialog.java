/*
 * Shows a dismissable popup with a title and a message: getInstance puts both strings in the
 * fragment arguments, and doAfterCreateDialog reads them back and writes them into the layout's
 * two text views.
 */
package com.alratia.robot.ui.dialogs;

import android.os.Bundle;
import android.widget.TextView;

import com.alratia.R;
import com.alratia.robot.base.BaseDialogFragment;

public class MsgDialog extends BaseDialogFragment {

    TextView tvRemindTitle;

    TextView tvRemindMessage;
    /**
     * Keeping the text in the arguments rather than in fields lets the fragment framework restore
     * it if the dialog is recreated.
     */
    public static MsgDialog getInstance(String title, String message) {
        MsgDialog dialog = new MsgDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        dialog.setArguments(bundle);
        return dialog;
    }
    @Override
    protected int getLayout() {
        return R.layout.dialog_show_msg;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    protected float setWidthScale() {
        return 0.5f;
    }

    @Override
    protected float setHeightScale() {
        return 0.30f;
    }

    @Override
    protected void doAfterCreateDialog() {
        tvRemindTitle = getRootView().findViewById(R.id.tv_remindTitle);
        tvRemindMessage = getRootView().findViewById(R.id.tv_remindMessage);

        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString("title");
            String message = arguments.getString("message");

            // A null title or message leaves whatever text the layout defines in place, while an
            // empty string still overwrites it.
            if (title != null) {
                tvRemindTitle.setText(title);
            }
            if (message != null) {
                tvRemindMessage.setText(message);
            }
        }
    }

    @Override
    protected void doOnDismiss() {

    }
}
