/*
 * Shows the main device layout for a second device and connects it to its helpers. The fragment
 * marks its own view model as the second-device variant and sets up the project. It then builds
 * five lifecycle helpers (control, video, defect adding, picture measuring and USB serial), all
 * sharing the binding, the child fragment manager and that view model. Each helper is added to the
 * view lifecycle. A fragment result keyed "MEASURETYPE" passes an integer type into the model.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import com.alratia.databinding.ActivityHmxmainBinding
import com.alratia.robot.base.BaseActivity
import com.alratia.robot.ui.activitys.HmxMainViewModel
import com.alratia.robot.ui.activitys.LifecycleForDefectAdd
import com.alratia.robot.ui.activitys.LifecycleForVideo
import com.alratia.robot.ui.activitys.mainLifecycle.LifecycleForControl
import com.alratia.robot.ui.activitys.mainLifecycle.LifecycleForPicMeasure
import com.alratia.robot.ui.activitys.mainLifecycle.LifecycleForUsbSerial
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel
import com.licheedev.myutils.LogPlus

class MainTwoFragment : BaseBindingFragment<ActivityHmxmainBinding>() {


    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> ActivityHmxmainBinding =
        ActivityHmxmainBinding::inflate
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.tag = 1
        binding.model = model
        // The flag is set before initProject, so any setup there that reads it already sees true.
        model.isTwoDev = true
        model.initProject()
        Log.d(BaseActivity.TAG, "onViewCreated MainTwoFragment: ")
        mLifecycleControl = LifecycleForControl(
            this@MainTwoFragment, binding, childFragmentManager, model
            , mMeasureModel
        )
        // Observers join the view lifecycle, and are brought up to its current state when added.
        viewLifecycleOwner.lifecycle.addObserver(mLifecycleControl!!)
        mLifecycleVideo = LifecycleForVideo(
            this@MainTwoFragment, binding, childFragmentManager, model,
            mMeasureModel
        )
        viewLifecycleOwner.lifecycle.addObserver(mLifecycleVideo!!)
        mDefectAddLifecycle = LifecycleForDefectAdd(
            this@MainTwoFragment, binding, childFragmentManager, model
        )
        viewLifecycleOwner.lifecycle.addObserver(mDefectAddLifecycle!!)
        mLifecyclePicMeasure = LifecycleForPicMeasure(
            this@MainTwoFragment, binding, childFragmentManager, model
            , mMeasureModel
        )
        viewLifecycleOwner.lifecycle.addObserver(mLifecyclePicMeasure!!)
        // Unlike the other helpers, this one receives the view lifecycle owner instead of the
        // fragment itself.
        lifecycleForUsbSerial = LifecycleForUsbSerial(
            viewLifecycleOwner, binding, childFragmentManager, model
        )
        viewLifecycleOwner.lifecycle.addObserver(lifecycleForUsbSerial!!)
        // The measure type picked elsewhere is forwarded to the view model
        setFragmentResultListener("MEASURETYPE"){ requestKey, bundle ->
            var type=bundle.getInt("type")
            LogPlus.e("MainTwoFragment MEASURETYPE===>${type}")
            // Fragment results are delivered on the main thread, which a direct LiveData value
            // assignment requires.
            model.picMeasureLivedata.value=type
        }
    }


    /**
     * These are filled in onViewCreated, so a recreated view gets fresh helpers observing its new
     * lifecycle.
     */
    private var mLifecycleControl: LifecycleForControl? = null
    private var mLifecycleVideo: LifecycleForVideo? = null
    private var mDefectAddLifecycle: LifecycleForDefectAdd? = null
    private var mLifecyclePicMeasure: LifecycleForPicMeasure? = null

    private var lifecycleForUsbSerial: LifecycleForUsbSerial? = null


    /**
     * Scoped to this fragment, whereas the measure model below is shared by every fragment of the
     * host activity.
     */
    val model:HmxMainViewModel by viewModels()

    private val mMeasureModel:MeasurePipeDiameterViewModel by activityViewModels()
    companion object {
        @JvmStatic
        fun newInstance(): MainTwoFragment {
            return MainTwoFragment()
        }
    }
}
