/*
 * Hosts a Compose page inside a view-binding fragment. Once the view exists, the binding's compose
 * view gets SimpleSectionPage, which receives a LocalSectionViewModel scoped to this fragment.
 */
package com.alratia.robot.ui.fragments.section

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.alratia.databinding.FragmentSimpleSectionBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.compose.SimpleSectionPage
import com.alratia.robot.ui.compose.setHmxContent

class SimpleSectionFragment: BaseBindingFragment<FragmentSimpleSectionBinding>() {
    val TAG = "SimpleSectionFragment"
    override fun bindingInflate(): (android.view.LayoutInflater, android.view.ViewGroup?, Boolean) -> FragmentSimpleSectionBinding = FragmentSimpleSectionBinding::inflate
    /**
     * viewModels() creates this lazily on first access and keeps it while the fragment lives, so a
     * recreated view gets the same model and state.
     */
    val model:LocalSectionViewModel by viewModels()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.composeView.setHmxContent {
            SimpleSectionPage(model)
        }
    }
}
