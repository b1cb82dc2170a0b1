/*
 * Callback contract with two cancel paths and a confirm carrying an arbitrary parameter.
 */
package com.alratia.robot.base.impls;

public interface OnCancelSureListenerPlus {
    void cancel();

    void cancelWithouPrss();

    void sure(Object param);
}
