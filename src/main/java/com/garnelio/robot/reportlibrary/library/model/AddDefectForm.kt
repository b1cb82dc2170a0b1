/*
 * Holds two nullable lists of Form, one named for images and one for the defect, and prints both
 * in toString.
 */
package com.garnelio.robot.reportlibrary.library.model

import com.garnelio.robot.reportlibrary.form.Form

class AddDefectForm {
    var imageForms: List<Form>? = null
    var defectForm: List<Form>? = null
    override fun toString(): String {
        return "AddDefectForm{" +
                "imageForms=" + imageForms +
                ", defectForm=" + defectForm +
                '}'
    }
}
