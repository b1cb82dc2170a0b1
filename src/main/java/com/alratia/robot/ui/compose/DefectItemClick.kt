/*
 * Reports a click on the fixed row index to the view model's defectItemClick when invoked.
 */
package com.alratia.robot.ui.compose

import com.alratia.robot.ui.fragments.defect.HmxLocalDefectViewModel

private class DefectItemClick(private val model: HmxLocalDefectViewModel, private val index: Int) :
    () ->
    Unit {
    override fun invoke() {
        model.defectItemClick(index)
    }
}
