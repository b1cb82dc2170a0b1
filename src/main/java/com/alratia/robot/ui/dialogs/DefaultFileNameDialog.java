/*
 * Asks the user for a file name and hands a new, non-empty name to an OnCancelSureListener. On
 * each edit it checks whether the name is empty or already exists as a file in the given directory
 * with the given suffix. getInstance packs the texts, directory and suffix into the arguments, and
 * doAfterCreateDialog reads them, wires the buttons and installs the text check. inputAlarm stores
 * the check result in mCode and colours the field, and onClick reads mCode to allow or refuse
 * confirmation.
 */
package com.alratia.robot.ui.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alratia.R;
import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.base.BaseDialogFragment;
import com.alratia.robot.base.impls.OnCancelSureListener;

import java.io.File;

/**
 * 默认Dialog。
 * 组装UI组件为两个按钮的提醒Dialog.
 * 支持自定义按钮文字和监听。
 */
public class DefaultFileNameDialog extends BaseDialogFragment {
    EditText edtRemindMsg;
    TextView tvRemindTitle;
    TextView tv2BtnCandelRemind;
    TextView tv2BtnSureRemind;
    private OnCancelSureListener onCancelSureListener;

    /**
     * With a null listener both buttons just close the dialog.
     */
    public void setOnCancelSureListener(OnCancelSureListener onCancelSureListener) {
        this.onCancelSureListener = onCancelSureListener;
    }

    /**
     * 设置Dialog消失。如果有取消监听，则执行取消监听。
     */
    public void setMyDismiss() {
        // Cancels through the listener first, so callers get the same callback as from the cancel
        // button.
        if (onCancelSureListener != null)
            onCancelSureListener.cancel();
        this.dismiss();
    }

    /**
     * @param title          标题
     * @param message        默认文件名
     * @param sureBtnText    确定按钮文字
     * @param cancelBtnText  取消按钮文字
     * @param fieldir        文件目录
     * @param fieldPostfix   文件后缀
     * @return
     */
    public static DefaultFileNameDialog getInstance(String title, String message,
                                                    String sureBtnText,
                                                    String cancelBtnText,
                                                    String fieldir,
                                                    String fieldPostfix
                                                    ) {
        // The keys stored here must match the ones read back in doAfterCreateDialog.
        DefaultFileNameDialog dialog = new DefaultFileNameDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("filename", message);
        bundle.putString("cancelBtnText", cancelBtnText);
        bundle.putString("sureBtnText", sureBtnText);
        bundle.putString("filedir", fieldir);
        bundle.putString("postfix", fieldPostfix);

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected boolean canDismissByBackBtn() {
        return false;
    }

    @Override
    protected void doAfterCreateDialog() {
        tvRemindTitle = getRootView().findViewById(R.id.tv_remindTitle);
        tv2BtnCandelRemind = getRootView().findViewById(R.id.tv2Btn_candelRemind);
        tv2BtnSureRemind = getRootView().findViewById(R.id.tv2Btn_sureRemind);
        edtRemindMsg = ((EditText) getRootView().findViewById(R.id.edt_remindMessage));

        tv2BtnCandelRemind.setOnClickListener(this::onClick);
        tv2BtnSureRemind.setOnClickListener(this::onClick);

        Bundle bundle = getArguments();
        // Without arguments the text check is never installed, so mCode stays 0 and the sure
        // button only shows the illegal-value toast.
        if (bundle == null)
            return;

        String title = bundle.getString("title");
        mFileName = bundle.getString("filename");
        mFileDir = bundle.getString("filedir");
        String cancelBtnText = bundle.getString("cancelBtnText");
        String sureBtnText = bundle.getString("sureBtnText");
        mPostFix = bundle.getString("postfix");

        if (sureBtnText != null)
            tv2BtnSureRemind.setText(sureBtnText);
        if (cancelBtnText != null)
            tv2BtnCandelRemind.setText(cancelBtnText);
        // The title is replaced only when non-empty, while button texts are replaced for any
        // non-null value, even an empty one.
        if (!TextUtils.isEmpty(title))
            tvRemindTitle.setText(title);

        initEdtListener();

    }

    /**
     * mCode holds the last check result: 0 for empty, -1 when the file exists, 1 when usable. It
     * starts at 0, so confirmation is refused until a valid name has been typed or preset.
     */
    private String mFileName;
    private String mFileDir;
    private String mPostFix;
    private int mCode;

    private void initEdtListener() {
        edtRemindMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = edtRemindMsg.getText().toString();

                if (TextUtils.isEmpty(string)) {
                    inputAlarm(0);
                } else {

                    // The suffix is appended directly, so it must carry its own dot. For example,
                    // directory d, text "map1" and suffix ".xml" check d/map1.xml, giving -1 if it
                    // exists and 1 otherwise.
                    File dstFile = new File(mFileDir, string + mPostFix);
                    if (dstFile.exists()) {
                        inputAlarm(-1);
                    } else {
                        inputAlarm(1);

                    }
                }
            }
        });
        // The watcher is attached before the preset name is set, so this setText fires
        // afterTextChanged and the default name is checked at once, turning red if that file
        // already exists.
        if (!TextUtils.isEmpty(mFileName)) {
            edtRemindMsg.setText(mFileName);
        }
    }

    private void inputAlarm(int code) {
        mCode = code;
        switch (code) {
            // Empty and duplicate names share the red style; the normal style comes back only when
            // code 1 is reported.
            case 0:
            case -1: {
                edtRemindMsg.setBackground(getResources().getDrawable(R.drawable.bg_edt_red));
                edtRemindMsg.setTextColor(getResources().getColor(R.color.colorRed));
            }
            break;
            case 1: {
                edtRemindMsg.setBackground(getResources().getDrawable(R.drawable.bg_edt));
                edtRemindMsg.setTextColor(getResources().getColor(R.color.colorBase));
            }
            break;
        }
    }

    @Override
    protected void doOnDismiss() {

    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_default_file_name;
    }

    @Override
    protected float setHeightScale() {
        return 0.5f;
    }

    @Override
    protected float setWidthScale() {
        return 0.4f;
    }


    /**
     * 点击监听
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv2Btn_sureRemind: {
                // While mCode is 0 or -1 the dialog stays open and the toast tells which case
                // applies.
                if (mCode <= 0) { //文件名 重复  或者 出现 非法值
                    if (mCode == 0) {
                        BaseApplication.toast(getResources().getString(R.string.illegelValue));
                    } else {
                        BaseApplication.toast(getResources().getString(R.string.hasSameFileName));
                    }
                } else {
                    if (onCancelSureListener != null)
                        onCancelSureListener.sure(edtRemindMsg.getText().toString());
                    dismiss();
                }
            }
            break;
            // Cancel always closes, whatever mCode holds.
            case R.id.tv2Btn_candelRemind: {
                if (onCancelSureListener != null)
                    onCancelSureListener.cancel();
                dismiss();
            }
        }
    }

}
