/*
 * Overlays help text on the activity's quick menu, placing each description just below the
 * on-screen control it explains. After the dialog's root is laid out, rotated titles are moved
 * under activity buttons looked up by id. A non-scrolling horizontal list of macro descriptions is
 * built from the activity's macro RecyclerView adapter, sized and scrolled to match that list,
 * then shifted beneath it. Because every step reads measured screen positions of both dialog and
 * activity views, the work is chained through post calls and one-shot layout listeners.
 * alignDescriptionBelow is shared by both paths: it sets each text's width to the vertical room
 * left and translates the text under its button.
 */
package com.alratia.robot.ui.dialog

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alratia.R
import com.alratia.databinding.DialogQuickmenuhelpBinding
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.ui.adapter.FunctionCameraCtrAdapter
import com.alratia.robot.ui.adapter.HorizontalMarginItemDecoration
import com.alratia.robot.ui.adapter.MacroListLayoutCalculator
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.utils.adjustSize

class HmxQuickMenuHelpDialog : BaseBindingDialogFragment<DialogQuickmenuhelpBinding>() {

    override fun getLayoutId(): Int = R.layout.dialog_quickmenuhelp

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustSize(1F, 1F)

        // 相机类型为8时隐藏白平衡说明
        if (CameraInfoLiveData.getInstance().value?.typeNum == 8) {
            // Hidden texts are later skipped by alignDescriptionCenter, which checks visibility
            // first.
            binding.quickmenuHelpDetail?.tvAutoWhiteBalance?.visibility = View.GONE
            binding.quickmenuHelpDetail?.img2btnWhiteBalance?.visibility = View.GONE
        }

