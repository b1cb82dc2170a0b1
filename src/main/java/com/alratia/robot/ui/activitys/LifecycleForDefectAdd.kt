/*
 * Observes the host's lifecycle and, on create, wires the add-defect button, the free-text button
 * and a shared LiveData flag so that each opens a defect dialog chosen by the current project's
 * standard. A fresh DefectItem is kept in defectItem, and the public callback properties later
 * replace or fill it, close the fragment tagged defectPictureDialog, switch the recording
 * controls, and chain from main-code selection to a character-select or comment dialog. onCreate
 * must run before any of this, since it builds the repository and all listeners.
 */
package com.alratia.robot.ui.activitys

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.alratia.R
import com.alratia.databinding.ActivityHmxmainBinding
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.ProjectDatabase
import com.alratia.robot.helper.dao.ProjectRepository
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.model.DefectItem
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.dialog.DefectCommentDialog
import com.alratia.robot.ui.dialog.DefectProcessDialogFragment
import com.alratia.robot.ui.dialog.DefectSelectDialog
import com.alratia.robot.ui.dialog.LocalDefectDialogFragment
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmxConstant
import com.licheedev.myutils.LogPlus

class LifecycleForDefectAdd(
    owner: LifecycleOwner,
    db: ActivityHmxmainBinding?,
    fragmentManager: FragmentManager,
    val model: HmxMainViewModel
) :
    LifecycleObserver {

    /**
     * Every view access below uses safe calls, so a null binding silently skips UI work;
     * initDbHelper is the exception and throws.
     */
    private var binding: ActivityHmxmainBinding? = db
    private var myOwner: LifecycleOwner? = null
    private var mFragmentManager: FragmentManager? = null
    private val TAG = "LifecycleForGesture"
    /**
     * Set only in initDbHelper during onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dbHelper: ProjectRepository

    init {
        myOwner = owner
        mFragmentManager = fragmentManager
    }

    fun initDbHelper() {
        // Needs a non-null binding with a root view, otherwise the !! throws NullPointerException
        // before the repository is built.
        dbHelper = ProjectRepository(ProjectDatabase.getInstance(binding?.root?.context!!).projectDao())
    }

    /**
     * The LiveData observer is tied to myOwner, so it stops when the owner is destroyed; the flag
     * is cleared before the dialog opens so that a redelivered value with addDefectAction still
     * true does not open it a second time.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // 初始化数据库帮助类
        initDbHelper()

        /// 缺陷项集合操作
        binding?.img2btnAddEvent?.setOnClickListener { addEventFirst() }
        initFreeTextClick()
        // 监听回调处理添加缺陷的问题
        MainDevOperatorLivedata.getInstance().observe(myOwner!!, { values ->
            if (values.addDefectAction) {
                // 重置数据
                MainDevOperatorLivedata.addDefectOperate(false)
                // 添加缺陷项集合
                addEventFirst()
            }
        })
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
    }

    /**
     * When run, empties the shared OSD free text.
     */
    private val mFreeTextClearRunn = Runnable { HmxConstant.OSD_FREE_TEXT = "" }


    /// 缺陷项集合操作，第一步添加
    var defectItem: DefectItem? = null


    /**
     * 添加缺陷集合条件
     */
    private fun addEventFirst() {
        // The unit comes from the current section, else the current project, else 0; for example,
        // no section and a project with unitSelect 1 gives 1.
        val item = HmiUipAppConstants.currentSection
        val unitSelect = item?.unitSelect ?: HmiUipAppConstants.currentProject?.unitSelect ?: 0
        defectItem = DefectItem(unitSelect = unitSelect)
        val standard = model.projectInfo.value?.standard
        LogPlus.e("当前的标准===>$standard")
        // 跳转到新的页面
        if (model.projectInfo.value?.standard == "Simple Project") {
            // Only the exact standard "Simple Project" takes this branch; any other value,
            // including a null projectInfo, opens the local defect dialog instead.
            val newInstance = DefectProcessDialogFragment.newInstance()
            newInstance.show(mFragmentManager!!, " DefectProcessDialogFragment")
        } else {
            val instance = LocalDefectDialogFragment.newInstance()
            // On confirm, the returned section form is pushed to the view model's OSD update, and
            // the second value is ignored.
            instance.onConfirmCallback = { appSectionForm, values ->
                model.updateDefectOSD(appSectionForm)
            }
            instance.show(mFragmentManager!!, "LocalDefectDialogFragment")
        }
    }

    /**
     * 添加缺陷图片后点击弹出来；事件
     */
    private fun showDefectDialogAfterCapture() {
        // Re-enables capture, disables the recording control and hides the capture-confirm button,
        // which is the reverse of onCapturePathClick.
        binding?.img2btnCapture?.isEnabled = true
        binding?.cmtRecording?.isEnabled = false
        binding?.img2btnDefectCaptureSure?.visibility = View.GONE
    }

    private fun initFreeTextClick() {
        binding?.tv2btnFreeText?.setOnClickListener { // 跳转页面获取备注内容
            val standard = model.projectInfo.value?.standard
            LogPlus.e("当前的标准===>$standard")
            // 跳转到新的页面
            if (model.projectInfo.value?.standard == "Simple Project") {
                // Falls back to "Comment" when the binding, context or resources are null.
                val comment = binding?.root?.context?.resources?.getString(R.string.aaaFreeText) ?: "Comment"
                // Opens the process dialog with 1 and the comment label, whereas addEventFirst
                // opens it with no arguments.
                val newInstance = DefectProcessDialogFragment.newInstance(1, comment)
                newInstance.show(mFragmentManager!!, "InputCommentDialog")
            } else {
                // Unlike addEventFirst, no confirm callback is set here, so confirming does not
                // update the OSD.
                val instance = LocalDefectDialogFragment.newInstance()
                instance.show(mFragmentManager!!, "LocalDefectDialogFragment")
            }
        }
    }

    /**
     * Ignores the item it receives; it removes the picture dialog only if one with that tag is
     * attached, and commit() applies the removal asynchronously.
     */
    val onSaveBtnClick: (DefectItem) -> Unit = {
        val findFragmentByTag = mFragmentManager?.findFragmentByTag("defectPictureDialog")
        findFragmentByTag?.let {
            mFragmentManager?.beginTransaction()?.remove(findFragmentByTag)?.commit()
        }
    }

    /**
     * Keeps the chosen item as the current defect and locks both recording controls until
     * onDismissClick re-enables them.
     */
    val onCapturePathClick: (DefectItem) -> Unit = {
        defectItem = it
        binding?.cmtRecording?.isEnabled = false
        binding?.img2btnRecord?.isEnabled = false
        binding?.img2btnDefectCaptureSure?.visibility = View.VISIBLE
    }

    /**
     * Same removal as onSaveBtnClick, but it also gives back the recording controls that
     * onCapturePathClick disabled.
     */
    val onDismissClick: () -> Unit = {
        val findFragmentByTag = mFragmentManager?.findFragmentByTag("defectPictureDialog")
        findFragmentByTag?.let {
            mFragmentManager?.beginTransaction()?.remove(findFragmentByTag)?.commit()
        }
        binding?.cmtRecording?.isEnabled = true
        binding?.img2btnRecord?.isEnabled = true
    }

    val onDefectCommentClick: (DefectItem) -> Unit = {
    }

    /**
     * Opens the comment dialog for the given item, not for the stored defectItem.
     */
    val onDefectPositionClick: (DefectItem) -> Unit = {
        val instance = DefectCommentDialog.getInstance(it, onDefectCommentClick)
        FragmentUtil.showDialogFragment(mFragmentManager, instance, "defectCommentDialog")
    }

    val onDefectCharItem1SelectClick: (ReportStandardCodeInfo, Int) -> Unit =
        { reportStandardCodeInfo, i ->
        }

    /**
     * The code is written into defectItem only if one exists. A non-zero index, such as 2, opens
     * the level-1 character select for the new main code, while index 0 goes straight to the
     * comment dialog, and only when defectItem is non-null.
     */
    val onDefectMainCodeSelectClick: (ReportStandardCodeInfo, Int) -> Unit =
        { reportStandardCodeInfo, i ->
            defectItem?.apply {
                mainCode = reportStandardCodeInfo.code
            }
            if (i != 0) {
                val instance = DefectSelectDialog.getInstance(
                    defectItem?.mainCode,
                    1,
                    onDefectCharItem1SelectClick
                )
                FragmentUtil.showDialogFragment(
                    mFragmentManager,
                    instance,
                    "defectSelectDialogChar1"
                )
            } else {
                defectItem?.apply {
                    val instance = DefectCommentDialog.getInstance(this, onDefectCommentClick)
                    FragmentUtil.showDialogFragment(mFragmentManager, instance, "defectCommentDialog")
                }
            }
        }

}
