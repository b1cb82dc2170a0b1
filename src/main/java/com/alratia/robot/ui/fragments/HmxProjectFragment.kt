/*
 * Hosts the project screen: a three-page ViewPager2 with project edit, gallery and report pages,
 * with swiping turned off. A radio group of titles drives the pager, and page changes check the
 * matching title. A guard keeps the two listeners from triggering each other endlessly. Fragment
 * results that carry a PDF or DOCX path switch to the report page. They then forward the path to
 * child fragments under the key "Open" through a post on the pager.
 */
package com.alratia.robot.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alratia.R
import com.alratia.databinding.FragmentProjectHmxBinding
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.helper.SearchKeyLiveData
import com.alratia.robot.utils.singleClick
import com.licheedev.myutils.LogPlus

@SuppressLint("ClickableViewAccessibility")
class HmxProjectFragment : BaseBindingFragment<FragmentProjectHmxBinding>() {

    interface OnProjectFragmentDissmissListener {
        fun dissmiss()
    }

    /**
     * Created through viewModels(), so the instance is scoped to this fragment.
     */
    val model by viewModels<HmxPipelineViewModel>()

    /**
     * Page change callback
     */
    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Positions map to titles: 0 project, 1 gallery, 2 report. Any other position falls
            // back to the project title.
            val id = when (position) {
                0 -> R.id.tvProjectTitle
                1 -> R.id.tvGalleryTitle
                2 -> R.id.tvReportTitle
                else -> R.id.tvProjectTitle
            }
            LogPlus.e("我点击的按钮==>" + resources.getResourceName(id) + "===>" + position)
            // NOTE: check to reduce unnecessary callbacks
            if (binding.rb.checkedRadioButtonId != id) {
                binding.rb.check(id)
            }
        }
    }

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentProjectHmxBinding =
            FragmentProjectHmxBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            lifecycleOwner = viewLifecycleOwner
            model = this@HmxProjectFragment.model
            root.isFocusableInTouchMode = true

            // The adapter is tied to this fragment, so pages are child fragments and can exchange
            // results through childFragmentManager.
            fragmentVp.adapter = object : FragmentStateAdapter(this@HmxProjectFragment) {

                override fun getItemCount(): Int {
                    return 3
                }

                override fun createFragment(position: Int): Fragment {
                    return when (position) {
                        0 -> ProjectEditFragment.newInstance()
                        1 -> HmxGalleryFragment.newInstance()
                        2 -> HmxReportFragment.newInstance()
                        else -> throw IllegalStateException("Invalid position")
                    }
                }
            }

            fragmentVp.registerOnPageChangeCallback(pageChangeCallback)

            // 取消ViewPager滑动效果
            fragmentVp.isUserInputEnabled = false

            seOnClick()
            // Any touch-down on the root hides the keyboard. Returning false leaves the event
            // unconsumed.
            root.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    hideKeyboard()
                }
                false
            }

            // Mirrors the search text into the shared SearchKeyLiveData so other pages see the
            // same keyword. A null value becomes an empty string.
            this@HmxProjectFragment.model.seachInfo.observe(viewLifecycleOwner) {

                SearchKeyLiveData.get().value = it ?: ""
            }

            // Child pages send a path under "pdf". The pager switches first, and the "Open" result
            // is posted to the pager's queue so it is sent after the page change.
            childFragmentManager.setFragmentResultListener("PDF", viewLifecycleOwner) { requestKey, bundle ->
                val path = bundle.getString("pdf")
                fragmentVp.setCurrentItem(2, false)
                fragmentVp.post {
                    childFragmentManager.setFragmentResult("Open", bundleOf("pdf" to path))
                }
            }
            // This listener is registered on this fragment's parent manager, unlike the "PDF" one.
            // The DOCX path is forwarded under the same "pdf" key.
            this@HmxProjectFragment.setFragmentResultListener("WORDPATH") { requestKey, bundle ->
                val path = bundle.getString("DOCX")
                fragmentVp.setCurrentItem(2, false)
                fragmentVp.post {
                    childFragmentManager.setFragmentResult("Open", bundleOf("pdf" to path))
                }
            }

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun seOnClick() {

        // Checked title ids map back to pages. Any other id, including -1 when the check is
        // cleared, goes to page 0.
        binding.rb.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.tvGalleryTitle ->
                    binding.fragmentVp.setCurrentItem(1, false)

                R.id.tvReportTitle ->
                    binding.fragmentVp.setCurrentItem(2, false)

                else ->
                    binding.fragmentVp.setCurrentItem(0, false)
            }
        }
        binding.downProject.singleClick {
            // Sets 1 on the SwitchPageLiveData that the ViewModel takes from
            // SwitchPageLiveData.get().
            model.switchPaged.value = 1
        }

    }

    override fun onDestroyView() {
        // Unregistered before calling super because the callback reads binding, so it is removed
        // while the view still exists.
        binding.fragmentVp.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onDestroyView()
        HmiUipAppConstants.setRECORD_PATH()

    }
}
