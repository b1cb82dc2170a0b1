/*
 * Holds two lists of Form, one for images and one for defects, and prints both through their own
 * toString.
 */
package com.garnelio.robot.reportlibrary.form

class DefectForm {
    @JvmField
    var imageForms: MutableList<Form>? = null
    @JvmField
    var defectForms: MutableList<Form>? = null
    override fun toString(): String {
        return "DefectForm{" +
                "imageForms=" + imageForms +
                ", defectForms=" + defectForms +
                '}'
    }
}
