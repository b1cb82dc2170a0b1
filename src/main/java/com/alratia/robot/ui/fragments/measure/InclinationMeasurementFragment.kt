/*
 * Shows slope data for an inspection video's pipe section on a gradient view in a dialog, with
 * display toggles, a tolerance input and horizontal and vertical zoom seek bars. onViewCreated
 * first restores the saved zoom and position, then stores the video path in the model, reads slope
 * data and starts observers. Model LiveData flags are copied into view properties, and tolerance
 * text is debounced, parsed and stored in the view in millimetres. Zoom changes are written to
 * shared preferences both from the view's callback and from user drags.
 */
package com.alratia.robot.ui.fragments.measure

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.databinding.FragmentInclinationMeasurementBinding
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.ui.views.PipelineGradientView
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.UnitChangeUtil
import com.alratia.robot.utils.adjustSize
import com.alratia.robot.utils.singleClick
import com.licheedev.myutils.LogPlus
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class InclinationMeasurementFragment : BaseBindingDialogFragment<FragmentInclinationMeasurementBinding>() {

    companion object {

        /**
         * The path travels under the "videoPath" key, which onViewCreated reads back with
         * requireArguments.
         */
        fun newInstance(videoPath: String): InclinationMeasurementFragment {
            val args = bundleOf("videoPath" to videoPath)
            return InclinationMeasurementFragment().apply {
                arguments = args
            }
        }
    }

    private val model: InclinationMeasurementViewModel by viewModels()


    override fun getLayoutId(): Int = R.layout.fragment_inclination_measurement

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adjustSize(0.82f, 0.85f)
        binding.model = model

        // 初始化曲线比例滑竿（读持久化值，绑定滑竿，比例变化回写）
        initScaleControls()

        // 初始化视频路径（检测视频）
        val videoPath = requireArguments().getString("videoPath")
        // getString returns null when the key is missing, and that null is stored unchanged.
        model.videoPath.value = videoPath

        //获取并绑定数据
        model.readSlopeFromDb()

        //观察数据变化
        initObserver()

    }

    //观察数据变化
    private fun initObserver() {
        // 管段资料保存后重读坡度数据
        ReportLibraryProjectStore.sectionSaved.observe(viewLifecycleOwner) {
            // Runs on every sectionSaved emission while the view lifecycle is active, re-reading
            // slope data after section details are saved.
            model.readSlopeFromDb()
        }
        model.showCurve.observe(viewLifecycleOwner) {
            binding.gradientView.showAngleLine = it
        }
        model.showTolerance.observe(viewLifecycleOwner) {
            binding.gradientView.showTolerance = it
        }
        model.showGrid.observe(viewLifecycleOwner) {
            binding.gradientView.showGrid = it
        }
        model.showPercent.observe(viewLifecycleOwner) {
            binding.gradientView.showSlopePercent = it
        }
        model.showHeight.observe(viewLifecycleOwner) {
            binding.gradientView.showSectionHeight = it
        }
        //模型的 toleranceOffset 文本去控制 view 的偏差值（毫米）
        model.toleranceOffset.asFlow().debounce(2000).map {
            it.toFloatOrNull()
        }.onEach { tf ->
            tf?.let {
                // view 中偏差以毫米保存，英制时把输入的英寸换算为毫米
                binding.gradientView.toleranceMm =
                    if (binding.gradientView.unitSelect == 1) UnitChangeUtil.getMillimetersFromInches(it.toDouble())
                        .toFloat() else it
            }
        }.launchIn(lifecycleScope)

        //检测段信息
        model.section.observe(viewLifecycleOwner) {
            LogPlus.e("管段信息==>${it?.startManhole}-${it?.finishManhole}")
            // The tolerance unit is refreshed on each section emission, but the value is converted
            // at most once because of the model's toleranceConverted flag.
            binding.gradientView.section = it
            // 刷新偏差输入框的单位及数值
            refreshToleranceUnit()
        }

        //检测的数据
        model.measurePoints.observe(viewLifecycleOwner) {
            LogPlus.w("坡度数据==>${it}")
            binding.gradientView.setData(it)
        }

        binding.tv2btnDismiss.singleClick {
            dismiss()
        }

    }

    private fun initScaleControls() {
        val b = binding
        val view = b.gradientView
        // 读取持久化的横纵显示比例及位置
        val rec = HmiSharePreferenceUtils.getSlopeDisplayScale()
        // The stored values are horizontal zoom, vertical zoom, horizontal position and vertical
        // position, the same order saveScale writes them.
        view.setDisplayScale(rec[0], rec[1], rec[2], rec[3])
        // 显示比例变化后即时保存
        view.onDisplayScaleChanged = { saveScale(view) }

        // These calls run after setDisplayScale, so the bars start at the restored zoom rather
        // than a default.
        bindScale(view, b.slopeHorizontalScale, b.slopeHorizontalValue, true)
        bindScale(view, b.slopeVerticalScale, b.slopeVerticalValue, false)

        // 一键复位：比例归位 1×，同步滑条并保存
        b.slopeScaleReset.setOnClickListener {
            view.setDisplayScale(1f, 1f)
            // Progress 10 means zoom 1.0. Setting it from code fires onProgressChanged with
            // fromUser false, which only updates the label, so saveScale is called explicitly
            // below.
            b.slopeHorizontalScale.progress = 10
            b.slopeVerticalScale.progress = 10
            saveScale(view)
        }
    }

    private fun saveScale(view: PipelineGradientView) {
        HmiSharePreferenceUtils.setSlopeDisplayScale(
            view.horizontalZoom,
            view.verticalZoom,
            view.horizontalPosition,
            view.verticalPosition
        )
    }

    private fun bindScale(view: PipelineGradientView, bar: SeekBar, valueView: TextView, horizontal: Boolean) {
        // 进度 = 缩放 × 10
        val zoom = if (horizontal) view.horizontalZoom else view.verticalZoom
        // Example: zoom 1.5 gives progress 15 and the label "1.5×". String.format uses the default
        // locale, so the decimal separator can be a comma.
        bar.progress = (zoom * 10f).roundToInt()
        valueView.text = String.format("%.1f×", zoom)
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Example: progress 25 becomes zoom 2.5.
                val v = progress / 10f
                valueView.text = String.format("%.1f×", v)
                if (fromUser) {
                    // Only the dragged axis takes the new zoom; the other axis's zoom and both
                    // positions are passed through unchanged.
                    view.setDisplayScale(
                        if (horizontal) v else view.horizontalZoom,
                        if (horizontal) view.verticalZoom else v,
                        view.horizontalPosition,
                        view.verticalPosition
                    )
                    // 仅用户拖动时保存；代码调用 setProgress 不回写
                    saveScale(view)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * 偏差输入框单位随 mm/in 切换：
     * (1) 刷新单位标记；
     * (2) 首次为英制时把毫米值换算为英寸填入输入框。
     */
    private fun refreshToleranceUnit() {
        val unit = binding.gradientView.unitSelect
        binding.tvToleranceUnit.setText(UnitChangeUtil.getMillimetersUnit(unit))  // mm / in

        // The flag lives in the ViewModel, so it survives configuration changes and the conversion
        // is not repeated when the view is recreated.
        if (!model.toleranceConverted) {
            model.toleranceConverted = true
            if (unit == 1) {                                  // 首次到 in：框=英寸数值
                // The stored text is read as millimetres and replaced with inches at two decimals.
                // This new text then reaches the debounced collector, which converts it back to
                // millimetres for the view.
                model.toleranceOffset.value?.toFloatOrNull()?.let { mm ->
                    model.toleranceOffset.value =
                        String.format("%.2f", UnitChangeUtil.getInchesFromMillimeters(mm.toDouble()))
                }
            }
            // unit 0(mm)：不动
        }
    }

}
