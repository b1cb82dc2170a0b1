/*
 * Shows a popup grid of the user's saved PTZ control types beside a base view and passes taps to
 * the view model. showPopWin toggles the popup. To open it, the saved list is read, types the
 * availability provider reports as unavailable are removed, and the rest is sorted. Only when
 * something remains is a fresh binding and MyPopupWindow built. The single adapter outlives each
 * popup: a click writes the type into ptzCtrType, and a long click deletes it from the saved list
 * and the grid.
 */
package com.alratia.robot.ui.popupWindows

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.alratia.databinding.PpwMorecontrolBinding
import com.alratia.robot.ui.activitys.HmxMainViewModel
import com.alratia.robot.ui.adapter.CameraMoreCtrAdapter
import com.alratia.robot.ui.adapter.GridSpacingItemDecoration
import com.alratia.robot.ui.helper.PtzMacroAvailabilityProvider
import com.alratia.robot.ui.popupwindow.MyPopupWindow
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.ScreenUtil

class PpwPtzControlMore(
    val mContext: Context?,
    val mBaseView: View?,
    val mMeasureViewModel: HmxMainViewModel
) {
    private var myPopWin: MyPopupWindow? = null
    private var binding: PpwMorecontrolBinding? = null
    val ctrAdapter: CameraMoreCtrAdapter = CameraMoreCtrAdapter()

    init {
        // A type that became unavailable after the popup opened is dropped from the grid only, not
        // from the saved list. The popup closes once the grid is empty.
        ctrAdapter.onItemClickListener = setOnItemClickListener@{ itemValue, itemPosition ->
            if (!PtzMacroAvailabilityProvider.isAvailable(itemValue)) {
                //已失效的从列表里删除
                ctrAdapter.data.remove(itemValue)
                ctrAdapter.notifyItemRemoved(itemPosition)
                if (ctrAdapter.data.isEmpty()) {
                    myPopWin?.dismiss()
                }
                return@setOnItemClickListener
            }

            mMeasureViewModel.ptzCtrType.value = itemValue

            // Types 8 and above close the popup after being set. Lower types leave it open for
            // repeated taps.
            if (itemValue >= 8)
                myPopWin?.dismiss()
        }
        // Deletes the type permanently from preferences as well as from the shown grid. Unlike the
        // click path, this does not close the popup when the grid empties.
        ctrAdapter.onItemLongClickListener = { itemValue, itemPosition ->
            val data = HmxAbroadSharepreferenceUtil.getCameraCtroList()
            data.remove(itemValue)
            HmxAbroadSharepreferenceUtil.setCameraCtroList(data)
            ctrAdapter.data.remove(itemValue)
            ctrAdapter.notifyItemRemoved(itemPosition)
        }
    }

    /**
     * 显示弹出窗口
     * */
    fun showPopWin() {
        if (myPopWin != null && myPopWin!!.isShowing) {
            myPopWin!!.dismiss()
        } else {
            //防止短时间内快速点击按钮导致弹出窗口消失后再此弹出
            val now = System.currentTimeMillis()
            // The dismiss time is read from the previous popup instance. Before any popup exists
            // it compares against 0, so the first call passes. A reopen within 300 ms of a
            // dismissal is ignored.
            if (now - (myPopWin?.mLastDismissTime ?: 0L) > 300) {
                val availableControlTypes = getAvailableControlTypes()
                if (availableControlTypes.isNotEmpty()) {
                    initPopWin(availableControlTypes)
                    myPopWin?.show(mBaseView)
                }
            }
        }
    }

    private fun initPopWin(availableControlTypes: List<Int>) {
        // Each opening inflates a new layout and window, and the shared adapter is attached to the
        // new RecyclerView.
        binding = null
        binding = PpwMorecontrolBinding.inflate(LayoutInflater.from(mContext))
        initViewControl(availableControlTypes)
        initPpwView()
    }

    private fun initPpwView() {
        // Indices 0 and 1 of the measured size are used as the window's width and height, and the
        // height also drives vertical centering.
        val unDisplayReocEx = ScreenUtil.unDisplayViewSize2(binding!!.root)

        val location = IntArray(2)
        var x = 0
        var y = 0
        if (mBaseView != null) {
            mBaseView.getLocationInWindow(location) //获取在当前窗口内的绝对坐标
            //弹出View在基准View右侧，与基准View垂直居中
            x =
                location[0] + mBaseView.width + 10
            // Example: base view top at 200 with height 100 and popup height 60 gives y = 200 + 50
            // - 30 = 220. x places the popup 10 past the base view's right edge.
            y =
                location[1] + mBaseView.height / 2 - unDisplayReocEx[1] / 2
        }
        myPopWin = MyPopupWindow(
            binding!!.root,
            unDisplayReocEx[0],
            unDisplayReocEx[1],
            true,
            x,
            y
        )
    }

    /*** 获取可用的控制类型 */
    private fun getAvailableControlTypes(): MutableList<Int> {
        // An empty result makes showPopWin skip building and showing.
        val disableTypes = PtzMacroAvailabilityProvider.unavailableTypes()

        //用户勾选的业务数据
        val cameraCtroList = HmxAbroadSharepreferenceUtil.getCameraCtroList()
        return cameraCtroList
            //剔除无效的
            .filter { !disableTypes.contains(it) }
            .sorted() //排序
            .toMutableList()
    }

    private fun initViewControl(availableControlTypes: List<Int>) {
        // One item gives 1 column, 2 to 4 items give 2, and 5 or more give 3. The spacing
        // decoration uses the same count.
        val colunms =
            when (availableControlTypes.size) {
                0, 1 -> 1
                in 2..4 -> 2
                else -> 3
            }
        val manager = GridLayoutManager(mContext, colunms)
        binding?.moresRv?.layoutManager = manager
        binding?.moresRv?.addItemDecoration(GridSpacingItemDecoration(colunms, 5, false))
        binding?.moresRv?.adapter = ctrAdapter

        ctrAdapter.setNewData(availableControlTypes)
    }
}
