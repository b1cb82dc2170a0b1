/*
 * Holds one request's lists of screenshot forms and defect forms, both null until set.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.form

import com.garnelio.robot.reportlibrary.form.Form

/**
 * @Description 新增缺陷
 */
class AddDefectForm : Form() {
    /**
     * 创建缺陷截图Form
     */
    var imageForms: List<EN13508Form>? = null

    /**
     * 创建缺陷Form
     */
    var defectForms: List<EN13508Form>? = null

    /**
     * A list left null prints as null.
     */
    override fun toString(): String {
        return "AddDefectForm{" + "imageForms=" + imageForms + ", defectForms=" + defectForms + '}'
    }
}
