/*
 * Runs the quick-menu function panel: a top row of toggle buttons that send commands to the
 * crawler, cable, camera and screen helpers or flip stored preferences, plus a horizontal
 * RecyclerView of camera macro buttons. onViewCreated sets up each toggle by reading its current
 * state, painting the pressed or plain background and, on click, applying the opposite state.
 * LiveData observers and onResume refresh which macros are available and whether the device has
 * control authority. Every size or content change goes through requestQuickMenuRowsLayoutUpdate,
 * which posts one calculation that sizes both the macro items and the top row. A "QuickMenuHelp"
 * fragment result shows or hides rotated help labels, which a pre-draw listener keeps under their
 * buttons, and all view work goes through the nullable binding that onDestroyView clears.
 */
package com.alratia.robot.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alratia.R
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCameraControl
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.datas.CableT1Info
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.databinding.FragmentQmenuFunctionsBinding
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.model.CrawlerPowerSwitchLiveData
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.model.QuickMenuMacroInfo
import com.alratia.robot.ui.adapter.FunctionCameraCtrAdapter
import com.alratia.robot.ui.adapter.HorizontalMarginItemDecoration
import com.alratia.robot.ui.adapter.MacroListLayout
import com.alratia.robot.ui.adapter.MacroListLayoutCalculator
import com.alratia.robot.ui.dialog.ScreenLockDialog
import com.alratia.robot.ui.helper.PtzMacroAvailabilityProvider
import com.alratia.robot.ui.helper.SwitchPageLiveData
import com.alratia.robot.ui.popupwindow.CamWbalanceSetPopView
import com.alratia.robot.utils.AppUtils
import com.alratia.robot.utils.Drc300ShutdownCoordinator
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.ScreenRotationUtil
import com.licheedev.myutils.LogPlus

