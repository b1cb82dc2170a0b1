/*
 * Shows a popup beside a base view for reading and editing two distance offsets: an absolute
 * offset kept in thousandths on both cable info live data objects, and a relative offset kept in
 * shared HmxConstant fields. showPopWin builds the binding, listeners and window once, then
 * refreshes both labels from current state on every call. Tapping an offset label opens a keypad
 * dialog whose callback zeroes that offset before applying the entered value, while the zero
 * buttons clear state directly. Zeroing the relative offset also flags the current section's slope
 * record as zeroed on an IO coroutine unless recording is active.
 */
package com.alratia.robot.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.FragmentManager

import com.alratia.R
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.databinding.PpwDistanceRelativeControlBinding
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.dao.SlopeData
import com.alratia.robot.ui.dialog.KeypadDegreeDialogFloat
import com.alratia.robot.ui.popupwindow.MyPopupWindow
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.HmxAppUtil
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.ScreenUtil
import com.alratia.robot.utils.UnitChangeUtil
import com.licheedev.myutils.LogPlus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PpwDrumDistanceControl(
    private val mContext: Context,
    private val mBaseView: View?,
    private val mFragmentManager: FragmentManager,
) {
    private var myPopWin: MyPopupWindow? = null
    private var binding: PpwDistanceRelativeControlBinding? = null
    /**
     * Last absolute offset in meters set through the keypad, reset to 0 by absolute zeroing; it is
     * only the keypad's starting value when the label tag cannot be parsed.
     */
    private var mMiOffsetRemember = 0f


    /**
     * Acts as a toggle, and the labels are refreshed even when dismissing. A show is skipped if
     * the window was dismissed less than 300 ms ago; with no dismiss time the comparison uses 0,
     * so the first show passes.
     */
    fun showPopWin() {
        if (myPopWin == null) {
            initPopWin()
        }
        resetView()
        if (myPopWin?.isShowing == true) {
            myPopWin?.dismiss()
        } else {
            if (System.currentTimeMillis() - (myPopWin?.mLastDismissTime
                    ?: 0L) > 300
            ) {
                myPopWin?.show(mBaseView)
            }
        }
    }


    private fun resetView() {
        //绝对距离偏移:(默认:0米)，单位：米
        val selectsUnit = HmiSharePreferenceUtils.getSelectsUnit()//0：米 1：英尺
        // The Gator source is used when its cable is online, otherwise T100. jimiOffset is divided
        // by 1000 to get meters, e.g. 2500 gives 2.5, and a missing value shows 0.
        val isCableOnline = GatorCablelInfoLiveData.getInstance().value?.cableOnline == true
        var distanceOffset = if (isCableOnline) {
            GatorCablelInfoLiveData.getInstance().value?.jimiOffset
        } else {
            T100CablelInfoLiveData.getInstance().value?.jimiOffset
        }?.let {
            (it) / 1000f
        } ?: 0f
        if (selectsUnit == 1) {//英尺
            distanceOffset = UnitChangeUtil.getFeetFromMeters(distanceOffset.toDouble()).toFloat()
        }
        binding?.tv2btnDistanceAbsoluteOffset?.apply {
            text = formatDistance(distanceOffset)
            // The tag keeps the displayed number so the keypad dialogs can read it back as their
            // starting value.
            tag = distanceOffset
        }
        //相对距离偏移:(默认:0米)，单位：米

        var relativeDistanceOffset = HmxConstant.distance_Relative_Offset
        if (selectsUnit == 1) {//英尺
            relativeDistanceOffset = UnitChangeUtil.getFeetFromMeters(relativeDistanceOffset.toDouble()).toFloat()
        }
        binding?.tv2btnDistanceRelativeOffset?.apply {
            text = formatDistance(relativeDistanceOffset)
            tag = relativeDistanceOffset
        }
    }

    /**
     * With two places, 2.5 becomes "2.50" followed by the unit text from HmxAppUtil.
     */
    private fun formatDistance(value: Float): String = String.format("%.${DISTANCE_DECIMAL_PLACES}f%s", value, HmxAppUtil.getMeterUnit())

    private fun initPopWin() {
        binding = PpwDistanceRelativeControlBinding.inflate(
            LayoutInflater.from(mContext)
        )
        // Listeners are attached before initPpwView measures the root and creates the window.
        initViewControl()
        initPpwView()
    }

    private fun initPpwView() {
        binding?.root?.let { rootView ->
            val size = ScreenUtil.unDisplayViewSize2(rootView)
            val offsetLoc = IntArray(2)
            mBaseView?.getLocationInWindow(offsetLoc)
            // 弹窗位于基准视图左侧，垂直居中
            val xPos: Int = mBaseView?.let { offsetLoc[0] - 10 - size[0] } ?: 0
            val yPos: Int = mBaseView?.let { offsetLoc[1] + it.height / 2 - size[1] / 2 } ?: 0
            myPopWin = MyPopupWindow(
                rootView, size[0], size[1], true,
                xPos, yPos
            )
        }

    }

    private fun initViewControl() {
        binding?.apply {
            tv2btnDistanceAbsoluteOffset.setOnClickListener { v: View? -> showDistanceOffsetEditDialog(v!!) }
            tv2btnDistaceAbsoluteZero.setOnClickListener { setDistanceAbsoluteZero() }
            tv2btnDistaceRelativeZero.setOnClickListener { setDistanceRelativeZero() }
            tv2btnDistanceRelativeOffset.setOnClickListener { v ->
                val currentOffset = v.tag?.toString()?.toFloatOrNull() ?: HmxConstant.distance_Relative_Offset
                val keypadDialog =
                    KeypadDegreeDialogFloat.getInstance(
                        root.context.getString(R.string.aaaRelativeOffset),
                        HmxAppUtil.getMeterUnit(),
                        currentOffset,
                        1000f,
                        DISTANCE_DECIMAL_SCALE,
                        DISTANCE_DECIMAL_PLACES,
                    ) { inputNumber -> setDistanceRelativeOffsetNum(inputNumber) }
                FragmentUtil.showDialogFragment(
                    mFragmentManager, keypadDialog,
                    "KeypadDegreeDialog"
                )
            }
        }
    }

    //绝对距离归零
    private fun setDistanceAbsoluteZero() {
        // The relative reference point is recomputed before the absolute counter is cleared; e.g.
        // curRelativeDistance 12 with offset 1.5 gives -10.5.
        HmxConstant.distance_Relative_Poi =
            -HmxConstant.curRelativeDistance.toFloat() + HmxConstant.distance_Relative_Offset//真实的相对坐标（相对于真实的偏移值）
        mMiOffsetRemember = 0f//归零,再次打开设置偏移界面显示还是为0
        // Both sources are cleared so the offset reads 0 whichever cable is online, and then the
        // distance count is cleared through AllCableControlHelper.
        T100CablelInfoLiveData.getInstance().value?.jimiOffset = 0L
        GatorCablelInfoLiveData.getInstance().value?.jimiOffset = 0L
        AllCableControlHelper.getInstance().setClearDisNumInAndroid()
        binding?.tv2btnDistanceAbsoluteOffset?.apply {
            text = formatDistance(0f)
            tag = 0f
        }
    }

    //相对距离归零
    private fun setDistanceRelativeZero() {
        // The current distance, in thousandths, is divided by 1000 and becomes the new relative
        // reference point; e.g. 12345 gives 12.345, and missing data gives 0.
        val distance =
            (if (GatorCablelInfoLiveData.getInstance().value?.cableOnline == true) {
                GatorCablelInfoLiveData.getInstance().value?.distanceNum
            } else {
                T100CablelInfoLiveData.getInstance().value?.distanceNum
            } ?: 0L) / 1000f
        HmxConstant.distance_Relative_Poi = distance
        HmxConstant.distance_Relative_Offset = 0f//相对坐标的偏移：米为单位

        binding?.tv2btnDistanceRelativeOffset?.apply {
            text = formatDistance(0f)
            tag = 0f
        }

//        录制时，归零不需要重置坡度每个子工程的归零信息
        val isRecording = VideoPreviewStateLiveData.getInstance().value?.let {
            // Only recordState 1 counts as recording; a missing preview state counts as not
            // recording.
            it.recordState == 1
        } ?: false

//标记当前子工程坡度数据的归零信息
        val currSection = HmiUipAppConstants.currentProject?.currSection
        if (!isRecording) {
            currSection?.let {
                // The query and update run on a new IO scope that is not tied to the popup, so
                // they continue after it closes; a section without slope data is left unchanged.
                CoroutineScope(
                    SupervisorJob() +
                            Dispatchers.IO
                ).launch {
                    val currentSectionId = it.sid
                    val slopeData: SlopeData? =
                        HmiUipAppConstants.dbHelper.querySlopeBySid(currentSectionId)
                    slopeData?.let {
                        LogPlus.e("更新坡度信息归零标记")
                        HmiUipAppConstants.dbHelper.updateSlopeData(
                            slopeData.copy(
                                zeroed = true
                            )
                        )
                    }
                }
            }
        }
    }

    //设置距离绝对偏移量
    private fun showDistanceOffsetEditDialog(mView: View) {
        // Starts from the label's tag, otherwise from the last keypad value.
        val currentOffset = mView.tag?.toString()?.toFloatOrNull() ?: mMiOffsetRemember
        KeypadDegreeDialogFloat.getInstance(
            binding?.root?.context?.getString(R.string.aaaAbsoluteOffset),
            HmxAppUtil.getMeterUnit(),
            currentOffset,
            1000f,
            DISTANCE_DECIMAL_SCALE,
            DISTANCE_DECIMAL_PLACES,
        ) { inputNumber -> setDistanceAbsoluteOffsetNum(inputNumber) }.also {
            FragmentUtil.showDialogFragment(
                mFragmentManager, it,
                "KeypadDegreeDialog"
            )
        }
    }

    //设置相对偏移
    fun setDistanceRelativeOffsetNum(inputNumber: Float) {
        // Zeroing first makes the entered offset apply to a reference point taken at the current
        // distance. The stored value comes from getMeterDataByUnit, while the label and tag keep
        // the typed number as entered.
        setDistanceRelativeZero()
        val finalValue = HmxAppUtil.getMeterDataByUnit(inputNumber.toDouble()).toFloat()
        try {
            HmxConstant.distance_Relative_Offset = finalValue
            val displayValue = formatDistance(inputNumber)
            binding?.tv2btnDistanceRelativeOffset?.text = displayValue
            binding?.tv2btnDistanceRelativeOffset?.tag = inputNumber
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //设置绝对偏移
//绝对距离偏移:(默认:0米)，单位：米
    private fun setDistanceAbsoluteOffsetNum(inputNumber: Float) {
        // Zeroing first resets the reference point and counters. The meter value is then stored
        // times 1000 on both sources, e.g. 2.5 becomes 2500, which matches the division by 1000 in
        // resetView.
        setDistanceAbsoluteZero()
        val distanceNum = HmxAppUtil.getMeterDataByUnit(inputNumber.toDouble()).toFloat()
        try {
            mMiOffsetRemember = distanceNum
            val miOffset = (distanceNum * 1000).toLong()
            T100CablelInfoLiveData.getInstance().value?.jimiOffset = miOffset
            GatorCablelInfoLiveData.getInstance().value?.jimiOffset = miOffset
            val displayValue = formatDistance(inputNumber)
            binding?.tv2btnDistanceAbsoluteOffset?.text = displayValue
            binding?.tv2btnDistanceAbsoluteOffset?.tag = inputNumber
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private companion object {
        const val DISTANCE_DECIMAL_PLACES = 2 // 距离编辑的小数位数
        /**
         * Must stay equal to 10 raised to DISTANCE_DECIMAL_PLACES so the keypad's scale and
         * displayed places agree.
         */
        const val DISTANCE_DECIMAL_SCALE = 100 // 小数位数 -> 精度因子
    }
}
