/*
 * Hosts a swipeable pager whose page and swipe ability are driven by MainViewModel LiveData, and
 * starts a watermark rendering loop gated on the video record state. doAfterContentView builds the
 * pager after getLayout has filled binding, then starts a background check of the cable state.
 * Once the cable is online, a device that is not a Two device is sent to HmxNewMainActivity.
 * onDestroy clears binding, which also ends that check.
 */
package com.alratia.robot.TWO

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.databinding.ActivityTwoMainBinding
import com.alratia.robot.ConstantEnum.DevMainTypeEmun
import com.alratia.robot.common.Constants
import com.alratia.robot.ui.activitys.HmxBaseActivity
import com.alratia.robot.ui.activitys.HmxNewMainActivity
import com.alratia.robot.ui.activitys.MainViewModel
import com.alratia.robot.ui.adapter.MainTwoPagerAdapter
import com.alratia.robot.ui.helper.DrawerTransformer
import com.alratia.robot.utils.AppIconSwitcher
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.watermark.LayerBitmapHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TwoActivity : HmxBaseActivity() {
    private var binding: ActivityTwoMainBinding? = null

    val mainModel: MainViewModel by viewModels()

    override fun getLayout(): View {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(this),
            R.layout.activity_two_main, null, false
        )

        return binding!!.root
    }

    override fun setLayoutId(): Int {
        return 0
    }

    override fun doAfterContentView() {
        AppIconSwitcher.switchToTwo(this)
        // The watermark counts as active only for recordState 0 or 2. A missing preview value
        // gives null, so it is inactive.
        LayerBitmapHelper.getInstance().setRecordWatermarkActiveProvider {
            val recordState = VideoPreviewStateLiveData.getInstance().value?.recordState
            recordState == 0 || recordState == 2
        }
        LayerBitmapHelper.getInstance().startRenderingLoop(Handler(Looper.getMainLooper()))
        HmxConstant.getHmxCalnetecObj()?.hideNavigationBar()
        val adapter = MainTwoPagerAdapter(this)
        binding!!.mainVp.adapter = adapter
        binding!!.mainVp.setPageTransformer(DrawerTransformer())
        // Keeps up to two pages on each side of the current one alive, so neighbours of page 1 are
        // not rebuilt on every swipe.
        binding!!.mainVp.offscreenPageLimit = 2
        // Opens on page index 1 without animation, before any switchPage value is observed.
        binding!!.mainVp.setCurrentItem(1, false)
        mainModel.switchPage.observe(
            this
        ) { index: Int? ->
            if (binding!!.mainVp.currentItem != index) {
                binding!!.mainVp.setCurrentItem(
                    index!!,
                    true
                )
            }
        }
        checkDeviceType()
        mainModel.videoInfo.observe(
            this
        ) { infoBean -> mainModel.userEnabled.value = infoBean?.recordState == 1 }
        mainModel.userEnabled.observe(
            this
        ) { enable: Boolean -> binding!!.mainVp.setUserInputEnabled(enable) }
    }

    /**
     * 电缆上线后，若不是 Two 设备则切换到主界面
     */
    private fun checkDeviceType() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Polls once per second on the IO dispatcher until the cable reports online or
            // onDestroy has set binding to null.
            while (GatorCablelInfoLiveData.getInstance()
                    .value?.cableOnline != true && binding != null
            ) {
                delay(1000)
            }
            // The redirect also runs when the loop ended because binding was cleared, not only
            // when the cable came online.
            if (!Constants.mIsTwoDev) withContext(Dispatchers.Main) {
                // Saves the cable device type before switching to the main activity and finishing
                // this one.
                HmiSharePreferenceUtils.setLastCableDevType(DevMainTypeEmun.devCctv)
                startActivity(Intent(this@TwoActivity, HmxNewMainActivity::class.java))
                finish()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Setting binding to null is what lets the polling loop in checkDeviceType exit.
        binding = null
        HmxConstant.getHmxCalnetecObj()?.showNavigationBar()
    }

}