class QMenuFunctionsFragment :
    Fragment() {

    /**
     * Supplies ptzEvent(), the ptzCtrType flow that macro taps emit into, and ptzJob, which
     * onDestroyView cancels.
     */
    val model : QMenuFunctionsViewModel by viewModels( )
    /**
     * Created once per fragment instance, so it outlives view recreation; allBtnList is the full
     * set that refreshMacroButtons filters, and data is the subset currently shown.
     */
    val ctrAdapter: FunctionCameraCtrAdapter by lazy { FunctionCameraCtrAdapter() }
    /**
     * Null before onCreateView and after onDestroyView; every access uses ?. or an early return,
     * so callbacks posted before the view was destroyed do nothing.
     */
    private var binding: FragmentQmenuFunctionsBinding? = null
    private var rootView: View? = null
    /**
     * Set only by the "QuickMenuHelp" fragment result; while it is true, the pre-draw listener
     * repositions the labels before every frame.
     */
    private var helpVisible: Boolean = false
    /**
     * True from ACTION_DOWN to ACTION_UP or CANCEL on the control-authority button, so the button
     * looks pressed even before the device reports authority.
     */
    private var isControlAuthorPressed: Boolean = false

    /**
     * Inflates with attachToParent false because the fragment manager attaches the returned root
     * itself.
     */
    private fun getRootView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentQmenuFunctionsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = getRootView(inflater, container)
        return rootView!!
    }

    /**
     * Help labels keyed by id: top buttons use their view id and macro items use -(adapterPosition
     * + 1), so the two ranges stay apart while view ids are positive. Labels are created lazily
     * and afterwards only hidden, and onDestroyView clears the map.
     */
    private val helpLabels = linkedMapOf<Int, TextView>()
    /**
     * Returns true so the draw is never cancelled; recomputing on each pre-draw keeps the labels
     * on their buttons after scrolling or relayout.
     */
    private val helpLayoutListener = ViewTreeObserver.OnPreDrawListener {
        if (helpVisible) {
            updateHelpLabels()
        }
        true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the listener goes away with the view; a bundle without
        // "visible" reads as false and hides every label.
        parentFragmentManager.setFragmentResultListener(
            "QuickMenuHelp",
            viewLifecycleOwner
        ) { _, bundle ->
            helpVisible = bundle.getBoolean("visible")
            if (helpVisible) {
                updateHelpLabels()
            } else {
                helpLabels.values.forEach { it.visibility = View.GONE }
            }
        }
        // Removed in onDestroyView through binding.root, which is this same view.
        view.viewTreeObserver.addOnPreDrawListener(helpLayoutListener)
        initRecyclerView()
        observePtzMacroCapability()
        model.ptzEvent( )
        //设置打开标识
        setImageViewState(
            binding?.img2btnLaserSwitch,
            AllCrawlerControlHelper.getInstance().ptzLaserLiveData.value == ControlArgs.dev_Open.toInt()
        )
        // The click decides from the helper's LiveData value rather than from the background, so a
        // state the device reported between clicks is respected; the background changes before the
        // command is sent.
        binding?.img2btnLaserSwitch?.setOnClickListener {
            if (AllCrawlerControlHelper.getInstance().ptzLaserLiveData.value != ControlArgs.dev_Open.toInt()) {
                setImageViewState(binding?.img2btnLaserSwitch, true)
                AllCrawlerControlHelper.getInstance().setPtzLaserSwitch(ControlArgs.dev_Open)
            } else {
                setImageViewState(binding?.img2btnLaserSwitch, false)
                AllCrawlerControlHelper.getInstance().setPtzLaserSwitch(ControlArgs.dev_Close)
            }
        }
        setImageViewState(
            binding?.img2btnCableDrumClutch,
            AllCrawlerControlHelper.getInstance().getclutchState() == ControlArgs.clutch_He
        )
        // Pressed means clutch_He; a click sends the opposite of the clutch state the helper
        // currently reports.
        binding?.img2btnCableDrumClutch?.setOnClickListener {
            if (AllCrawlerControlHelper.getInstance().getclutchState() == ControlArgs.clutch_He) {
                setImageViewState(binding?.img2btnCableDrumClutch, false)
                AllCrawlerControlHelper.getInstance().setClutch(ControlArgs.clutch_Li)
            } else {
                setImageViewState(binding?.img2btnCableDrumClutch, true)
                AllCrawlerControlHelper.getInstance().setClutch(ControlArgs.clutch_He)
            }
        }
        // 翻车预警
        binding?.img2btnOverTurnAlarm?.setBackgroundResource(
            if (HmxAbroadSharepreferenceUtil.getCrawlerOverTurnAlarm()) {
                R.drawable.bg_btn12x12_press
            } else {
                R.drawable.bg_btn12x12
            }
        )
        // Only the stored preference is flipped here; the background follows the preference, not
        // device feedback.
        binding?.img2btnOverTurnAlarm?.setOnClickListener {
            if (HmxAbroadSharepreferenceUtil.getCrawlerOverTurnAlarm()) {
                HmxAbroadSharepreferenceUtil.setCrawlerOverTurnAlarm(false)
                binding?.img2btnOverTurnAlarm?.setBackgroundResource(R.drawable.bg_btn12x12)
            } else {
                HmxAbroadSharepreferenceUtil.setCrawlerOverTurnAlarm(true)
                binding?.img2btnOverTurnAlarm?.setBackgroundResource(R.drawable.bg_btn12x12_press)
            }
        }

        // 电缆筒回收自动停止
        binding?.img2btnRetractAutoStop?.setBackgroundResource(
            if (HmxAbroadSharepreferenceUtil.getCableDrumRetractAutoStop()) {
                R.drawable.bg_btn12x12_press
            } else {
                R.drawable.bg_btn12x12
            }
        )
        binding?.img2btnRetractAutoStop?.setOnClickListener {
            if (HmxAbroadSharepreferenceUtil.getCableDrumRetractAutoStop()) {
                HmxAbroadSharepreferenceUtil.setCableDrumRetractAutoStop(false)
                binding?.img2btnRetractAutoStop?.setBackgroundResource(R.drawable.bg_btn12x12)
            } else {
                HmxAbroadSharepreferenceUtil.setCableDrumRetractAutoStop(true)
                binding?.img2btnRetractAutoStop?.setBackgroundResource(R.drawable.bg_btn12x12_press)
            }
        }


        // Loaded from preferences each time the view is created; the long-click below changes this
        // same object and writes it back whole, so its other flags are kept.
        mQMenuMacroListInfo = getMacroList()

        //此宏是用于显示去除按钮
        binding?.img2btnMeasureWaterLevel?.visibility =
            if (mQMenuMacroListInfo.btnWaterLevel) View.GONE else View.VISIBLE
        // A long press marks the button as moved into the macro list and hides it; returning true
        // consumes the press so no click follows.
        binding?.img2btnMeasureWaterLevel?.setOnLongClickListener {
            mQMenuMacroListInfo.btnWaterLevel = true
            addBtnToMacroList(mQMenuMacroListInfo)
            binding?.img2btnMeasureWaterLevel?.visibility = View.GONE
            true
        }

        initWhiteBalance()

        // 屏幕镜头翻转
        binding?.img2btnScreenHeadChange?.setBackgroundResource(
            if (HmxAbroadSharepreferenceUtil.getHmxScreenOverTurn()) {
                R.drawable.bg_btn12x12_press
            } else {
                R.drawable.bg_btn12x12
            }
        )
        binding?.img2btnScreenHeadChange?.setOnClickListener {
            if (HmxAbroadSharepreferenceUtil.getHmxScreenOverTurn()) {
                HmxAbroadSharepreferenceUtil.setHmxScreenOverTurn(false)
                binding?.img2btnScreenHeadChange?.setBackgroundResource(R.drawable.bg_btn12x12)
            } else {
                HmxAbroadSharepreferenceUtil.setHmxScreenOverTurn(true)
                binding?.img2btnScreenHeadChange?.setBackgroundResource(R.drawable.bg_btn12x12_press)
            }
            // Runs after the preference is toggled, so the argument follows the new state: 2 when
            // inverted, otherwise 0.
            ScreenRotationUtil.executeSuCommands(
                if (HmxAbroadSharepreferenceUtil.getHmxScreenOverTurn()) 2 else 0
            )
        }

        // Paints once now; the observer repaints on every MainDevOperatorLivedata change, although
        // the background depends only on isControlAuthorPressed and HmxConstant.devHasAuthor.
        checkDevAuthor()
        MainDevOperatorLivedata.getInstance().observe(viewLifecycleOwner) {
            checkDevAuthor()
        }
        // While the finger is down, both helpers are asked to force authority. On release forcing
        // stops, and a recheck 2000 ms later repaints once the device state has had time to
        // change. Removing the earlier callback first keeps repeated taps from stacking rechecks,
        // and returning false leaves the event to the view's normal handling.
        binding?.img2btnControlAuthor?.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    isControlAuthorPressed = true
                    updateControlAuthorBackground()
                    AllCrawlerControlHelper.getInstance().forceGetAuthor(true)
                    AllCableControlHelper.getInstance().forceGetAuthor(true)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    isControlAuthorPressed = false
                    AllCrawlerControlHelper.getInstance().forceGetAuthor(false)
                    AllCableControlHelper.getInstance().forceGetAuthor(false)
                    checkDevAuthor()
                    binding?.img2btnControlAuthor?.removeCallbacks(authorCheckRunn)
                    binding?.img2btnControlAuthor?.postDelayed(authorCheckRunn, 2000)
                }
            }
            false
        }
        initCrawlerConnectControl()
        // Stops wire, crawl, crane lift and PTZ motion and turns off automatic crawling before the
        // lock dialog opens, so nothing keeps moving while input is locked.
        binding?.img2btnScreenLock?.setOnClickListener {
            AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Stop)
            AllCrawlerControlHelper.getInstance().setCrawlAction(ControlArgs.action_Stop)
            AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Stop)

            AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.PTZ_Stop)
            MainDevOperatorLivedata.setCrawlerAutoMove(false)

            val mDialog = ScreenLockDialog()
            FragmentUtil.showDialogFragment(
                childFragmentManager,
                mDialog,
                "ScreenLockDialog"
            )

        }
    }

    private fun initRecyclerView() {
        binding?.cameraCtrlRv?.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        // A tap switches the page LiveData, emits the macro type to the view model and forwards it
        // as a "MEASURETYPE" result through the grandparent fragment's manager; nothing is
        // forwarded when there is no grandparent.
        ctrAdapter.onItemClickListener = { btnItem, position ->
            SwitchPageLiveData.get().value = 1
            model.ptzCtrType.tryEmit(btnItem.first)
            //传递信息
            parentFragment?.parentFragment?.let {v->
                LogPlus.e("你是谁===>${v.javaClass.simpleName}")
                val result = bundleOf("type" to btnItem.first)
                v.parentFragmentManager.setFragmentResult("MEASURETYPE", result)
            }
        }
        // A long press hides a macro: its type is added to the stored removed set, which
        // refreshMacroButtons filters out, and the item is removed from the adapter in place.
        ctrAdapter.onItemLongClickListener = { btnItem, position ->
            //根据当前的类型给宏序列表加个按钮
            val mHashSet =  HmxAbroadSharepreferenceUtil.getCameraCtroList()
            mHashSet.add(btnItem.first)
            HmxAbroadSharepreferenceUtil.setCameraCtroList(mHashSet)

            ctrAdapter.data.remove(btnItem)
            ctrAdapter.notifyItemRemoved(position)

            requestQuickMenuRowsLayoutUpdate()
        }
        binding?.cameraCtrlRv?.adapter = ctrAdapter
        // This same decoration instance is resized by updateQuickMenuRowsLayout, and
        // invalidateItemDecorations then reapplies it.
        binding?.cameraCtrlRv?.addItemDecoration(macroItemDecoration)
        binding?.cameraCtrlRv?.setHasFixedSize(true)
        // Only real width or height changes trigger a recalculation, so a relayout at the same
        // size does not start another one.
        binding?.cameraCtrlRv?.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val sizeChanged = right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop
            if (sizeChanged) {
                requestQuickMenuRowsLayoutUpdate()
            }
        }
    }

    /**
     * A change in either LiveData can change which PTZ macros are supported; refreshMacroButtons
     * does nothing unless the capability snapshot actually differs.
     */
    private fun observePtzMacroCapability() {
        CameraInfoLiveData.getInstance().observe(viewLifecycleOwner) {
            refreshMacroButtons()
        }
        T100CrawlInfoLiveData.getInstance().observe(viewLifecycleOwner) {
            refreshMacroButtons()
        }
    }

    /**
     * With force false and no capability change it returns at once; onResume passes force true so
     * changes to the stored removed list still apply. The unavailable set is recomputed and cached
     * only when the capabilities change.
     */
    private fun refreshMacroButtons(force: Boolean = false) {
        val capabilities = PtzMacroAvailabilityProvider.currentCapabilitySnapshot()
        val capabilitiesChanged = capabilities != lastPtzMacroCapabilitySnapshot
        if (!force && !capabilitiesChanged) return

        if (capabilitiesChanged) {
            lastPtzMacroCapabilitySnapshot = capabilities
            cachedUnavailableMacroTypes = PtzMacroAvailabilityProvider.unavailableTypes(capabilities)
        }

        val removed = HmxAbroadSharepreferenceUtil.getCameraCtroList().toSet()
        val unavailable = cachedUnavailableMacroTypes
        val visibleMacroButtons = ctrAdapter.allBtnList.filter {
            it.first !in removed && it.first !in unavailable
        }.toMutableList()
        // Lists are compared by content, so an unchanged result skips setNewData and the layout
        // pass.
        if (visibleMacroButtons != ctrAdapter.data) {
            ctrAdapter.setNewData(visibleMacroButtons)
            requestQuickMenuRowsLayoutUpdate()
        }
    }

    /**
     * Posting delays the calculation until the views have been laid out, so their widths and
     * heights are measured.
     */
    private fun requestQuickMenuRowsLayoutUpdate() {
        binding?.cameraCtrlRv?.post { updateQuickMenuRowsLayout() }
    }

    /**
     * Sizes the macro items and the top buttons from one calculation, so both rows share item size
     * and spacing.
     */
    private fun updateQuickMenuRowsLayout() {
        val currentBinding = binding ?: return
        val recyclerView = currentBinding.cameraCtrlRv
        val allTopButtons = getTopShortcutButtons(currentBinding)
        val visibleTopButtons = allTopButtons.filter { it.visibility == View.VISIBLE }
        // The column count is the larger of the two rows, so the longer row fits the width; for
        // example, 7 visible top buttons and 5 macros give 7 columns for both.
        val totalItemCount = maxOf(visibleTopButtons.size, ctrAdapter.itemCount)
        val availableWidth = recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight
        val topRowHeight = currentBinding.viewHoldForBtn1.height
        // Height comes from the top-row placeholder once it has been measured, otherwise from the
        // RecyclerView, and is capped at the RecyclerView height.
        val recyclerHeight = topRowHeight.takeIf { it > 0 } ?: recyclerView.height
        val availableHeight = minOf(recyclerView.height, recyclerHeight)
        // When the calculator returns null, for example before measurement, the method leaves
        // everything unchanged.
        val layout = MacroListLayoutCalculator.calculate(
            availableWidthPx = availableWidth,
            availableHeightPx = availableHeight,
            columnCount = totalItemCount,
            density = resources.displayMetrics.density
        ) ?: return

        ctrAdapter.updateItemLayout(layout)
        macroItemDecoration.updateSpaceSizePx(layout.itemSpacingPx)
        recyclerView.invalidateItemDecorations()
        applyTopShortcutLayout(currentBinding, allTopButtons, visibleTopButtons, layout)
    }

    private fun getTopShortcutButtons(currentBinding: FragmentQmenuFunctionsBinding): List<ImageView> {
        return listOf(
            currentBinding.img2btnLaserSwitch,
            currentBinding.img2btnWhiteBalance,
            currentBinding.img2btnCableDrumClutch,
            currentBinding.img2btnOverTurnAlarm,
            currentBinding.img2btnRetractAutoStop,
            currentBinding.img2btnScreenHeadChange,
            currentBinding.img2btnScreenLock,
            currentBinding.img2btnControlAuthor,
            currentBinding.img2btnCrawlerConnect
        )
    }

    private fun applyTopShortcutLayout(
        currentBinding: FragmentQmenuFunctionsBinding,
        allTopButtons: List<ImageView>,
        visibleTopButtons: List<ImageView>,
        layout: MacroListLayout
    ) {
        // Applies only when the root is a ConstraintLayout. The layout direction is forced to LTR
        // because the buttons are chained with LEFT and RIGHT constraints, which do not mirror for
        // right-to-left layouts.
        val rootLayout = currentBinding.root as? ConstraintLayout ?: return
        rootLayout.layoutDirection = View.LAYOUT_DIRECTION_LTR
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootLayout)

        // Horizontal constraints are cleared on every button, hidden ones included, so no chain
        // link to a now-hidden neighbour is left behind.
        allTopButtons.forEach { button ->
            constraintSet.clear(button.id, ConstraintSet.LEFT)
            constraintSet.clear(button.id, ConstraintSet.RIGHT)
            constraintSet.clear(button.id, ConstraintSet.START)
            constraintSet.clear(button.id, ConstraintSet.END)
        }

        // Visible buttons form a left-to-right chain: the first is pinned to the parent's left
        // edge, each next one to the previous one's right edge with itemSpacingPx margin, and each
        // is centred vertically on viewHoldForBtn1.
        visibleTopButtons.forEachIndexed { index, button ->
            constraintSet.constrainWidth(button.id, layout.itemSizePx)
            constraintSet.constrainHeight(button.id, layout.itemSizePx)
            constraintSet.clear(button.id, ConstraintSet.TOP)
            constraintSet.clear(button.id, ConstraintSet.BOTTOM)
            constraintSet.connect(button.id, ConstraintSet.TOP, currentBinding.viewHoldForBtn1.id, ConstraintSet.TOP)
            constraintSet.connect(button.id, ConstraintSet.BOTTOM, currentBinding.viewHoldForBtn1.id, ConstraintSet.BOTTOM)
            if (index == 0) {
                constraintSet.connect(button.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            } else {
                constraintSet.connect(
                    button.id,
                    ConstraintSet.LEFT,
                    visibleTopButtons[index - 1].id,
                    ConstraintSet.RIGHT,
                    layout.itemSpacingPx
                )
            }
        }

        constraintSet.applyTo(rootLayout)
        rootLayout.requestLayout()
    }


    /**
     * Repaints state that may have changed while paused and forces a macro refresh, so preference
     * changes made elsewhere show up.
     */
    override fun onResume() {
        super.onResume()
        checkDevAuthor()
        updateCrawlerConnectBackground()
        refreshMacroButtons(force = true)
    }

    private fun checkDevAuthor() {
        updateControlAuthorBackground()
    }

    /**
     * Pressed while the finger is on the button or while HmxConstant.devHasAuthor is true.
     */
    private fun updateControlAuthorBackground() {
        binding?.img2btnControlAuthor?.setBackgroundResource(
            if (isControlAuthorPressed || HmxConstant.devHasAuthor) {
                R.drawable.bg_btn12x12_press
            } else {
                R.drawable.bg_btn12x12
            }
        )
    }

    /**
     * Either cable LiveData source repaints the button through its selected state.
     */
    private fun initCrawlerConnectControl() {
        T100CablelInfoLiveData.getInstance().observe(viewLifecycleOwner) {
            updateCrawlerConnectBackground()
        }
        GatorCablelInfoLiveData.getInstance().observe(viewLifecycleOwner) {
            updateCrawlerConnectBackground()
        }
        updateCrawlerConnectBackground()
        binding?.img2btnCrawlerConnect?.setOnClickListener {
            // Clicks do nothing during a shutdown or without cable control authority. Otherwise
            // the current power state goes to closeSystemPower and the opposite state is
            // announced, so a crawler that was on is reported as off, and the reverse.
            if (Drc300ShutdownCoordinator.isShutdownInProgress) return@setOnClickListener
            if (!hasCableControlAuthor()) return@setOnClickListener
            val crawlerPowerOn = isCrawlerPowerOn()
            AllCableControlHelper.getInstance().closeSystemPower(crawlerPowerOn)
            CrawlerPowerSwitchLiveData.notifyPowerOn(!crawlerPowerOn)
        }
    }

    /**
     * Uses the Gator cable info when it reports online, otherwise the T100 value, which may be
     * null or offline.
     */
    private fun getCurrentCableInfo(): CableT1Info? {
        val gatorInfo = GatorCablelInfoLiveData.getInstance().value
        if (gatorInfo?.cableOnline == true) return gatorInfo
        return T100CablelInfoLiveData.getInstance().value
    }

    /**
     * Needs an online cable whose controlIp AppUtils.checkIpAuthor accepts; missing cable info
     * counts as no authority.
     */
    private fun hasCableControlAuthor(): Boolean {
        val cableInfo = getCurrentCableInfo() ?: return false
        if (!cableInfo.cableOnline) return false
        return AppUtils.checkIpAuthor(cableInfo.controlIp)
    }

    /**
     * Null cable info or any m300VPowerState other than 1 reads as off.
     */
    private fun isCrawlerPowerOn(): Boolean {
        return getCurrentCableInfo()?.m300VPowerState?.toInt() == 1
    }

    private fun updateCrawlerConnectBackground() {
        binding?.img2btnCrawlerConnect?.setSelected(isCrawlerPowerOn())
    }

    //自动白平衡
    private fun initWhiteBalance() {
        // Only the value present right now is checked, so a later CameraInfoLiveData change does
        // not hide the button. Hiding it requests a relayout, so the remaining top buttons close
        // the gap.
        CameraInfoLiveData.getInstance().value?.let {
            //机型编号为8时去掉这个UI上的按钮
            if (it.typeNum == 8) {
                binding?.img2btnWhiteBalance?.visibility = View.GONE
                requestQuickMenuRowsLayoutUpdate()
            }
        }
        // Stored mode 0 is shown pressed and any other mode plain.
        if (CamWbalanceSetPopView.getModleShare() == 0) {
            binding?.img2btnWhiteBalance?.setBackgroundResource(R.drawable.bg_btn12x12_press)
        } else {
            binding?.img2btnWhiteBalance?.setBackgroundResource(R.drawable.bg_btn12x12)
        }
        binding?.img2btnWhiteBalance?.setOnClickListener {
            // From mode 0 a click stores 3 and calls setWhiteBlance with false; from any other
            // mode it stores 0 and passes true. Both calls send the stored red and blue offsets.
            if (CamWbalanceSetPopView.getModleShare() == 0) {

                CamWbalanceSetPopView.setModelShare(3)
                //切换成手动
                AllCameraControl.getInstance().setWhiteBlance(
                    false,
                    CamWbalanceSetPopView.getRedOffsetShare(),
                    CamWbalanceSetPopView.getBlueOffsetShare()
                )
                binding?.img2btnWhiteBalance?.setBackgroundResource(R.drawable.bg_btn12x12)
            } else {
                CamWbalanceSetPopView.setModelShare(0)
                //切换成自动
                AllCameraControl.getInstance().setWhiteBlance(
                    true,
                    CamWbalanceSetPopView.getRedOffsetShare(),
                    CamWbalanceSetPopView.getBlueOffsetShare()
                )
                binding?.img2btnWhiteBalance?.setBackgroundResource(R.drawable.bg_btn12x12_press)
            }
        }
    }

    // 标志位设置以及图片
    private fun setImageViewState(imgView: ImageView?, isOpen: Boolean) {
        if (isOpen) imgView?.setBackgroundResource(R.drawable.bg_btn12x12_press)
        else imgView?.setBackgroundResource(R.drawable.bg_btn12x12)
    }

    /**
     * Returns until the root has been measured. Top-row labels end at the top of macrosTv, while
     * macro labels may run down to the root's bottom padding edge. At the end, every label whose
     * id was not placed in this pass is hidden, such as one for a macro scrolled away or removed.
     */
    private fun updateHelpLabels() {
        val currentBinding = binding ?: return
        val root = currentBinding.root as ViewGroup
        if (root.width == 0 || root.height == 0) return

        val shownIds = linkedSetOf<Int>()
        val rootLocation = IntArray(2)
        root.getLocationOnScreen(rootLocation)
        val labelPadding = (4 * resources.displayMetrics.density).toInt()
        val topButtons = listOf(
            currentBinding.img2btnLaserSwitch to R.string.laserControl,
            currentBinding.img2btnWhiteBalance to R.string.autoWhiteBalance,
            currentBinding.img2btnCableDrumClutch to R.string.crawlerBrake,
            currentBinding.img2btnOverTurnAlarm to R.string.rollSafety,
            currentBinding.img2btnRetractAutoStop to R.string.retractAutoStop,
            currentBinding.img2btnScreenHeadChange to R.string.invertedControlMode,
            currentBinding.img2btnScreenLock to R.string.touchLock,
            currentBinding.img2btnControlAuthor to R.string.deviceControlSwitch,
            currentBinding.img2btnCrawlerConnect to R.string.crawlerConnectSwitch
        )
        val macroButtonsTop = currentBinding.macrosTv.top

        topButtons.forEach { (view, descriptionRes) ->
            showHelpLabel(
                rootLocation = rootLocation,
                padding = labelPadding,
                root = root,
                shownIds = shownIds,
                id = view.id,
                targetView = view,
                descriptionRes = descriptionRes,
                labelBottom = macroButtonsTop
            )
        }

        val recyclerView = currentBinding.cameraCtrlRv
        // Only attached children are visited; getOrNull skips children at NO_POSITION or at stale
        // positions, and types without a description get no label.
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val adapterPosition = recyclerView.getChildAdapterPosition(child)
            val item = ctrAdapter.data.getOrNull(adapterPosition) ?: continue
            val descriptionRes = macroDescriptionRes(item.first) ?: continue
            showHelpLabel(
                rootLocation = rootLocation,
                padding = labelPadding,
                root = root,
                shownIds = shownIds,
                id = -adapterPosition - 1,
                targetView = child,
                descriptionRes = descriptionRes,
                labelBottom = root.height - root.paddingBottom
            )
        }

        helpLabels.forEach { (id, label) ->
            if (id !in shownIds) {
                label.visibility = View.GONE
            }
        }
    }

    /**
     * Labels are rotated 90 degrees, so their layout width runs down the screen from just below
     * the button to labelBottom. For example, a button at top 100 with height 60, padding 4 and
     * labelBottom 400 gives labelTop 164 and labelWidth 232.
     */
    private fun showHelpLabel(
        rootLocation: IntArray,
        padding: Int,
        root: ViewGroup,
        shownIds: MutableSet<Int>,
        id: Int,
        targetView: View,
        descriptionRes: Int,
        labelBottom: Int
    ) {
        if (!targetView.isShown || targetView.width == 0) return

        val location = IntArray(2)
        targetView.getLocationOnScreen(location)
        val labelLeft = location[0] - rootLocation[0]
        val labelTop = location[1] - rootLocation[1] + targetView.height + padding
        val labelWidth = labelBottom - labelTop - padding
        // A button that sticks out of the root horizontally, or has no room below it, gets no
        // label here, and updateHelpLabels then hides any label it had.
        if (labelWidth <= 0 || labelLeft < 0 || labelLeft + targetView.width > root.width) return

        shownIds.add(id)
        val label = helpLabels.getOrPut(id) {
            TextView(requireContext()).apply {
                this.id = View.generateViewId()
                setBackgroundResource(R.drawable.bg_rect_white)
                setTextColor(Color.BLACK)
                textSize = 14f
                gravity = Gravity.CENTER
                maxLines = 3
                setPadding(padding, padding, padding, padding)
                rotation = 90f
                isClickable = false
                // Added with a 1x1 size that is replaced below. The rotation turns the box around
                // its centre, so placement works on the unrotated box.
                root.addView(this, ConstraintLayout.LayoutParams(1, 1))
            }
        }

        val newText = getString(descriptionRes)
        if (label.text.toString() != newText) {
            label.text = newText
        }
        // Thickness is 65% of the button width, at least 1 px; layout params are replaced only
        // when a value changes, so not every pre-draw requests a new layout.
        val newHeight = (targetView.width * 0.65f).toInt().coerceAtLeast(1)
        if (label.layoutParams.width != labelWidth || label.layoutParams.height != newHeight) {
            label.layoutParams = label.layoutParams.apply {
                width = labelWidth
                height = newHeight
            }
        }
        label.visibility = View.VISIBLE

        // x and y place the unrotated box so that, once turned about its centre, its centre sits
        // at the button's horizontal middle and halfway down the label span.
        val buttonCenterX = labelLeft + targetView.width / 2f
        val labelCenterY = labelTop + labelWidth / 2f
        label.x = buttonCenterX - labelWidth / 2f
        label.y = labelCenterY - newHeight / 2f
    }

    /**
     * Types 0 to 3 share one description and 4 to 10 each have their own; any other type returns
     * null and gets no label.
     */
    private fun macroDescriptionRes(type: Int): Int? {
        return when (type) {
            1, 3, 0, 2 -> R.string.quick_menu_help_macro_rotate
            4 -> R.string.quick_menu_help_macro_up_90
            5 -> R.string.quick_menu_help_macro_down_90
            6 -> R.string.quick_menu_help_macro_left_90
            7 -> R.string.quick_menu_help_macro_right_90
            8 -> R.string.quick_menu_help_macro_pipe_diameter
            9 -> R.string.quick_menu_help_macro_water_level
            10 -> R.string.quick_menu_help_macro_inclination
            else -> null
        }
    }

    /**
     * The pre-draw listener and the pending recheck are removed while binding is still set,
     * because both are reached through it. The labels go with the view, so the map is cleared, and
     * the view model's ptzJob is cancelled.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding?.root?.viewTreeObserver?.removeOnPreDrawListener(helpLayoutListener)
        helpLabels.clear()
        isControlAuthorPressed = false
        binding?.img2btnControlAuthor?.removeCallbacks(authorCheckRunn)
        model.ptzJob?.cancel()
        binding = null
        rootView = null
    }

    /**
     * Shared with the RecyclerView; each layout calculation overwrites its spacing.
     */
    private val macroItemDecoration = HorizontalMarginItemDecoration(50)
    private var cachedUnavailableMacroTypes: Set<Int> = emptySet()
    /**
     * Null until the first refresh, so the first snapshot compares as changed unless the provider
     * itself returns null.
     */
    private var lastPtzMacroCapabilitySnapshot: PtzMacroAvailabilityProvider.CapabilitySnapshot? = null
    /**
     * Kept as one instance so removeCallbacks cancels the exact Runnable that was posted.
     */
    private val authorCheckRunn = Runnable {
        checkDevAuthor()
    }

    companion object {
        /**
         * Serialises the whole macro info object and overwrites the stored value; when mGson is
         * null an empty string is stored instead.
         */
        fun addBtnToMacroList(qInfo: QuickMenuMacroInfo) {
            val string = BaseApplication.mGson?.toJson(qInfo) ?: ""
            HmxAbroadSharepreferenceUtil.setQuickMenuMacroList(string)
        }

        /**
         * A parse failure or a null parse result falls back to a default QuickMenuMacroInfo, so
         * callers always get an object.
         */
        fun getMacroList(): QuickMenuMacroInfo {
            val oldQMenuMacroListInfo = HmxAbroadSharepreferenceUtil.getQuickMenuMacroList()
            try {
                val old = BaseApplication.mGson.fromJson(
                    oldQMenuMacroListInfo,
                    QuickMenuMacroInfo::class.java
                )
                    ?: QuickMenuMacroInfo()
                return old
            } catch (e: Exception) {
                e.printStackTrace()
                return QuickMenuMacroInfo()
            }
        }
    }

    /**
     * Replaced in onViewCreated with the stored list before any listener reads it.
     */
    private var mQMenuMacroListInfo = QuickMenuMacroInfo()

}
