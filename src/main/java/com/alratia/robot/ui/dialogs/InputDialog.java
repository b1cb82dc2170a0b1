/*
 * Shows a text input dialog with a title, confirm and cancel buttons and an optional scan icon,
 * and hands the typed text to an OnCancelSureListener. Each getInstance overload fills a different
 * set of argument keys, and doAfterCreateDialog applies whichever are present and attaches the
 * keyboard-hiding listeners. When auto cancel is requested it also starts a one-second Timer that
 * counts down on the cancel button and then cancels the dialog. doOnDismiss stops that timer, and
 * a scan result arriving through onActivityResult is written into the input field.
 */
package com.alratia.robot.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alratia.R;
import com.alratia.robot.base.BaseDialogFragment;
import com.alratia.robot.base.impls.OnCancelSureListener;
import com.alratia.robot.utils.Debug;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 默认Dialog。
 * 组装UI组件为两个按钮的提醒Dialog.
 * 支持自定义按钮文字和监听。
 */
public class InputDialog extends BaseDialogFragment {
    EditText tvRemindMessage;
    TextView tvRemindTitle;
    TextView tv2BtnCandelRemind;
    TextView tv2BtnSureRemind;
    ImageView imgScan;
    private OnCancelSureListener onCancelSureListener;

    /**
     * Without a listener both buttons only close the dialog and the text goes nowhere.
     */
    public void setOnCancelSureListener(OnCancelSureListener onCancelSureListener) {
        this.onCancelSureListener = onCancelSureListener;
    }

    /**
     * 设置Dialog消失。如果有取消监听，则执行取消监听。
     */
    public void setMyDismiss() {
        // Routes through the cancel callback before dismissing, the same way the cancel button
        // does.
        if (onCancelSureListener != null)
            onCancelSureListener.cancel();
        this.dismiss();
    }

    /**
     * @param title        标题
     * @param message      提示内容
     * @param isAutoCancel 是否自动取消
     * @return
     */
    public static InputDialog getInstance(String title, String message,  boolean isAutoCancel) {
        // Only this overload can turn auto cancel on; the others store false or omit the key,
        // which reads back as false.
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putBoolean("isAutoCancel", isAutoCancel);
        dialog.setArguments(bundle);
        return dialog;
    }


    /**
     * @param title         标题
     * @param message       提示内容
     * @param sureBtnText   确定按钮文字
     * @param cancelBtnText 取消按钮文字
     */
    public static InputDialog getInstance(String title, String message,
                                          String sureBtnText,
                                          String cancelBtnText
    ) {
        // A null button text here keeps the label from the layout.
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);

        bundle.putString("sureBtnText", sureBtnText);
        bundle.putString("cancelBtnText", cancelBtnText);