        // 布局完成后初始化点击事件并对齐说明文字
        binding.root.post {
            viewClickInit()
            alignTopHelpDescriptions()
            initMacroHelpDescriptions()
        }
    }

    private fun viewClickInit() {
        binding.img2btnCancelDialog.setOnClickListener { dismiss() }

        // 标题旋转90度
        binding.quickmenuHelpDetail?.run {
            // After a 90 degree turn, a text's width runs vertically, which is why
            // alignDescriptionBelow sets the width from the available height.
            tvTtileLaserControl.rotation = 90F
            tvAutoWhiteBalance.rotation = 90F
            tvCrawlerBrake.rotation = 90F
            tvRollSafety.rotation = 90F
            tvRetractAutoStop.rotation = 90F
            tvInvertedControlMode.rotation = 90F
            tvTouchLock.rotation = 90F
            tvDeviceControlSwitch.rotation = 90F
            tvCrawlerConnectSwitch.rotation = 90F
        }
    }

    private fun alignTopHelpDescriptions() {
        // The included detail layout is optional, so top alignment is skipped when it is absent.
        val detail = binding.quickmenuHelpDetail ?: return
        alignDescriptionCenter(detail.tvTtileLaserControl, R.id.img2btnLaserSwitch)
        alignDescriptionCenter(detail.tvAutoWhiteBalance, R.id.img2btnWhiteBalance)
        alignDescriptionCenter(detail.tvCrawlerBrake, R.id.img2btnCableDrumClutch)
        alignDescriptionCenter(detail.tvRollSafety, R.id.img2btnOverTurnAlarm)
        alignDescriptionCenter(detail.tvRetractAutoStop, R.id.img2btnRetractAutoStop)
        alignDescriptionCenter(detail.tvInvertedControlMode, R.id.img2btnScreenHeadChange)
        alignDescriptionCenter(detail.tvTouchLock, R.id.img2btnScreenLock)
        alignDescriptionCenter(detail.tvDeviceControlSwitch, R.id.img2btnControlAuthor)
        alignDescriptionCenter(detail.tvCrawlerConnectSwitch, R.id.img2btnCrawlerConnect)
    }

    private fun alignDescriptionCenter(description: View, buttonId: Int) {
        if (description.visibility != View.VISIBLE) return
        // Buttons are looked up in the activity, not the dialog, and macros_tv serves as the lower
        // limit. If that view is not found, null is passed and the dialog root's bottom is used
        // instead.
        val button = activity?.findViewById<View>(buttonId) ?: return
        alignDescriptionBelow(description, button, activity?.findViewById(R.id.macros_tv))
    }

    private fun alignDescriptionBelow(description: View, button: View, bottomBoundary: View?) {
        val buttonRect = Rect()
        // If the button has no visible area on screen, the description is left untouched.
        if (!button.getGlobalVisibleRect(buttonRect)) return

        // 文字可用空间：从按钮底部到下边界顶部，减去上下两处间距。
        val boundaryRect = Rect()
        // The boundary is the top of bottomBoundary when it is visible, otherwise the bottom of
        // the dialog root.
        val boundaryTop = if (bottomBoundary?.getGlobalVisibleRect(boundaryRect) == true) {
            boundaryRect.top
        } else {
            binding.root.getGlobalVisibleRect(boundaryRect)
            boundaryRect.bottom
        }
        val spacingPx = (BELOW_DIALOG_SPACING_DP * resources.displayMetrics.density).toInt()
        // For example, with boundaryTop 900, button bottom 300 and spacing 11px, the width is
        // 900-300-22=578. The floor of 1 keeps the width positive when the boundary sits above the
        // button.
        val availableHeight = (boundaryTop - buttonRect.bottom - spacingPx * 2).coerceAtLeast(1)

        // Layout params are reassigned only when they differ, because assigning them requests a
        // new layout, which defers alignment to the listener below.
        if (description.layoutParams.width != availableHeight) {
            description.layoutParams = description.layoutParams.apply {
                width = availableHeight
            }
        }

        // originalX and originalY give the untranslated screen center X and, with the default
        // center pivot, the visual top of the rotated text (center Y minus half the width). For
        // example, with the button centered at X 500 and originalX 420, translationX is 80.
        val alignText = {
            val parentLocation = IntArray(2)
            val parent = description.parent as? View
            if (parent != null) {
                parent.getLocationOnScreen(parentLocation)
                val originalX =
                    parentLocation[0] + description.left + description.width / 2F
                val originalY =
                    parentLocation[1] + description.top + description.height / 2F -
                            description.width / 2F
                description.translationX = buttonRect.exactCenterX() - originalX
                description.translationY =
                    buttonRect.bottom + spacingPx - originalY
            }
            Unit
        }

        // Alignment runs now only if measurements are current. Otherwise it waits for the next
        // layout, which also reflects the new width.
        if (description.isLaidOut && !description.isLayoutRequested) {
            alignText()
        } else {
            description.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener is removed first so later layouts do not reapply the
                        // translation.
                        v.removeOnLayoutChangeListener(this)
                        alignText()
                    }
                }
            )
        }
    }

    /**
     * Holds string resource ids, one per macro. Each item is fixed to the macro button size so its
     * column sits under the matching button.
     */
    private class MacroHelpAdapter(
        private val descriptionList: List<Int>,
        private val itemSizePx: Int
    ) : RecyclerView.Adapter<MacroHelpAdapter.ViewHolder>() {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val description: TextView = itemView.findViewById(R.id.tvMacroHelpDescription)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_quickmenu_help_macro, parent, false)
            // Inflating with the parent but without attaching gives non-null params to override.
            view.layoutParams = view.layoutParams.apply {
                width = itemSizePx
            }
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.description.setText(descriptionList[position])
        }

        override fun getItemCount(): Int = descriptionList.size
    }

    private fun initMacroHelpDescriptions() {
        // 从Activity获取宏按钮列表的适配器
        val activity = activity ?: return
        // 注意：这里cameraCtrlRv是Activity中的RecyclerView ID
        val macroButtonList = activity.findViewById<RecyclerView>(R.id.cameraCtrlRv) ?: return
        val adapter = macroButtonList.adapter as? FunctionCameraCtrAdapter ?: return

        // 提取所有宏类型
        val macroTypes = adapter.data
            .map { it.first.toInt() }
        // 根据宏类型获取对应的说明文字资源ID
        val descriptionList = macroTypes.mapNotNull { type -> macroDescriptionRes(type) }

        val availableWidth =
            macroButtonList.width - macroButtonList.paddingLeft - macroButtonList.paddingRight
        // The adapter's current layout is preferred. Otherwise one is calculated from the list's
        // inner size and the description count, and if that also yields null, no help list is
        // built.
        val macroLayout = adapter.currentLayout
            ?: MacroListLayoutCalculator.calculate(
                availableWidth,
                macroButtonList.height,
                descriptionList.size,
                resources.displayMetrics.density
            ) ?: return

        binding.quickmenuHelpDetail?.rvMacroHelpDescriptions?.let { helpList ->
            val helpLayoutManager = object : LinearLayoutManager(
                helpList.context,
                RecyclerView.HORIZONTAL,
                false
            ) {
                // User scrolling is disabled. Position is copied from the button list instead.
                override fun canScrollHorizontally(): Boolean = false
            }
            helpList.layoutManager = helpLayoutManager
            helpList.adapter = MacroHelpAdapter(descriptionList, macroLayout.itemSizePx)
            helpList.addItemDecoration(
                HorizontalMarginItemDecoration(50).apply {
                    updateSpaceSizePx(macroLayout.itemSpacingPx)
                }
            )
            helpList.setHasFixedSize(true)
            helpList.isNestedScrollingEnabled = false
            helpList.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            // Posted so the help list has been laid out before syncing and aligning.
            helpList.post {
                syncMacroHelpScrollPosition(macroButtonList, helpLayoutManager)
                alignMacroHelpDescriptions(helpList)
            }
        }
    }

    private fun syncMacroHelpScrollPosition(
        macroButtonList: RecyclerView,
        manager: LinearLayoutManager
    ) {
        val macroButtonManager = macroButtonList.layoutManager as? LinearLayoutManager ?: return
        // Copies the first visible position and its left offset. For example, item 2 at left -30
        // makes the help list show item 2 starting 30px before its edge.
        val position = macroButtonManager.findFirstVisibleItemPosition()
        if (position == RecyclerView.NO_POSITION) return
        val offset = macroButtonManager.findViewByPosition(position)?.left ?: return
        manager.scrollToPositionWithOffset(position, offset)
    }

    private fun alignMacroHelpDescriptions(helpList: RecyclerView) {
        val macroButtonList = activity?.findViewById<RecyclerView>(R.id.cameraCtrlRv) ?: return
        // Nothing is done until the button list has been measured.
        if (macroButtonList.width <= 0 || macroButtonList.height <= 0) return

        // Translations are cleared so the offset below is measured from the untranslated position.
        helpList.translationX = 0F
        helpList.translationY = 0F
        // Matching the height requests a layout, so measurement waits for the post below.
        helpList.layoutParams = helpList.layoutParams.apply {
            height = macroButtonList.height
        }
        helpList.post {
            val macroButtonPosition = IntArray(2)
            val helpPosition = IntArray(2)
            macroButtonList.getLocationInWindow(macroButtonPosition)
            helpList.getLocationInWindow(helpPosition)
            val spacingPx = BELOW_DIALOG_SPACING_DP * resources.displayMetrics.density

            // Moves the help list's left edge onto the button list's edge and its top to 4dp below
            // the button list.
            helpList.translationX =
                (macroButtonPosition[0] - helpPosition[0]).toFloat()
            helpList.translationY =
                (macroButtonPosition[1] + macroButtonList.height + spacingPx -
                        helpPosition[1]).toFloat()

            // Posted again so children reflect the new layout before per-item alignment.
            helpList.post {
                alignMacroDescriptionCenters(macroButtonList, helpList)
            }
        }
    }

    private fun alignMacroDescriptionCenters(
        macroButtonList: RecyclerView,
        helpList: RecyclerView
    ) {
        // Only bound children are handled. A description is skipped when the button at the same
        // adapter position is not currently bound.
        for (index in 0 until helpList.childCount) {
            val child = helpList.getChildAt(index)
            val adapterPosition = helpList.getChildAdapterPosition(child)
            if (adapterPosition == RecyclerView.NO_POSITION) continue
            val macroButton =
                macroButtonList.findViewHolderForAdapterPosition(adapterPosition)?.itemView
                    ?: continue
            val description = child.findViewById<TextView>(R.id.tvMacroHelpDescription)
            // The cancel button acts as the lower boundary for the macro texts.
            alignDescriptionBelow(description, macroButton, binding.img2btnCancelDialog)
        }
    }

    /**
     * Codes 0 to 3 share one rotate text. Any code not listed returns null.
     */
    private fun macroDescriptionRes(type: Int): Int? = when (type) {
        8 -> R.string.quick_menu_help_macro_pipe_diameter
        9 -> R.string.quick_menu_help_macro_water_level
        0, 1, 2, 3 -> R.string.quick_menu_help_macro_rotate
        4 -> R.string.quick_menu_help_macro_up_90
        5 -> R.string.quick_menu_help_macro_down_90
        6 -> R.string.quick_menu_help_macro_left_90
        7 -> R.string.quick_menu_help_macro_right_90
        10 -> R.string.quick_menu_help_macro_inclination
        else -> null
    }

    companion object {
        /**
         * The gap between a control and its text, also subtracted below the text when sizing it.
         */
        private const val BELOW_DIALOG_SPACING_DP = 4F
    }
}
