/*
 * Builds the navigation action from the defect type list to the defect configuration screen,
 * carrying one ReportStandardCodeInfo. The companion factory is the only way to get an instance.
 * It returns the private data class as NavDirections, and that class builds a new arguments bundle
 * on each read.
 */
package com.alratia.robot.ui.fragments.defectConfigur

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.alratia.R
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import java.io.Serializable

class DefectTypeListFragmentDirections private constructor() {
  private data class ActionDefectTypeListFragmentToDefectConfigurFragment(
    val item: ReportStandardCodeInfo
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_defectTypeListFragment_to_defectConfigurFragment

    public override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // Parcelable wins when the type implements both interfaces, and the receiving screen must
        // read the same "item" key.
        if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
          result.putParcelable("item", this.item as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
          result.putSerializable("item", this.item as Serializable)
        } else {
          // Thrown only when arguments is read, not when the action is created.
          throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    public fun actionDefectTypeListFragmentToDefectConfigurFragment(item: ReportStandardCodeInfo):
        NavDirections = ActionDefectTypeListFragmentToDefectConfigurFragment(item)
  }
}