        dialog.setArguments(bundle);
        return dialog;
    }


    /**
     * Stores the type under "InputType", a different key from the "inputType" used by later
     * overloads; both are read, and the lower-case one is applied last.
     */
    public static InputDialog getInstance(String title, String message, int InputType) {
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putInt("InputType", InputType);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * @param minEms         最小展示位数
     * @param maxEms         最大展示位数
     * @param inputType      新增的类型
     */
    public static InputDialog getInstance(String title, String message, int minEms, int maxEms,
                                          int inputType
    ) {
        // Auto cancel is stored as false, so this dialog stays open until a button or the back key
        // closes it.
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);

        bundle.putInt("minEms", minEms);
        bundle.putInt("maxEms", maxEms);

        bundle.putInt("inputType", inputType);


        bundle.putBoolean("isAutoCancel", false);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * @param minEms         最小展示位数
     * @param maxEms         最大展示位数
     * @param inputType      新增的类型
     * @param isScan         是否展示 扫描按钮
     */
    public static InputDialog getInstance(String title, String message, int minEms, int maxEms,
                                          int inputType, Boolean isScan) {
        // isScan must not be null, because it is unboxed into putBoolean.
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);

        bundle.putInt("minEms", minEms);
        bundle.putInt("maxEms", maxEms);

        bundle.putInt("inputType", inputType);


        bundle.putBoolean("isAutoCancel", false);
        bundle.putBoolean("isScan", isScan);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * @param textHint       输入框提示文字
     * @param minEms         最小展示位数
     * @param maxEms         最大展示位数
     * @param inputType      新增的类型
     * @param isScan         是否展示 扫描按钮
     */
    public static InputDialog getInstance(String title, String message, String textHint, int minEms, int maxEms,
                                          int inputType, Boolean isScan) {
        // textHint becomes the hint, but a non-null message is applied afterwards and replaces it.
        InputDialog dialog = new InputDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("textHint", textHint);

        bundle.putInt("minEms", minEms);
        bundle.putInt("maxEms", maxEms);

        bundle.putInt("inputType", inputType);


        bundle.putBoolean("isAutoCancel", false);
        bundle.putBoolean("isScan", isScan);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Auto-cancel countdown in seconds; the timer task decrements it once per tick.
     */
    private int mAllShowTime = 6;

    @Override
    protected void doAfterCreateDialog() {
        tvRemindTitle = getRootView().findViewById(R.id.tv_remindTitle);
        tvRemindMessage = getRootView().findViewById(R.id.edt_remindMessage);
        tv2BtnCandelRemind = getRootView().findViewById(R.id.tv2Btn_candelRemind);
        tv2BtnSureRemind = getRootView().findViewById(R.id.tv2Btn_sureRemind);
        imgScan = getRootView().findViewById(R.id.img_scan);


        tv2BtnCandelRemind.setOnClickListener(this::onClick);
        tv2BtnSureRemind.setOnClickListener(this::onClick);
        imgScan.setOnClickListener(this::onClick);

        Bundle bundle = getArguments();
        // Without arguments none of the texts, types, timer or keyboard listeners below are set
        // up.
        if (null == bundle)
            return;
        String title = bundle.getString("title");
        final String message = bundle.getString("message");
        String textHint = bundle.getString("textHint");
        Boolean isScan = bundle.getBoolean("isScan");

        // -1000 marks the key as absent, so any real input type, including 0, is applied.
        int InputType = bundle.getInt("InputType", -1000);
        if (InputType != -1000) {
            tvRemindMessage.setInputType(InputType);
        }

        if (textHint != null)
            tvRemindMessage.setHint(textHint);

        boolean isAutoCancel = bundle.getBoolean("isAutoCancel", false);

        if (title != null)
            tvRemindTitle.setText(title);
        // The message is shown as the hint, not as text, so the field starts empty and confirming
        // without typing passes an empty string.
        if (message != null)
            tvRemindMessage.setHint(message);

        // Applied after "InputType", so if both were present this one wins; -1 marks it absent.
        final int inputType = bundle.getInt("inputType", -1);
        if (inputType != -1)
            tvRemindMessage.setInputType(inputType);

        if (isAutoCancel)
            initTimer();

        // getBoolean returns false for a missing key, so the icon only becomes visible when
        // requested and otherwise keeps the layout's visibility.
        if (isScan) imgScan.setVisibility(View.VISIBLE);


        String cancelBtnText = bundle.getString("cancelBtnText");
        String sureBtnText = bundle.getString("sureBtnText");

        if (sureBtnText != null)
            tv2BtnSureRemind.setText(sureBtnText);
        if (cancelBtnText != null)
            tv2BtnCandelRemind.setText(cancelBtnText);


        // Each edit re-arms an 8000 ms delayed keyboard hide: any pending hide is dropped before
        // the change and a new one is posted after it, so the keyboard closes 8 seconds after the
        // last keystroke.
        tvRemindMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "00beforeTextChanged: xxxxx");
                tvRemindMessage.removeCallbacks(mHideKeyboardRunnable);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvRemindMessage.removeCallbacks(mHideKeyboardRunnable);
                tvRemindMessage.postDelayed(mHideKeyboardRunnable, 8000);

            }
        });

        // Lifting a finger on the field also restarts the 8-second delay; returning false lets the
        // EditText still handle the touch and open the keyboard.
        tvRemindMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "onTouch: ===================");
                    tvRemindMessage.removeCallbacks(mHideKeyboardRunnable);
                    tvRemindMessage.postDelayed(mHideKeyboardRunnable, 8000);
                }
                return false;
            }
        });


        View rootView = getRootView();

        if (rootView != null) {
            // A click on the dialog's root view hides the keyboard at once.
            rootView.setOnClickListener(v -> hideKeyboard());
        }

    }

    /**
     * Kept in one field so that removeCallbacks can find and drop the pending instance; it runs on
     * the UI thread through the field's postDelayed.
     */
    private Runnable mHideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvRemindMessage != null)
                hideKeyboard();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Pins the dialog to the top centre and pans the window when the keyboard opens
            // instead of resizing it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            window.setAttributes(params);
        }
    }

    private Timer mTimer;
    private TimerTask mTimerTask;

    @Override
    protected void doOnDismiss() {
        // Stops the countdown from initTimer so it cannot fire the cancel callback again after
        // dismissal.
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_input;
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
                // The keyboard is hidden before dismissing, while the field still has its window
                // token.
                hideKeyboard();

                if (onCancelSureListener != null)
                    onCancelSureListener.sure(tvRemindMessage.getText().toString());
                this.dismiss();
            }
            break;
            case R.id.tv2Btn_candelRemind: {
                hideKeyboard();
                if (onCancelSureListener != null)
                    onCancelSureListener.cancel();
                this.dismiss();
            }
        }
    }

    private void initTimer() {
        // The TimerTask runs on the Timer's own thread, which is why the label change is posted to
        // the button instead of being set directly.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                setCancelBtnText();//改变文字

                // Starting from 6, the ticks at 1 s through 6 s bring it to 0; the tick at 7 s
                // makes it -1, calls cancel on the listener and dismisses.
                mAllShowTime--;
                if (mAllShowTime < 0) {
                    if (onCancelSureListener != null)
                        onCancelSureListener.cancel();//执行取消操作
                    // After the fragment is detached getContext() returns null and dismissal is
                    // skipped; any exception from dismiss is caught and logged rather than leaving
                    // the timer thread.
                    if (getContext() != null) {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Debug.e(e.toString());

                        }
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 1000, 1000);
    }


    /**
     * 设置Cancel文字
     */
    private void setCancelBtnText() {
        if (tv2BtnCandelRemind != null)
            tv2BtnCandelRemind.post(new Runnable() {
                @Override
                public void run() {

                    // Guards against a tick arriving after detachment. The label shows the cancel
                    // string followed by the count read when this runnable runs, for example
                    // "(5)".
                    Context context = getContext();
                    if (context != null) {
                        String str = context.getString(R.string.cancel);
                        tv2BtnCandelRemind.setText(str + "(" + mAllShowTime + ")");
                    }
                }
            });
    }


    public void getIndentifyResult(Intent data) {
        // Reads the "result" extra with an empty default; an empty result shows the nullDecode
        // toast and leaves the field unchanged.
        String result = data.getExtras().getString("result", "");
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(getContext(), getString(R.string.nullDecode), Toast.LENGTH_LONG).show();
        } else {

            tvRemindMessage.setText(result);
        }
    }

    /**
     * RESULT_OK has the same value as Activity.RESULT_OK; scan results are recognised only by
     * RESULT_OK_2.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_OK_2 = -2;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code -2 fills the field; every other result is ignored.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK_2) {
                    getIndentifyResult(data);
                }
            }
        }
    }

    //region /*************** 键盘操作  **************/

    private void hideKeyboard() {
        Log.d("sdfsdfsdfdsf", "hideKeyboard: ");
        // If the activity or the field is gone, hiding is skipped without error.
        if (getActivity() != null) {
            InputMethodManager systemService = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (tvRemindMessage != null)
                systemService.hideSoftInputFromWindow(tvRemindMessage.getWindowToken(), 0);
        }
    }
    //endregion  /**************** *****************/

    @Override
    protected boolean canDismissByBackBtn() {
        // Answers true to the base class query about dismissing with the back button.
        return true;
    }

    /**
     * Instance tag used by the log calls in the text and touch listeners.
     */
    private final String TAG = "InputDialog";
}
