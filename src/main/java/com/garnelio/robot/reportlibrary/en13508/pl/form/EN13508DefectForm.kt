/*
 * Pairs a single screenshot form with its defect form; both are EN13508Form and stay null until
 * set.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.form

import com.garnelio.robot.reportlibrary.form.Form

/**
 * @Description 缺陷相关,缺陷截图及缺陷
 */
class EN13508DefectForm : Form() {
    /**
     * 缺陷截图
     */
    var imageForm: EN13508Form? = null

    /**
     * 缺陷
     */
    var defectForm: EN13508Form? = null

    /**
     * Null members print as null.
     */
    override fun toString(): String {
        return "EN13508DefectForm{" + "imageForm=" + imageForm + ", defectForm=" + defectForm + '}'
    }
}
