/*
 * Shows a dialog for entering the device activation code, titled with the device UID from the
 * crawl-info live data. When the user confirms, the input must be exactly 24 characters long.
 * Spaces are then removed, and the code is sent through the crawler control helper. A PTZ stop
 * command is then scheduled through the delay helper.
 */
package com.alratia.T100.ui

import android.content.Context
import android.text.TextUtils

import androidx.fragment.app.FragmentManager

import com.alratia.R
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.util.TaskDelayHelper
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.ui.dialogs.InputDialog
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.LogThreadUtil

class RegisterShowUtil(private var mContext: Context?, private var mFragmentManager: FragmentManager?) {
    private var registInputDialog: InputDialog? = null
    private var mRunnStopRegister = Runnable {
        AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.PTZ_Stop)
    }
    private var mlastShowRegisterStateTime = 0L
    private var mTaskDelayHelper: TaskDelayHelper? = TaskDelayHelper()

    fun showRegisterInputDialog() {
        if (registInputDialog != null) {
            registInputDialog = null
        }
        // The title is the Uid label plus the device UID. String templates turn a null context or
        // missing info into the text "null".
        registInputDialog = InputDialog.getInstance(
            mContext?.getString(R.string.Uid) + "  " + T100CrawlInfoLiveData.getInstance().value?.garnelioBaseInfo?.devUid,
            null,
            mContext?.getString(R.string.main_enteractivationcode), 40, 40,
            2, true
        )
        registInputDialog?.setOnCancelSureListener(object :OnCancelSureListener{
            override fun sure(data: Any?) {
                val input: String = data as String
                // Input that is rejected is logged and shown as a toast, and nothing is sent. The
                // length is checked before spaces are removed.
                if(input.length != 24){
                    LogThreadUtil.writeActionLog("设备激活-激活码不合法：$input")
                    BaseApplication.toast(mContext?.getString(R.string.main_codeisnotvalid))
                    return
                }
                val enterStr = input.replace(" ".toRegex(), "")
                // An entry made only of spaces becomes empty here and is ignored without a
                // message.
                if (!TextUtils.isEmpty(enterStr)) {
                    LogThreadUtil.writeActionLog("设备激活-激活码：$enterStr")
                    AllCrawlerControlHelper.getInstance().setRegistrationCode(enterStr)
                    mlastShowRegisterStateTime = 0
                    // Posted under the key registerSet with delay 5, so the PTZ gets PTZ_Stop some
                    // time after the code is sent.
                    mTaskDelayHelper?.postDelay("registerSet", 5, mRunnStopRegister)
                }
            }

            override fun cancel() {
            }
        })
        FragmentUtil.showDialogFragment(mFragmentManager, registInputDialog, "RemindChooseDialog")
    }
}
