/*
 * Hosts the main robot screen: it inflates the main layout, shares activity-scoped view models,
 * and splits the screen's work among lifecycle observers for control, video, defect adding, camera
 * measuring, battery shutdown, USB serial and MQTT, all registered on the view lifecycle. On
 * managed Ethernet devices it also listens for preferred-network events from EthernetPreferUtil
 * and passes policy changes and readiness on to the video observer. A generation counter filters
 * out readiness events that have already been handled. A "MEASURETYPE" fragment result pushes the
 * chosen measure type into the main view model.
 */
package com.alratia.robot.ui.fragments

import com.alratia.Mqtt.LifecycleForMqtt
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import com.alratia.databinding.ActivityHmxmainBinding
import com.alratia.robot.base.BaseActivity
import com.alratia.robot.ui.activitys.HmxMainViewModel
import com.alratia.robot.ui.activitys.LifecycleForDefectAdd
import com.alratia.robot.ui.activitys.LifecycleForVideo
import com.alratia.robot.ui.activitys.mainLifecycle.LifecycleForBatteryShutdown
import com.alratia.robot.ui.activitys.mainLifecycle.LifecycleForControl
import com.alratia.robot.ui.activitys.mainLifecycle.LifecycleForPicMeasure
import com.alratia.robot.ui.activitys.mainLifecycle.LifecycleForUsbSerial
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel
import com.alratia.robot.ui.helper.MainVideoPageVisibleLiveData
import com.alratia.robot.utils.EthernetPreferUtil
import com.licheedev.myutils.LogPlus

class MainFragment : BaseBindingFragment<ActivityHmxmainBinding>() {
    companion object {
        @JvmStatic
        fun newInstance(): MainFragment = MainFragment()
    }

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> ActivityHmxmainBinding = ActivityHmxmainBinding::inflate

    /**
     * Shared at activity scope, as mMeasureModel is with the measuring dialogs, so dialogs of this
     * activity (the crawler motor current) reach the model LifecycleForControl answers on.
     */
    val model by activityViewModels<HmxMainViewModel>()

    /**
     * Passed to the control, video and picture-measure observers, so all three work on the same
     * activity-scoped instance.
     */
    private val mMeasureModel: MeasurePipeDiameterViewModel by activityViewModels()
    //视频相关业务逻辑实现类

    private var mLifecycleVideo: LifecycleForVideo? = null
    //控制相关业务逻辑实现类

    private var mLifecycleControl: LifecycleForControl? = null

    private var mDefectAddLifecycle: LifecycleForDefectAdd? = null
    //相机检测

    private var mLifecyclePicMeasure: LifecycleForPicMeasure? = null

    private var mLifecycleBatteryShutdown:LifecycleForBatteryShutdown?=null

    private var lifecycleForUbs:LifecycleForUsbSerial?=null

    /**
     * Highest network generation already forwarded. A generation is handled only if it is greater
     * than this value, so each readiness event reaches the video observer at most once.
     */
    private var lastHandledNetworkGeneration = 0

    private val preferredNetworkStateListener = object : EthernetPreferUtil.OnPreferredNetworkStateListener {
        override fun onPreferredNetworkPolicyChanging() {
            // Callbacks can arrive while no view exists, before the observers are built or after
            // the view is destroyed, so they are dropped.
            if (view == null) return
            mLifecycleVideo?.onPreferredNetworkPolicyChanging()
        }

        override fun onPreferredNetworkReady(generation: Int) {
            if (view == null || generation <= lastHandledNetworkGeneration) return
            lastHandledNetworkGeneration = generation
            mLifecycleVideo?.onPreferredNetworkReady()
        }

        // Loss of the preferred network is ignored here. Only policy changes and readiness reach
        // the video observer.
        override fun onPreferredNetworkLost() = Unit
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Seeds the counter when the network is already ready. For example, if it is ready at
        // generation 3, a later callback for 3 is ignored and only 4 or higher is forwarded.
        if (EthernetPreferUtil.isPreferredNetworkReady()) {
            lastHandledNetworkGeneration =
                EthernetPreferUtil.getPreferredNetworkGeneration()
        }
        view.tag = 1
        binding.model = model
        model.initProject()
        Log.d(BaseActivity.TAG, "doAfterContentView HMXMainActivity: ")

        // 控制
        mLifecycleControl = LifecycleForControl(this,binding, childFragmentManager,model,mMeasureModel)
        viewLifecycleOwner.lifecycle.addObserver(mLifecycleControl!!)
        // 视频
        mLifecycleVideo=LifecycleForVideo(this,binding, childFragmentManager,model,mMeasureModel)
        viewLifecycleOwner.lifecycle.addObserver(mLifecycleVideo!!)
        // LiveData delivers visibility changes only while the view lifecycle is at least STARTED,
        // and it drops the observer when the view is destroyed.
        MainVideoPageVisibleLiveData.get().observe(viewLifecycleOwner) { visible ->
            mLifecycleVideo?.onMainVideoPageVisibleChanged(visible)
        }

        // 缺陷添加
        mDefectAddLifecycle=LifecycleForDefectAdd(this,binding,childFragmentManager,model)
        viewLifecycleOwner.lifecycle.addObserver(mDefectAddLifecycle!!)

        // 相机测径  相机检测
        mLifecyclePicMeasure=LifecycleForPicMeasure(this,binding,childFragmentManager,model,mMeasureModel)
        viewLifecycleOwner.lifecycle.addObserver(mLifecyclePicMeasure!!)

        // 低电量提示信息
        mLifecycleBatteryShutdown=LifecycleForBatteryShutdown(requireContext(),binding)
        viewLifecycleOwner.lifecycle.addObserver(mLifecycleBatteryShutdown!!)

        // 串口
        lifecycleForUbs =LifecycleForUsbSerial(viewLifecycleOwner,binding, childFragmentManager,model)
        viewLifecycleOwner.lifecycle.addObserver(lifecycleForUbs!!)
        // MQTT
        viewLifecycleOwner.lifecycle.addObserver(LifecycleForMqtt(requireContext()))
        // Registration is conditional, but removal in onDestroyView always runs.
        if(EthernetPreferUtil.isManagedEthernetDevice()){
            EthernetPreferUtil.addOnPreferredNetworkStateListener(preferredNetworkStateListener)
        }
        // Bundle.getInt returns 0 when "type" is absent, so such a result sets picMeasureLivedata
        // to 0.
        setFragmentResultListener("MEASURETYPE") {_, bundle->
            val result = bundle.getInt("type")
            LogPlus.e("我来了===>$result")
            model.picMeasureLivedata.value=result
        }

    }

    @Suppress("DEPRECATION")
    override fun onDestroyView() {
        // Unregistered before super.onDestroyView, so network callbacks stop before the view and
        // its observers go away.
        EthernetPreferUtil.removeOnPreferredNetworkStateListener(preferredNetworkStateListener)
        super.onDestroyView()
    }

}
