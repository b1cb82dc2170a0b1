/*
 * Hosts the main screen as a ViewPager2 that opens on index 1. During setup it switches the
 * launcher icon and registers a watermark check based on the recording state. It then starts the
 * watermark render loop on the main looper, hides the navigation bar and wires MainViewModel so
 * that page switches and recording state drive the pager. Once setup is finished it signals the
 * welcome screen through a ResultReceiver, and it restores the navigation bar on destroy.
 */
package com.alratia.robot.ui.activitys

import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.alratia.R
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.databinding.ActivityHmxNewMainBinding
import com.alratia.robot.ui.adapter.MainPagerAdapter
import com.alratia.robot.ui.helper.DrawerTransformer
import com.alratia.robot.utils.AppIconSwitcher
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.watermark.LayerBitmapHelper

/**
 * 主界面（CCTV）：Top / Main / Bottom 三页，与 TwoActivity 的双设备页面相同的方式承载。
 */
class HmxNewMainActivity : HmxBaseActivity() {
    private var binding: ActivityHmxNewMainBinding? = null

    val mainModel: MainViewModel by viewModels()

    override fun getLayout(): View {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(this),
            R.layout.activity_hmx_new_main, null, false
        )
        return binding!!.root
    }

    /**
     * getLayout supplies the root of the inflated binding, so no layout id is given here.
     */
    override fun setLayoutId(): Int {
        return 0
    }

    override fun doAfterContentView() {
        super.doAfterContentView()
        AppIconSwitcher.switchToCCTV(this)
        // The watermark counts as active only when the record state is 0 or 2; a missing preview
        // state yields null, which matches neither, so the watermark stays off until a state
        // arrives.
        LayerBitmapHelper.getInstance().setRecordWatermarkActiveProvider {
            val recordState = VideoPreviewStateLiveData.getInstance().value?.recordState
            recordState == 0 || recordState == 2
        }
        LayerBitmapHelper.getInstance().startRenderingLoop(Handler(Looper.getMainLooper()))
        HmxConstant.getHmxCalnetecObj()?.hideNavigationBar()
        binding!!.mainVp.adapter = MainPagerAdapter(this)
        binding!!.mainVp.setPageTransformer(DrawerTransformer())
        // Keeps up to two pages on each side of the current one attached, so neighbors are not
        // rebuilt on every swipe.
        binding!!.mainVp.offscreenPageLimit = 2
        // Starts on index 1 without animation, so there is no visible scroll at launch.
        binding!!.mainVp.setCurrentItem(1, false)
        // The pager moves only when the index differs, so posting the current page again does not
        // start a new smooth scroll.
        mainModel.switchPage.observe(this) { index: Int? ->
            if (binding!!.mainVp.currentItem != index) {
                binding!!.mainVp.setCurrentItem(index!!, true)
            }
        }
        // Swiping is allowed only while the record state equals 1; any other state, or null info,
        // disables user input on the pager.
        mainModel.videoInfo.observe(this) { infoBean -> mainModel.userEnabled.value = infoBean?.recordState == 1 }
        mainModel.userEnabled.observe(this) { enable: Boolean -> binding!!.mainVp.setUserInputEnabled(enable) }
        // WelcomeActivity waits for this on its pinned transition before it closes itself.
        intent.getParcelableExtra<ResultReceiver>("nsp3ct_welcome_transition_receiver")?.send(0, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
        // Restores the bar hidden in doAfterContentView; the binding is cleared first so the view
        // tree is not held after destroy.
        HmxConstant.getHmxCalnetecObj()?.showNavigationBar()
    }
}
