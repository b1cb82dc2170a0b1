/*
 * Declares four parameterless void operations that an implementing class must provide.
 */
package com.alratia.robot.presenters.impl;

public interface PicEditPresentImpl {

    void addQX();

    void deleteQX();

    void changeQX();

    void commit();

}
