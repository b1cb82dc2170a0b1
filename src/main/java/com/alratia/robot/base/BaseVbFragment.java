/*
 * Base fragment that takes its view from getRootView and wraps the attaching context in the saved
 * system language. It also creates one reusable Toast before calling doAfterCreateView.
 */
package com.alratia.robot.base;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alratia.robot.utils.LanguageUtil;
import com.alratia.robot.utils.SharePreferenceUtils;

/**
 * 模板 Fragment
 */
public abstract class BaseVbFragment extends Fragment {

    public View mView;
    private android.widget.Toast mToast;
    public abstract void renewData();

    protected abstract void doAfterCreateView();

    protected abstract View getRootView(LayoutInflater inflater, @Nullable ViewGroup container);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = getRootView(inflater, container);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new Toast is made each time the view is created and reused by toast(), so each message
        // replaces the current text.
        mToast = Toast.makeText(getActivity(), "", android.widget.Toast.LENGTH_SHORT);

        doAfterCreateView();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        if (context != null) {
            context = LanguageUtil.setLanguage(context, SharePreferenceUtils.getSysLanguage());
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Needs onViewCreated to have run first, because mToast is null before that.
     */
    public void toast(String content) {
        mToast.setText(content);
        mToast.show();
    }

    /**
     * Returns true only for a back-key down event, which callers can treat as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
    }
}
