/*
 * Shows a two-button confirm dialog. The getInstance factories write its title, message and
 * optional button labels into the arguments Bundle, and doAfterCreateDialog reads them back. A
 * button click notifies whichever of the two listener types are set and marks the dismissal as
 * pressed. onDismiss then tells the Plus listener when the dialog closed without a press, for
 * example by back button or timeout. When auto-cancel is on, a Timer ticks once a second on a
 * background thread, posts the countdown onto the cancel button's label and dismisses the dialog
 * once the count drops below zero; doOnDismiss stops that timer.
 */
package com.alratia.robot.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alratia.R;
import com.alratia.robot.base.BaseDialogFragment;
import com.alratia.robot.base.impls.OnCancelSureListener;
import com.alratia.robot.base.impls.OnCancelSureListenerPlus;
import com.alratia.robot.utils.Debug;

import java.util.Timer;
import java.util.TimerTask;

public class RemindChooseDialog extends BaseDialogFragment {

    TextView tvRemindTitle;
    TextView tvRemindMessage;
    TextView tv2BtnCandelRemind;
    TextView tv2BtnSureRemind;
    private OnCancelSureListener onCancelSureListener;
    private OnCancelSureListenerPlus onCancelSureListenerPlus;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds left in the auto-cancel countdown, 6 unless AutoCancelSecond overrides it. Each tick
     * decrements it, so with 6 the dialog closes on the seventh tick, about seven seconds after
     * showing.
     */
    private int mAllShowTime = 6;
    /**
     * True once a button was clicked. onDismiss reads it to decide whether the Plus listener hears
     * cancelWithouPrss, and onResume resets it each time.
     */
    private boolean mIsPress;


    public RemindChooseDialog() {
    }

    public void setOnCancelSureListener(OnCancelSureListener onCancelSureListener) {
        this.onCancelSureListener = onCancelSureListener;
    }

    public void setOnCancelSureListenerPlus(OnCancelSureListenerPlus onCancelSureListenerPlus) {
        this.onCancelSureListenerPlus = onCancelSureListenerPlus;
    }

    /**
     * @param isAutoCancel 是否自动取消
     */
    public static RemindChooseDialog getInstance(String title, String message,boolean isAutoCancel) {
        // With isAutoCancel true, the countdown uses the default 6 seconds.
        RemindChooseDialog dialog = new RemindChooseDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putBoolean("isAutoCancel", isAutoCancel);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * @param autoCancelSecond 自动取消秒数
     */
    public static RemindChooseDialog getInstance(String title, String message,int autoCancelSecond) {
        // Only a positive autoCancelSecond turns the countdown on. With zero or less, isAutoCancel
        // keeps its false default in doAfterCreateDialog.
        RemindChooseDialog dialog = new RemindChooseDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putInt("AutoCancelSecond", autoCancelSecond);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The labels stored here replace the layout's button texts, and a null label keeps the
     * layout's text. No auto-cancel key is written, so this dialog never counts down.
     */
    public static RemindChooseDialog getInstance(String title, String message,String sureBtnText,String cancelBtnText) {
        RemindChooseDialog dialog = new RemindChooseDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("sureBtnText", sureBtnText);
        bundle.putString("cancelBtnText", cancelBtnText);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Closes the dialog as a cancel from code: both listeners get cancel(). Because mIsPress stays
     * false, onDismiss also calls cancelWithouPrss on the Plus listener.
     */
    public void setMyDismiss() {
        if (onCancelSureListener != null) onCancelSureListener.cancel();
        if (onCancelSureListenerPlus != null) onCancelSureListenerPlus.cancel();
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPress = false;
        // The listener removes itself on its first call, so the height match runs once per resume,
        // after the buttons have been laid out.
        tv2BtnCandelRemind.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tv2BtnCandelRemind.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final LinearLayout.LayoutParams tv2BtnSureRemindLp = (LinearLayout.LayoutParams) tv2BtnSureRemind.getLayoutParams();
                final LinearLayout.LayoutParams tv2BtnCandelRemindLp = (LinearLayout.LayoutParams) tv2BtnCandelRemind.getLayoutParams();

                // give both buttons the height of the taller one
                int height = Math.max(tv2BtnSureRemind.getHeight(), tv2BtnCandelRemind.getHeight());
                // Heights are 0 before measurement, and skipping then avoids forcing both buttons
                // to zero height.
                if (height > 0) {
                    tv2BtnSureRemindLp.height = height;
                    tv2BtnCandelRemindLp.height = height;
                    tv2BtnSureRemind.setLayoutParams(tv2BtnSureRemindLp);
                    tv2BtnCandelRemind.setLayoutParams(tv2BtnCandelRemindLp);
                }
            }
        });
    }

