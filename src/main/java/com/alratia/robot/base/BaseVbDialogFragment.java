/*
 * Builds an AlertDialog around a view supplied by a subclass and sizes it to the screen.
 * onCreateDialog calls doBeforeCreateView, getRootView and doAfterCreateDialog in that order, then
 * gives the window full screen size, optional transparency and gravity, and marks it not
 * focusable. onStart applies the width and height scales. onResume hides the navigation bar,
 * blocks the back key unless allowed, and may restore focus. doOnDismiss runs from onDestroyView.
 */
package com.alratia.robot.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 模板 DialogFragment
 */
public abstract class BaseVbDialogFragment extends DialogFragment {

    /**
     * Gravity 方向
     *
     * @return Gravity
     */
    protected int setGravity() {
        return Gravity.CENTER;
    }

    /**
     * 设置宽度 百分比
     *
     * @return 百分比 0-1
     */
    protected float setWidthScale() {
        return 1f;
    }

    /**
     * Height as a fraction of the screen; 0 leaves the window and root-view heights as they were.
     */
    protected float setHeightScale() {
        return 1f;
    }

    /**
     * 点击其他地方是否关闭自身
     *
     * @return true - 点击外部时关闭
     */
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    /**
     * 是否透明化
     * @return true
     */
    protected boolean isTransparent(){
        return true;
    }

    /**
     * 类似于 Fragment 中的 onViewCreated
     */
    protected abstract void doAfterCreateDialog();

    protected abstract View getRootView();

    /**
     * 类似于 Fragment 中的 onAttach
     */
    protected void doBeforeCreateView(){

    }

    /**
     * 类似于 Fragment 中的 OnDestroyView
     */
    protected abstract void doOnDismiss();

    /**
     * 当按下返回键时候,是否能够 Dismiss DialogFragment ？
     *
     * @return 是否能够 Dismiss 弹窗
     */
    protected boolean canDismissByBackBtn(){
        return false;
    }

    /**
     * 是否需要弹起软盘
     * @return bool
     */
    protected boolean needKeyBoard(){
        return false;
    }

    /**
     * Root view from getRootView, kept so initUiSize can set its layout height.
     */
    private View mView;

    /**
     * Filled on the first onStart only, so later starts reuse the first screen size even if the
     * display changes.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        doBeforeCreateView();

        mView = getRootView();

        doAfterCreateDialog();

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(mView)
                .create();

        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());

        setWindowStyle(dialog);

        return dialog;
    }

    /**
     * Measuring with UNSPECIFIED specs gives the view's natural {width, height}, even before it is
     * laid out.
     */
    public static int[] unDisplayViewSize(View view) {

        int width, height;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        width = view.getMeasuredWidth();
        height = view.getMeasuredHeight();

        return new int[]{width, height};
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置 Dialog 的宽高
        initUiSize();
    }

    private void initUiSize() {

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        final Point realSize = new Point();
        display.getRealSize(realSize);
        int height = realSize.y;
        int width = realSize.x;

        if (mScreenWidth == 0){
            mScreenWidth = width;
            mScreenHeight = height;
        }
        WindowManager.LayoutParams dp = getDialog().getWindow().getAttributes();

        // Width is always scaled, height only when its scale is not 0. Example: on a 1920x1080
        // screen with scales 0.5 and 0, the window becomes 960 wide and keeps the full height set
        // in setWindowStyle.
        if (setHeightScale() != 0){
            dp.height = (int) (mScreenHeight * setHeightScale());
        }

        dp.width = (int) (mScreenWidth * setWidthScale());

        ViewGroup.LayoutParams lp = mView.getLayoutParams();

        if (setHeightScale() != 0){
            // The root view gets the same pixel height as the window so its content fills it.
            lp.height = (int) (mScreenHeight * setHeightScale());
        }

        mView.setLayoutParams(lp);

        getDialog().getWindow().setAttributes(dp);

    }

    private void setWindowStyle(Dialog dialog) {

        Window window = dialog.getWindow();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        final Point realSize = new Point();
        display.getRealSize(realSize);
        int height = realSize.y;
        int width = realSize.x;


        WindowManager.LayoutParams lp = window.getAttributes();

        // Starts at the full real screen size, which initUiSize later narrows by the scale hooks.
        lp.height = height;
        lp.width = width;

        window.setAttributes(lp);

        // 设置 Dialog 的背景
        if (isTransparent()){
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // setDialog 的 gravity
        // Gravity.BOTTOM -> 从底部入场
        window.setGravity(setGravity());

        // Keeps the dialog from taking focus or input until onResume clears the flag.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        doOnDismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        hideBottomUIMenu();

        // 屏蔽 返回键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for a back press stops the dialog from closing; returning false
                // lets the default cancel run.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                        && !canDismissByBackBtn();
            }
        });
        // The model check here is case-sensitive. Focus is restored on models without the marker,
        // or when outside-touch cancel or the keyboard is needed. Otherwise the window stays not
        // focusable.
        if (!Build.MODEL.contains("rk3588") || isCanceledOnTouchOutside() || needKeyBoard()){
            Log.d("dsfsdfsdfs", "onResume: ");
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    protected void hideBottomUIMenu() {
        // 隐藏虚拟按键，并且全屏
        View v = getDialog().getWindow().getDecorView();
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        getDialog().getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int uiFlags) {

                        // On each system UI visibility change, the immersive sticky fullscreen
                        // flags are re-applied so the bars hide again.
                        int newUiOptions =
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN;

                        getDialog().getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
                    }
                });
    }
}
