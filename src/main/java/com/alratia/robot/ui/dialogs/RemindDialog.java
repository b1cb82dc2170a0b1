/*
 * Shows a dismissible text dialog whose body and title come from the Bundle set by getInstance;
 * doAfterCreateDialog applies them and keeps the layout's text when either is null.
 */
package com.alratia.robot.ui.dialogs;

import android.os.Bundle;
import android.widget.TextView;

import com.alratia.R;
import com.alratia.robot.base.BaseDialogFragment;

public class RemindDialog extends BaseDialogFragment {

    TextView tvRemind;
    TextView tvRemindTitle;

    public static RemindDialog getInstance(String value,String dataStyle) {
        RemindDialog remindDialog = new RemindDialog();
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        // The dataStyle argument is stored as the title.
        bundle.putString("title", dataStyle);
        remindDialog.setArguments(bundle);
        return remindDialog;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    protected float setWidthScale() {
        return 0.35f;
    }

    @Override
    protected float setHeightScale() {
        return 0.3f;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_remind;
    }

    @Override
    protected void doAfterCreateDialog() {
        tvRemind = (TextView) getRootView().findViewById(R.id.tv_remind);
        tvRemindTitle = (TextView) getRootView().findViewById(R.id.tv_remindTitle);
        // getArguments is used without a null check, so the dialog relies on being created through
        // getInstance.
        String value = getArguments().getString("value");
        if (value!=null){
            tvRemind.setText(value);
        }
        String title = getArguments().getString("title");
        if (title!=null){
            tvRemindTitle.setText(title);
        }

    }

    @Override
    protected void doOnDismiss() {

    }

}