    /**
     * Same as the boolean factory with isAutoCancel false: no countdown, and the layout's button
     * labels.
     */
    public static RemindChooseDialog getInstance(String title, String message) {
        RemindChooseDialog remindDialog = new RemindChooseDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putBoolean("isAutoCancel", false);
        remindDialog.setArguments(bundle);
        return remindDialog;
    }

    @Override
    protected boolean canDismissByBackBtn() {
        return true;
    }

    @Override
    protected float setWidthScale() {
        return 0.4f;
    }

    @Override
    protected float setHeightScale() {
        return 0.5f;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_remind_choose;
    }

    @Override
    protected void doAfterCreateDialog() {
        tvRemindTitle = (TextView) getRootView().findViewById(R.id.tv_remindTitle);
        tvRemindMessage = (TextView) getRootView().findViewById(R.id.tv_remindMessage);
        tv2BtnCandelRemind = (TextView) getRootView().findViewById(R.id.tv2Btn_candelRemind);
        tv2BtnSureRemind = (TextView) getRootView().findViewById(R.id.tv2Btn_sureRemind);
        // Both buttons share onClick, which tells them apart by view id.
        tv2BtnCandelRemind.setOnClickListener(this::onClick);
        tv2BtnSureRemind.setOnClickListener(this::onClick);
        Bundle arguments = getArguments();
        if (arguments != null) {

            String title = arguments.getString("title");
            String message = arguments.getString("message");
            boolean isAutoCancel = arguments.getBoolean("isAutoCancel", false);
            int autoCancelSecond = arguments.getInt("AutoCancelSecond", 0);
            // A positive second count wins over the isAutoCancel flag. For example,
            // AutoCancelSecond 10 sets mAllShowTime to 10 and starts the countdown even when
            // isAutoCancel was false.
            if(autoCancelSecond > 0){
                mAllShowTime = autoCancelSecond;
                isAutoCancel = true;
            }
            if (title != null) {
                tvRemindTitle.setText(title);
            }
            if (message != null) {
                tvRemindMessage.setText(message);
            }

            if (isAutoCancel) {
                initTimer();
            }
            String btnCancelText = arguments.getString("cancelBtnText");
            String btnSureText = arguments.getString("sureBtnText");
            if (btnSureText != null) {
                tv2BtnSureRemind.setText(btnSureText);
            }
            if (btnCancelText != null) {
                tv2BtnCandelRemind.setText(btnCancelText);
            }

        }

    }

    @Override
    protected void doOnDismiss() {
        // Stopping the task and timer keeps ticks from firing against a dismissed dialog. Nulling
        // the fields makes a repeat dismiss do nothing further here.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv2Btn_candelRemind:
                //取消
                if (onCancelSureListener!=null)  onCancelSureListener.cancel();
                if (onCancelSureListenerPlus!=null)  onCancelSureListenerPlus.cancel();
                // Set before dismiss() at the end of onClick, so onDismiss does not treat this
                // close as unpressed.
                mIsPress = true;
                break;
            case R.id.tv2Btn_sureRemind:
                //确定
                if (onCancelSureListener!=null)  onCancelSureListener.sure(null);
                if (onCancelSureListenerPlus!=null)  onCancelSureListenerPlus.sure(null);
                mIsPress = true;
                break;
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached for every dismissal, including back button, auto-cancel and setMyDismiss, so
        // only the button path suppresses cancelWithouPrss.
        if (!mIsPress && onCancelSureListenerPlus != null)
            onCancelSureListenerPlus.cancelWithouPrss();
    }


    private void initTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so the label update is posted to the view rather than
                // set directly.
                setCancelBtnText();
                mAllShowTime--;
                // Ticks 1 to 6 bring the default 6 down to 0, and the seventh tick reaches -1 and
                // closes the dialog. Only the plain listener gets cancel() here; the Plus listener
                // hears about it through onDismiss.
                if (mAllShowTime < 0) {
                    if (onCancelSureListener != null) onCancelSureListener.cancel();
                    // A null context means the fragment is no longer attached, so dismiss is
                    // skipped. Any exception from dismiss is printed and logged rather than thrown
                    // out of the task.
                    if (getContext() != null) {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Debug.e(e.toString());
                        }
                    }
                    return;
                }

            }
        };
        // First tick after one second, then one tick every second.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void setCancelBtnText() {
        if (tv2BtnCandelRemind != null) {
            tv2BtnCandelRemind.post(new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    // The label shows mAllShowTime as read when the posted runnable runs, not when
                    // it was posted: the cancel string followed by the count in parentheses. A
                    // detached fragment skips the update.
                    if (context != null)
                        tv2BtnCandelRemind.setText(context.getString(R.string.cancel) + "(" + mAllShowTime + ")");
                }
            });
        }

    }


}
