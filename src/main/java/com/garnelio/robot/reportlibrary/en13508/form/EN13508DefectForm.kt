/*
 * Form subclass that pairs one image form with one defect form. Both are EN13508Form and nullable,
 * and toString prints both.
 */
package com.garnelio.robot.reportlibrary.en13508.form

import com.garnelio.robot.reportlibrary.form.Form

class EN13508DefectForm: Form() {
    var imageForm: EN13508Form? = null
    var defectForm: EN13508Form? = null

    override fun toString(): String {
        return "EN13508DefectForm{" +
                "imageForm=" + imageForm +
                ", defectForm=" + defectForm +
                '}'.toString()
    }
}
