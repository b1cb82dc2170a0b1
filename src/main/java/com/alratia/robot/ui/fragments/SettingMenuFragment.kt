/*
 * Shows a settings screen whose ViewPager2 holds eleven settings pages with swiping turned off, so
 * a radio group chooses the page. Each checked radio id is turned into a title string for
 * tvGeneral and a page index for setCurrentItem, and the adapter maps that index to a new page
 * fragment. The back button pops this screen off the navigation stack. Each resume hides the
 * status bar and, through HmxConstant, the navigation bar.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.databinding.ViewDataBinding
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alratia.R
import com.alratia.databinding.FragmentMenuSettingBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.fragments.setting.ConnectionSettingFragment
import com.alratia.robot.ui.fragments.setting.CustomizationSettingFragment
import com.alratia.robot.ui.fragments.setting.DisplaySettingFragment
import com.alratia.robot.ui.fragments.setting.ExternalOutputsSettingFragment
import com.alratia.robot.ui.fragments.setting.GeneralSettingFragment
import com.alratia.robot.ui.fragments.setting.MediaSettingFragment
import com.alratia.robot.ui.fragments.setting.ServiceSettingFragment
import com.alratia.robot.ui.fragments.setting.StorageSettingFragment
import com.alratia.robot.ui.fragments.setting.SystemSettingFragment
import com.alratia.robot.ui.fragments.setting.TextOverlaySettingFragment
import com.alratia.robot.ui.fragments.setting.UpdateSettingFragment
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.singleClick

class SettingMenuFragment : BaseBindingFragment<FragmentMenuSettingBinding>() {

    override fun bindingInflate(): (android.view.LayoutInflater, android.view.ViewGroup?, Boolean) -> FragmentMenuSettingBinding = FragmentMenuSettingBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passing this fragment makes the adapter keep the pages in its child fragment manager,
        // tied to this fragment's lifecycle. Its positions must agree with the indexes in
        // setupRadioGroupListener: for example rbtnCustomization calls setCurrentItem(10, false),
        // which lands on CustomizationSettingFragment here.
        binding.settingFragment.adapter =
            object : FragmentStateAdapter(this) {
                // 返回子 Fragment 的总数，用于决定有多少个 TAB 页
                override fun getItemCount(): Int = 11

                // 根据子 Fragment 页的索引创建对应的 Fragment 实例
                override fun createFragment(position: Int): BaseBindingFragment<out ViewDataBinding> {
                    // With getItemCount fixed at 11, positions run from 0 to 10 and each has its
                    // own case. The else branch is reached only if the count grows without a
                    // matching case, and then it shows a blank page.
                    return when (position) {
                        0 -> GeneralSettingFragment()
                        1 -> SystemSettingFragment()
                        2 -> ConnectionSettingFragment()
                        3 -> DisplaySettingFragment()
                        4 -> ServiceSettingFragment()
                        5 -> MediaSettingFragment()
                        6 -> ExternalOutputsSettingFragment()
                        7 -> StorageSettingFragment()
                        8 -> TextOverlaySettingFragment()
                        9 -> UpdateSettingFragment()
                        10 -> CustomizationSettingFragment()
                        else -> BlankFragment.newInstance()  // 此处不应执行
                    }
                }
            }

        // 【重要】禁用 ViewPager2 的滑动切换功能
        binding.settingFragment.isUserInputEnabled = false
        // With swiping disabled, this listener is the only code here that changes the visible
        // page. On a fresh start page 0 is shown until a radio button is checked.
        setupRadioGroupListener()
    }

    /**
     * The radio ids are listed alphabetically, not in page order, so each case carries its own
     * index: rbtnSystem gives 1 and rbtnService gives 4. An id that is not listed changes neither
     * the title nor the page. Passing false to setCurrentItem jumps straight to the page with no
     * scroll animation.
     */
    private fun setupRadioGroupListener() {
        binding.radiogroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbtnConnection->{
                    binding.tvGeneral.text=getString(R.string.connection)
                    binding.settingFragment.setCurrentItem(2,false)
                }
                R.id.rbtnCustomization->{
                    binding.tvGeneral.text=getString(R.string.customization)
                    binding.settingFragment.setCurrentItem(10,false)
                }
                R.id.rbtnDisplay->{
                    binding.tvGeneral.text=getString(R.string.display)
                    binding.settingFragment.setCurrentItem(3,false)
                }
                R.id.rbtnExternalOutputs->{
                    binding.tvGeneral.text=getString(R.string.external_outputs)
                    binding.settingFragment.setCurrentItem(6,false)
                }
                R.id.rbtnGeneral->{
                    binding.tvGeneral.text=getString(R.string.general)
                    binding.settingFragment.setCurrentItem(0,false)
                }
                R.id.rbtnMedia->{
                    binding.tvGeneral.text=getString(R.string.media)
                    binding.settingFragment.setCurrentItem(5,false)
                }
                R.id.rbtnService->{
                    binding.tvGeneral.text=getString(R.string.service)
                    binding.settingFragment.setCurrentItem(4,false)
                }
                R.id.rbtnStorage->{
                    binding.tvGeneral.text=getString(R.string.storage)
                    binding.settingFragment.setCurrentItem(7,false)
                }
                R.id.rbtnSystem->{
                    binding.tvGeneral.text=getString(R.string.system)
                    binding.settingFragment.setCurrentItem(1,false)
                }
                R.id.rbtnTextOverlay->{
                    binding.tvGeneral.text=getString(R.string.text_overlay)
                    binding.settingFragment.setCurrentItem(8,false)
                }
                R.id.rbtnUpdate->{
                    binding.tvGeneral.text=getString(R.string.set_update)
                    binding.settingFragment.setCurrentItem(9,false)
                }
            }
        }
        //点击返回
        binding.img2btnClickHome.singleClick {
            // Returns to the destination below this one on the NavController back stack. If there
            // is nothing left to pop, popBackStack returns false and the screen stays.
            findNavController().popBackStack()
        }

    }

    /**
     * This runs on every resume, so the bars are hidden again after returning from another screen
     * or app. When hmxCalnetecObj is null, the navigation bar calls are skipped and only the status
     * bar is hidden.
     */
    override fun onResume() {
        super.onResume()
        // getHmxCalnetecObj is called once on each of these lines, and each result is null-checked
        // on its own.
        HmxConstant.getHmxCalnetecObj()?.hideNavigationBar()
        HmxConstant.getHmxCalnetecObj()?.navigationBarSlideShow(false)
        //隐藏通知栏
        activity?.let { activity ->
            activity.window?.let { window ->
                WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.statusBars())//隐藏通知栏
            }
        }
    }


}
