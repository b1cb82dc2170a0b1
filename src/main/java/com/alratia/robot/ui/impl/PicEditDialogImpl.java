package com.alratia.robot.ui.impl;

import androidx.fragment.app.FragmentManager;

/**
 * What the picture edit presenter needs from its dialog.
 */
public interface PicEditDialogImpl {
    void runOnMainThread(Runnable runnable);

    FragmentManager getMyFragmentManager();

    void smootToPosition(int position);

    String getPipeId();

    void dismissDialog();

    void commitResult(String jpgPath, String xmlPath, int quexianCount);
}
