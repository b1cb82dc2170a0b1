/*
 * Forwards a checkbox's new checked value to the view model's checekedItem for the fixed row
 * index.
 */
package com.alratia.robot.ui.compose

import com.alratia.robot.ui.fragments.defect.HmxLocalDefectViewModel

private class DefectItemCheckedChange(
    private val model: HmxLocalDefectViewModel,
    private val index: Int
) :
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        model.checekedItem(index, p1)
    }
}
