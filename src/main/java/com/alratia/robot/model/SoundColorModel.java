/*
 * A ViewModel that holds a chosen color as LiveData. setColorLiveData uses setValue, so it must be
 * called on the main thread, because LiveData.setValue throws otherwise.
 */
package com.alratia.robot.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * 颜色选择结果（MyColorPicker 关闭时写入）。
 */
public class SoundColorModel extends ViewModel {
    private final MutableLiveData<Integer> colorLiveData = new MutableLiveData<>();

    public MutableLiveData<Integer> getColorLiveData() { return colorLiveData; }

    public void setColorLiveData(int color) {
        colorLiveData.setValue(color);
    }
}
