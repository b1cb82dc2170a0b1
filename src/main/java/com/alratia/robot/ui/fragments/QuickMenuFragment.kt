/*
 * Hosts a three-page quick menu in a ViewPager2 whose pages change only through a RadioGroup tab
 * bar, because swipe input is turned off. A tab check calls switchQuickMenuPage, and the page
 * callback re-checks the matching radio button, so tab and page stay in step. Both paths show the
 * help button only on page 0. helpVisible is the shared help-overlay flag: setHelpVisible stores
 * it, shows or hides the exit button and passes the value to child pages as a fragment result. The
 * page callback is registered in onViewCreated and removed in onDestroyView.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alratia.R
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.T100.util.DebugModelUtil
import com.alratia.databinding.FragmentQuickmenuBinding
import com.alratia.robot.model.MessageAlarmCountLiveData
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.helper.SwitchPageLiveData
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.singleClick
import com.alratia.robot.utils.toast

class QuickMenuFragment : BaseBindingFragment<FragmentQuickmenuBinding>() {
    private var helpVisible = false

    private var debugModelUtil: DebugModelUtil? = null
    val pageCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        // Checking the radio button fires the RadioGroup listener, which calls
        // switchQuickMenuPage; that call does nothing because currentItem already equals position,
        // so the two listeners do not loop.
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // 同步 RadioGroup 选中状态，避免和 VP2 状态错位
            when (position) {
                0 -> binding.rgQuickMenu.check(R.id.rbQmenuFunctions)
                1 -> binding.rgQuickMenu.check(R.id.rbQmenuMessage)
                2 -> binding.rgQuickMenu.check(R.id.rbQmenuDevStatus)
            }
            // 仅首页显示帮助按钮
            binding.tv2btnHelp.visibility = if (position == 0) View.VISIBLE else View.GONE
            // Leaving page 0 hides the help button, so the overlay is closed as well; otherwise it
            // could stay open with no button to toggle it.
            if (position != 0) {
                setHelpVisible(false)
            }
        }
    }

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentQuickmenuBinding =
        FragmentQuickmenuBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 1. 初始化 DebugModelUtil
        setDebugModelInit()

        // 2. 配置 ViewPager2 Adapter
        binding.flForQuickMenuFragment.adapter = object : FragmentStateAdapter(this) {
            // Positions are 0 functions, 1 messages and 2 device status, the same mapping both
            // listeners use; with a count of 3 the else branch is never reached.
            override fun getItemCount() = 3
            override fun createFragment(position: Int): Fragment {
                return when (position) {
                    0 -> QMenuFunctionsFragment()
                    1 -> QMenuMessageFragment()
                    2 -> QMenuDevStatusFragment()
                    else -> QMenuFunctionsFragment()
                }
            }
        }
        binding.flForQuickMenuFragment.registerOnPageChangeCallback(pageCallback)

        // 3. 设置按钮点击 (跳转详细设置，录像状态为 0 或 2 时禁止)
        binding.tv2btnSetting.singleClick {
            // A null LiveData value or null recordState gives null, which matches neither 0 nor 2,
            // so navigation goes ahead.
            val isRecord = VideoPreviewStateLiveData.getInstance().value?.recordState
            if (isRecord == 0 || isRecord == 2) {
                toast(R.string.recording_settings_forbidden)
            } else {
                findNavController().navigate(R.id.settingMenuFragment)
            }
        }

        // 4. 监听 TabBar (RadioGroup)
        bindingSafe?.rgQuickMenu?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbQmenuFunctions -> switchQuickMenuPage(0)
                R.id.rbQmenuMessage -> switchQuickMenuPage(1)
                R.id.rbQmenuDevStatus -> switchQuickMenuPage(2)
            }
            // 同步帮助按钮显隐
            binding.tv2btnHelp.visibility = if (checkedId == R.id.rbQmenuFunctions) View.VISIBLE else View.GONE
        }

        // 5. 监听消息数量变化 (更新消息按钮文字)
        MessageAlarmCountLiveData.getInstance().observe(viewLifecycleOwner, Observer {
            // With messangeNum 5 the tab reads the localized message label followed by " (5)".
            binding.rbQmenuMessage.text =
                "${bindingSafe?.root?.context?.getString(R.string.aaaMessage)} (${it.messangeNum})"
        })

        // 6. 挂载隐藏的 Debug 点击事件
        binding.tv2btnHelp?.setOnClickListener {
            debugModelUtil?.addData(binding.tv2btnHelp) // 隐蔽的开发者功能
        }

        // 7. 帮助按钮显示蒙层提示
        bindingSafe?.tv2btnHelp?.setOnClickListener {
            debugModelUtil?.addData(binding.tv2btnHelp) // 隐蔽的开发者功能
            // Each tap feeds debugModelUtil and also flips the overlay, for example false to true
            // on the first tap.
            setHelpVisible(!helpVisible)
        }

// 8. 蒙层退出按钮隐藏蒙层
        binding.btnExitHelp.setOnClickListener {
            setHelpVisible(false)
        }

// 确保初始状态
        setHelpVisible(helpVisible)

        // 9. 点击提示图标切换页面
        bindingSafe?.imgTouchShowRemind?.singleClick {
            // Writes 1 to the shared SwitchPageLiveData; its observers decide what page change
            // follows.
            SwitchPageLiveData.get().value = 1
        }

        // 10. 禁止侧滑切换页面（只能通过 TabBar）
        binding.flForQuickMenuFragment.isUserInputEnabled = false
    }

    /** 控制蒙层显示状态（也通知 Fragment 显示/隐藏蒙层） */
    private fun setHelpVisible(visible: Boolean) {
        helpVisible = visible
        // 退出帮助按钮显隐
        bindingSafe?.btnExitHelp?.visibility = if (visible) View.VISIBLE else View.GONE
        // 通知子 Fragment 显示/隐藏蒙层
        childFragmentManager.setFragmentResult("QuickMenuHelp", bundleOf("visible" to visible))
    }

    private fun switchQuickMenuPage(targetPosition: Int) {
        val viewPager = bindingSafe?.flForQuickMenuFragment ?: return
        val itemCount = viewPager.adapter?.itemCount ?: return
        // Targets outside the adapter range, such as 3 when itemCount is 3, are ignored; a missing
        // binding or adapter also returns early.
        if (targetPosition !in 0 until itemCount) {
            return
        }
        if (viewPager.currentItem != targetPosition) {
            // Passing false jumps straight to the page with no smooth-scroll animation.
            viewPager.setCurrentItem(targetPosition, false)
        }
    }

    /** 初始化隐藏的 Debug 模式点击逻辑 */
    private fun setDebugModelInit() {
        // debugOpen sets the global HmxConstant.DevDebugModel flag to true; 6 is passed unchanged
        // to the DebugModelUtil constructor.
        debugModelUtil = DebugModelUtil(object : DebugModelUtil.OnDebugModelListener {
            override fun debugOpen() {
                // 开启开发调试模式
                HmxConstant.DevDebugModel = true
            }
        }, 6)

        // Calls setAddAble(true) when the settings button is pressed and setAddAble(false) when it
        // is released. Returning false leaves the event unconsumed, so the singleClick handler
        // still gets the click.
        binding.tv2btnSetting.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                debugModelUtil?.setAddAble(true)
            } else if (event?.action == MotionEvent.ACTION_UP) {
                debugModelUtil?.setAddAble(false)
            }
            false
        }
    }

    override fun onDestroyView() {
        // Unregisters while binding is still reachable, before the base class tears the view down.
        binding.flForQuickMenuFragment.unregisterOnPageChangeCallback(pageCallback)
        super.onDestroyView()
    }
}
