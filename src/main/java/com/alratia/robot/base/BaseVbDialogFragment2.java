package com.alratia.robot.base;

/**
 * 模板 DialogFragment：getRootView()、doAfterCreateDialog()、doOnDismiss() 由子类实现，其余同 BaseVbDialogFragment。
 */
public abstract class BaseVbDialogFragment2 extends BaseVbDialogFragment {
}
