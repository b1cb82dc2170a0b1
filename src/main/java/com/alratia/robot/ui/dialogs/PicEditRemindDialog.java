/*
 * Shows a captured picture in a popup that closes itself after a countdown. doAfterCreateDialog
 * binds the views and click handlers, loads the image from the path argument, and starts a
 * java.util.Timer. The timer's task updates the cancel button's countdown label and, once the
 * count runs out, dismisses the dialog. Cancel or close reports cancel to the
 * OnCancelSureListener, and confirm reports sure with the picture path; every click then
 * dismisses. doOnDismiss cancels the timer task and the timer.
 */
package com.alratia.robot.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alratia.R;
import com.alratia.robot.base.BaseDialogFragment;
import com.alratia.robot.base.impls.OnCancelSureListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 编辑图片提醒
 */


public class PicEditRemindDialog extends BaseDialogFragment {
    private static final String TAG = "PicEditRemindDialog";

    TextView tvRemindTitle;
    ImageView img2BtnClosePicEditRemind;
    ImageView imgPicEditRemind;
    TextView tv2BtnCandelPicEditRemind;
    TextView tv2BtnSurePicEditRemind;

    private static final String KEY_PIC_PATH = "PicEditRemindDialog" + "pic_path";
    private static final String KEY_PIC_TITLE = "PicEditRemindDialog" + "KEY_PIC_TITLE";

    private String mPicPath;
    //弹窗显示时长
    private int mAllShowTime = 6;

    private Timer mTimer;
    private TimerTask mTimerTask;

    public static PicEditRemindDialog getInstance(String picPath) {
        PicEditRemindDialog dialog = new PicEditRemindDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PIC_PATH, picPath);

        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * A non-null title, even an empty one, switches the dialog to a cancel-only form, because
     * doAfterCreateDialog hides the confirm and close buttons for it.
     */
    public static PicEditRemindDialog getInstance(String picPath, String title) {
        PicEditRemindDialog dialog = new PicEditRemindDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PIC_PATH, picPath);
        bundle.putString(KEY_PIC_TITLE, title);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_picedit_remind;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected float setWidthScale() {
        return 0.75f;
    }

    @Override
    protected float setHeightScale() {
        return 0.85f;
    }

    @Override
    protected void doAfterCreateDialog() {
        tvRemindTitle = getRootView().findViewById(R.id.tv_remindTitle);
        img2BtnClosePicEditRemind = getRootView().findViewById(R.id.img2Btn_closePicEditRemind);
        imgPicEditRemind = getRootView().findViewById(R.id.img_picEditRemind);
        tv2BtnCandelPicEditRemind = getRootView().findViewById(R.id.tv2Btn_candelPicEditRemind);
        tv2BtnSurePicEditRemind = getRootView().findViewById(R.id.tv2Btn_surePicEditRemind);
        img2BtnClosePicEditRemind.setOnClickListener(this::onViewClicked);
        tv2BtnCandelPicEditRemind.setOnClickListener(this::onViewClicked);
        tv2BtnSurePicEditRemind.setOnClickListener(this::onViewClicked);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPicPath = arguments.getString(KEY_PIC_PATH);
            loadCaptureImage(mPicPath);

            String title = arguments.getString(KEY_PIC_TITLE);
            // With the one-argument getInstance no title key exists, so all buttons stay visible
            // and the layout's title is kept. An empty title also hides the title view.
            if (title != null) {
                tvRemindTitle.setText(title);
                if (TextUtils.isEmpty(title)) {
                    tvRemindTitle.setVisibility(View.GONE);
                }
                tv2BtnSurePicEditRemind.setVisibility(View.GONE);
                img2BtnClosePicEditRemind.setVisibility(View.GONE);
            }
        }
        // Started even when the arguments are missing, so the countdown runs in every case.
        initTimer();
    }

    /**
     * A null, missing or empty file clears the image. Otherwise Glide loads it, bypassing the
     * memory and disk caches, so a file rewritten at the same path is read fresh.
     */
    private void loadCaptureImage(String path) {

        File file = path == null ? null : new File(path);
        Log.i(TAG, "load capture image: path=" + path + ", exists=" + (file != null && file.exists()) + ", length=" + (file == null ? 0 : file.length()));
        if (file == null || !file.exists() || file.length() <= 0) {
            imgPicEditRemind.setImageDrawable(null);
            return;
        }

        Glide.with(this)
                .load(file).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter()
                .into(imgPicEditRemind);
    }

    @Override
    protected void doOnDismiss() {
        // The task and the timer are both cancelled and nulled, so no further ticks post label
        // updates or a second dismiss.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }

    /**
     * Both the close icon and the cancel button report cancel, and any click, including one from
     * an unlisted id, ends in dismiss.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img2Btn_closePicEditRemind:
            case R.id.tv2Btn_candelPicEditRemind: {
                if (onCancelSureListener != null) {
                    onCancelSureListener.cancel();
                }
                break;
            }
            case R.id.tv2Btn_surePicEditRemind: {
                if (onCancelSureListener != null) {
                    onCancelSureListener.sure(mPicPath);
                }
                break;
            }
        }
        dismiss();
    }

    /**
     * The first run comes after 1 s, then one every 1 s. With mAllShowTime at 6, the label shows
     * 6, 5, 4, 3, 2, 1, 0 on the first seven ticks. After the seventh tick the count is -1 and a
     * dismiss is posted, about 7 s after the dialog appears.
     */
    private void initTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                setCancelBtnText();
                mAllShowTime--;
                // The task runs on the timer's own thread, so dismiss is posted to the UI thread
                // through the button, and isAdded stops it once the fragment is no longer
                // attached.
                if (mAllShowTime < 0 && tv2BtnCandelPicEditRemind != null) {
                    tv2BtnCandelPicEditRemind.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                dismiss();
                            }
                        }
                    });
                }
            }
        };
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void setCancelBtnText() {
        if (tv2BtnCandelPicEditRemind != null) {
            final int showTime = mAllShowTime;
            tv2BtnCandelPicEditRemind.post(new Runnable() {
                @Override
                public void run() {
                    // The label shows the value captured on the timer thread before it is
                    // decremented.
                    TextView view = tv2BtnCandelPicEditRemind;
                    // The posted runnable can run after the dialog is gone, so it rechecks the
                    // view and that the fragment is still added before touching resources.
                    if (view == null || !isAdded()) {
                        return;
                    }
                    Context context = view.getContext();
                    view.setText(context.getString(R.string.cancel) + "(" + showTime + ")");
                }
            });
        }
    }

    private OnCancelSureListener onCancelSureListener;

    public void setOnCancelSureListener(OnCancelSureListener onCancelSureListener) {
        this.onCancelSureListener = onCancelSureListener;
    }
}
