/*
 * Pairs a list of Form with nullable image path strings.
 */
package com.garnelio.robot.reportlibrary.form

class EditDefectForm {
    @JvmField
    var formList: MutableList<Form>? = null
    var imagePaths: MutableList<String?>? = null
}
