/*
 * A dialog for measuring water level on a captured image. On view creation it starts the local
 * view model's measurement, deletes the file at the fixed water-level path and posts that path to
 * the activity-scoped view model's capture-path LiveData. Once the local photoPath settles on that
 * path, the image loads into the measuring view. Confirming saves the view's image off the main
 * thread, posts the result text and file path to the shared view model, then runs the callback and
 * dismisses. Reset clears photoPath and posts the path again.
 */
package com.alratia.robot.ui.fragments.measure

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.databinding.FragmentWaterLevelMeasurementBinding
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.ui.dialogs.picMeasure.MeasureConstant
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.SonarSaveImg
import com.alratia.robot.utils.adjustSize
import com.alratia.robot.utils.fileName
import com.alratia.robot.utils.singleClick
import com.licheedev.myutils.LogPlus
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WaterLevelMeasurementFragment : BaseBindingDialogFragment<FragmentWaterLevelMeasurementBinding>() {

    /**
     * Receives waterLevelPercent as a string on the main thread, after the image is saved and just
     * before dismissal.
     */
    var onEndOkCallBackCall: ((percent: String) -> Unit)? = null // 是否确定结果回调

    companion object {
        fun newInstance(): WaterLevelMeasurementFragment {
            return WaterLevelMeasurementFragment()
        }
    }

    override fun getLayoutId() = R.layout.fragment_water_level_measurement

    /**
     * Activity-scoped, so results posted here are available to the activity after this dialog
     * closes.
     */
    val mViewModel: MeasurePipeDiameterViewModel by activityViewModels()
    private val model: WaterLevelMeasurementViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adjustSize(0.82f, 0.9f)
        binding.model = model

        model.measureStart()

        // Removes any image left at the fixed path from an earlier measurement before the path is
        // posted again.
        File(MeasureConstant.measureWaterLevelPath).delete()
        mViewModel.mMainAcCapturePathLiveData.postValue(MeasureConstant.measureWaterLevelPath)

        // Values within 500 ms of each other yield only the last; the filter then drops every
        // other path, including the blank set by reset. For example, "" followed 200 ms later by
        // the path emits only the path.
        model.photoPath.asFlow()
            .debounce(500) // 防抖处理：500ms内连续值只有最后一个有效
            .filter { it == MeasureConstant.measureWaterLevelPath }
            .onEach {value->
                LogPlus.e("半径图片==$value")
                binding.waterLevelView.post {
                    binding.waterLevelView.setImagePath(value!!)
                }
            }.launchIn(lifecycleScope)

        // The view's confirm and cancel actions only set endMeasure to true or false; saving
        // happens in the OK button handler.
        binding.waterLevelView.onMeasurementConfirmed = {
            model.endMeasure.value = true
        }

        //取消
        binding.waterLevelView.onMeasurementCancelled = {
            model.endMeasure.value = false
        }

        binding.img2btnClickMeasureOk.singleClick{
            lifecycleScope.launch(Dispatchers.IO) {
                val currentProject = HmiUipAppConstants.currentProject
                // Falls back to SonarSaveImg's picture path when there is no current project or
                // its fileName gives null.
                val fileName = currentProject?.fileName(false)?:SonarSaveImg.getInstance().pictruePath
                binding.waterLevelView.saveToFile(fileName!!)
                val resultText = resources.getString(
                    R.string.water_level, binding.waterLevelView.waterLevelPercent.toString()
                )
                mViewModel.mMeasureEndStrLiveData.postValue(resultText)
                mViewModel.mMeasureEndPicPathLiveData.postValue(fileName)
                // The callback and dismiss touch UI, so they switch back to the main dispatcher
                // after the IO work.
                withContext(Dispatchers.Main) {
                    onEndOkCallBackCall?.invoke(binding.waterLevelView.waterLevelPercent.toString())
                    dismiss()
                }
            }
        }

        //取消
        binding.img2btnClickMeasureCancel.singleClick{
            dismiss()
        }

        //重置方法
        binding.img2btnClickReset.singleClick{
            // The blank value fails the filter, so the view is reloaded only when a matching path
            // arrives again.
            model.photoPath.value = ""
            mViewModel.mMainAcCapturePathLiveData.postValue(MeasureConstant.measureWaterLevelPath)
            binding.waterLevelView.cancel()

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only when recordState is 2 and the auto-pause switch is on. A null recordEvent stays
        // null because of the safe-call copy.
        if (model.videoState.value?.recordState == 2 && HmiSharePreferenceUtils.getSwitchAutoPause()){
            model.recordEvent.value = model.recordEvent.value?.copy(
                recordPauseOperator = true
            )
        }
    }
}
