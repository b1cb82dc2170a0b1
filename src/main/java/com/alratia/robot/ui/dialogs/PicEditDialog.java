/*
 * Shows a captured image with a pipe id field and a list, and forwards the add, change, delete and
 * commit clicks to a PicEditPresenter built in initRecyclerView. The dialog implements
 * PicEditDialogImpl so the presenter can call back into it: post work to the UI thread, scroll the
 * list, read the pipe id, close the dialog and hand the result paths and count to the
 * OnPicEditListener. Views are found in bindViews, so doAfterCreateDialog, which reads the
 * arguments and then builds the presenter, depends on them. When a roll angle is passed, a clock
 * overlay can be toggled and is drawn rotated by the negative of that angle.
 */
package com.alratia.robot.ui.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alratia.R;
import com.alratia.robot.base.BaseDialogFragment;
import com.alratia.robot.presenters.PicEditPresenter;
import com.alratia.robot.presenters.impl.PicEditPresentImpl;
import com.alratia.robot.ui.adapters.PictureEditAdapter;
import com.alratia.robot.ui.impl.PicEditDialogImpl;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * 图片编辑界面
 */
public class PicEditDialog extends BaseDialogFragment implements PicEditDialogImpl {
    private static final String TAG = "PicEditDialog";
    private PicEditPresentImpl mPicEditPresenter;

    TextView tvPicEditTitle;
    ImageView img2BtnClosePicEdit;
    ImageView imgPicEdit;
    EditText edtPipeId;
    RecyclerView recycleViewPicEdit;
    ImageView imgClockHelp;
    ImageView imgBgClock;

    public static final String KEY_PIC_PATH = "PicEditDialog" + "KEY_PIC_PATH";
    private static final String KEY_PIPE_NUM = "PicEditDialog" + "pipeNum";
    private static final String KEY_CABLE_DISTANCE = "PicEditDialog" + "cableDistance";
    private static final String KEY_PTZ_ROLLANGLE = "PicEditDialog" + "KEY_PTZ_ROLLANGLE";

    private String mPicPath;
    private String mPipeNum;
    private String mCableDistance;

    /**
     * -10000 marks that no angle was given. It is both the field's start value and the default
     * used when the key is absent, which happens with the three-argument getInstance.
     */
    private float mPtzRollAngle = -10000.0f;

    /**
     * Leaves the roll angle out of the arguments, so the clock help button is hidden.
     */
    public static PicEditDialog getInstance(String picPath, String pipeNum, String cableDistance) {
        PicEditDialog dialog = new PicEditDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PIC_PATH, picPath);
        bundle.putString(KEY_PIPE_NUM, pipeNum);
        bundle.putString(KEY_CABLE_DISTANCE, cableDistance);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static PicEditDialog getInstance(String picPath, String pipeNum, String cableDistance, float ptzRollAngle) {
        PicEditDialog dialog = new PicEditDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PIC_PATH, picPath);
        bundle.putString(KEY_PIPE_NUM, pipeNum);
        bundle.putFloat(KEY_PTZ_ROLLANGLE, ptzRollAngle);
        bundle.putString(KEY_CABLE_DISTANCE, cableDistance);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void bindViews(View view) {
        tvPicEditTitle = view.findViewById(R.id.tv_picEditTitle);
        img2BtnClosePicEdit = view.findViewById(R.id.img2Btn_closePicEdit);
        imgPicEdit = view.findViewById(R.id.img_picEdit);
        edtPipeId = view.findViewById(R.id.edt_pipeId);
        recycleViewPicEdit = view.findViewById(R.id.recycleView_picEdit);
        imgClockHelp = view.findViewById(R.id.img2Btn_clockHelp);
        imgBgClock = view.findViewById(R.id.imgBgClockEdit);
        view.findViewById(R.id.img2Btn_closePicEdit).setOnClickListener(this::onViewClicked);
        view.findViewById(R.id.tv2Btn_add_picEdit).setOnClickListener(this::onViewClicked);
        view.findViewById(R.id.tv2Btn_change_picEdit).setOnClickListener(this::onViewClicked);
        view.findViewById(R.id.tv2Btn_delete_picEdit).setOnClickListener(this::onViewClicked);
        view.findViewById(R.id.tv2Btn_commit_pidEdit).setOnClickListener(this::onViewClicked);
        view.findViewById(R.id.img2Btn_clockHelp).setOnClickListener(this::onViewClicked);
    }

    @Override
    protected void doAfterCreateDialog() {
        // If the arguments are missing, the path, pipe number and cable distance all stay null and
        // the presenter is built with nulls.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mPicPath = arguments.getString(KEY_PIC_PATH);
            loadCaptureImage(mPicPath);
            mPipeNum = arguments.getString(KEY_PIPE_NUM);
            mCableDistance = arguments.getString(KEY_CABLE_DISTANCE);
            // An empty or missing pipe number leaves the field's layout text untouched.
            if (!TextUtils.isEmpty(mPipeNum)) {
                edtPipeId.setText(mPipeNum);
            }
            mPtzRollAngle = arguments.getFloat(KEY_PTZ_ROLLANGLE, -10000.0f);
            if (mPtzRollAngle == -10000.0f) {
                imgClockHelp.setVisibility(View.GONE);
            } else {
                // The from and to angles are equal, so this is a fixed rotation about the view's
                // centre rather than a motion, and fillAfter keeps it applied after the 10 ms run.
                // For an angle of 30 the clock is turned by -30 degrees.
                RotateAnimation rotateAnimation = new RotateAnimation(-mPtzRollAngle, -mPtzRollAngle,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(10);
                rotateAnimation.setFillAfter(true);
                imgBgClock.setAnimation(rotateAnimation);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.startNow();
                imgBgClock.invalidate();
                imgBgClock.startAnimation(rotateAnimation);
            }
        }

        // Runs last so the presenter receives the path, pipe number and cable distance just read
        // from the arguments.
        initRecyclerView();

    }

