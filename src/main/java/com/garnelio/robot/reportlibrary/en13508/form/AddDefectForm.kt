package com.garnelio.robot.reportlibrary.en13508.form

import com.garnelio.robot.reportlibrary.form.Form

/**
 * Either list may be left null; toString then prints null for it instead of failing.
 */
class AddDefectForm: Form() {

    @JvmField
    var imageForms: List<EN13508Form>? = null
    @JvmField
    var defectForms: List<EN13508Form>? = null

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    override fun toString(): String {
        return "AddDefectForm{" +
                "imageForms=" + imageForms +
                ", defectForms=" + defectForms +
                '}'
    }
}
