/*
 * Shows a Compose page inside a view-binding layout, driven by a view model scoped to this
 * fragment. Section loading restarts on every emission of the model's project.
 */
package com.alratia.robot.ui.fragments.section

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.alratia.databinding.FragmentLocalSectionBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.compose.LocalSectionPage
import com.alratia.robot.ui.compose.setHmxContent
import com.alratia.robot.utils.dismissSoftKeyboard

class LocalSectionFragment : BaseBindingFragment<FragmentLocalSectionBinding>() {

  /**
   * The viewModels() delegate scopes the model to this fragment, so it survives configuration
   * changes but not removal of the fragment.
   */
  val model: LocalSectionViewModel by viewModels()

  override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentLocalSectionBinding =
    FragmentLocalSectionBinding::inflate

  companion object {
    fun newInstance() = LocalSectionFragment()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.sectionCompose.setHmxContent {
      LocalSectionPage(model)
    }

    // Reload the sections whenever the current project changes
    model.project.observe(viewLifecycleOwner) {
      model.initSection()
    }
  }

  override fun onDestroyView() {
    // The nullable bindingSafe is used, and the keyboard is dismissed before super runs and the
    // view is torn down.
    bindingSafe?.root?.let { it.dismissSoftKeyboard() }
    super.onDestroyView()
  }
}
