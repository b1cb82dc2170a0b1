package com.alratia.robot.base.impls;

public interface OnCancelSureListener {
    void cancel();

    void sure(Object obj);
}