    /**
     * A null path, a missing file or a zero-length file clears the image instead of calling Glide.
     */
    private void loadCaptureImage(String path) {

        File file = path == null ? null : new File(path);
        Log.i(TAG, "load capture image: path=" + path + ", exists=" + (file != null && file.exists()) + ", length=" + (file == null ? 0 : file.length()));
        if (file == null || !file.exists() || file.length() <= 0) {
            imgPicEdit.setImageDrawable(null);
            return;
        }

        // Skipping both the memory and disk caches makes each load read the file as it is now, not
        // a cached decode of an earlier file at the same path.
        Glide.with(this)
                .load(file).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter()
                .into(imgPicEdit);
    }

    private void initRecyclerView() {
        recycleViewPicEdit.setLayoutManager(new LinearLayoutManager(getContext()));
        PictureEditAdapter pictureEditAdapter = new PictureEditAdapter(getContext());
        recycleViewPicEdit.setAdapter(pictureEditAdapter);

        // Only the presenter gets the adapter; the dialog keeps no reference to it after this
        // method.
        mPicEditPresenter = new PicEditPresenter(pictureEditAdapter, this, mPicPath, mCableDistance, mPipeNum);
    }


    @Override
    protected int getLayout() {
        return R.layout.dialog_pic_edit;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected float setWidthScale() {
        return 0.85f;
    }

    @Override
    protected float setHeightScale() {
        return 0.9f;
    }

    /**
     * Shared click handler for the buttons wired in bindViews. Add, change, delete and commit are
     * delegated to the presenter, so they need initRecyclerView to have run first.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img2Btn_closePicEdit: {
                dismiss();
                break;
            }
            case R.id.tv2Btn_add_picEdit: {
                mPicEditPresenter.addQX();
                break;
            }
            case R.id.tv2Btn_change_picEdit: {
                mPicEditPresenter.changeQX();
                break;
            }
            case R.id.tv2Btn_delete_picEdit: {
                mPicEditPresenter.deleteQX();
                break;
            }
            case R.id.tv2Btn_commit_pidEdit:
                mPicEditPresenter.commit();
                break;
            case R.id.img2Btn_clockHelp: {
                // Toggles the clock overlay; it is only reachable when a roll angle was passed,
                // since the help button is hidden otherwise.
                if (imgBgClock.isShown()) {
                    imgBgClock.setAnimation(null);
                    imgBgClock.setVisibility(View.GONE);
                    imgClockHelp.setImageResource(R.mipmap.ic_clock_unpress);
                } else {
                    imgBgClock.setAnimation(null);
                    imgBgClock.setVisibility(View.VISIBLE);
                    imgClockHelp.setImageResource(R.mipmap.ic_clock_press);
                    // The clock is sized to 9/16 of the picture's current width, so a 1280 px wide
                    // image gives a 720 px square; if the image has not been laid out yet the
                    // width is 0.
                    int width = imgPicEdit.getWidth();
                    int clockSize = width * 9 / 16;

                    // The cast requires the clock's parent to be a RelativeLayout, and
                    // CENTER_IN_PARENT centres the clock in that parent.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgBgClock.getLayoutParams();
                    layoutParams.width = clockSize;
                    layoutParams.height = clockSize;
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    imgBgClock.setLayoutParams(layoutParams);


                    // Showing the clock again recreates the same fixed rotation, since the
                    // previous one was cleared.
                    RotateAnimation rotateAnimation = new RotateAnimation(-mPtzRollAngle, -mPtzRollAngle,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(10);
                    rotateAnimation.setFillAfter(true);
                    imgBgClock.setAnimation(rotateAnimation);
                    rotateAnimation.setFillAfter(true);
                    rotateAnimation.startNow();
                    imgBgClock.invalidate();
                    imgBgClock.startAnimation(rotateAnimation);
                }

                break;
            }
        }
    }


    @Override
    public void runOnMainThread(Runnable runnable) {
        // Posting through a view queues the runnable on the UI thread; before bindViews has run
        // the field is null and the runnable is dropped.
        if (tvPicEditTitle != null) {
            tvPicEditTitle.post(runnable);
        }
    }

    @Override
    public FragmentManager getMyFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    @Override
    public void smootToPosition(int position) {
        if (recycleViewPicEdit != null) {
            recycleViewPicEdit.smoothScrollToPosition(position);
        }

    }

    /**
     * Returns the field's current text, which may differ from the pipe number passed in if the
     * user edited it.
     */
    @Override
    public String getPipeId() {
        return edtPipeId.getText().toString();
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }


    /**
     * 完成
     *
     * @param jpgPath 生成图片
     * @param xmlPath xml 文件路径
     */
    @Override
    public void commitResult(String jpgPath, String xmlPath, int quexianCount) {
        // Forwards the presenter's result unchanged; with no listener set, the result is dropped.
        if (onPicEditListener != null) {
            onPicEditListener.done(jpgPath, xmlPath, quexianCount);
        }
    }

    @Override
    protected void doOnDismiss() {

    }

    private OnPicEditListener onPicEditListener;

    public void setOnPicEditListener(OnPicEditListener onPicEditListener) {
        this.onPicEditListener = onPicEditListener;
    }

    public interface OnPicEditListener {
        void done(String jpgPath, String xmlPath, int quexianCount);
    }
}
