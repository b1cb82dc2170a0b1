/*
 * Shows a dialog for setting the crawler motor's maximum current in mA. The value is loaded from
 * shared preferences and shown in tvMaxMotor. It is then replaced either by a keypad entry or by
 * confirmed values observed on the activity-scoped HmxMainViewModel. doAfterCreateDialog runs
 * initOnClick first, which loads the stored value, and then initCrawlerMotorCurrentSync, which
 * binds mainModel, so later confirmed values overwrite the stored one. A keypad entry cancels the
 * view model's refresh, saves the value, passes it to the view model and sends it through
 * AllCrawlerControlHelper.
 */
package com.alratia.robot.ui.dialog

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alratia.R
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.databinding.DialogCrawlerMotorBinding
import com.alratia.robot.base.BaseVbDialogFragment
import com.alratia.robot.ui.activitys.HmxMainViewModel
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmiSharePreferenceUtils

/**
 *
 * 履带电机最大电流设置弹出框.
 *
 */
class CrawlerMotorDialog : BaseVbDialogFragment() {
    /**
     * Null until initCrawlerMotorCurrentSync binds it and again after doOnDismiss, so every call
     * on it in between is skipped silently.
     */
    private var mainModel: HmxMainViewModel? = null

    /**
     * The 10 default only shows briefly: initOnClick replaces it with the stored preference before
     * the label is first set.
     */
    var crawlerMotor = 10

    private var binding: DialogCrawlerMotorBinding? = null

    companion object {
        fun getInstance(): CrawlerMotorDialog {
            return CrawlerMotorDialog()
        }
    }

    override fun getRootView(): View {
        binding = DialogCrawlerMotorBinding.inflate(LayoutInflater.from(activity))
        return binding!!.root
    }

    override fun doAfterCreateDialog() {
        initOnClick()
        //同步履带电机最大电流
        initCrawlerMotorCurrentSync()
    }

    private fun initOnClick() {
        // 最大电流
        crawlerMotor = HmiSharePreferenceUtils.getCrawlerMaxMotor()
        updateCrawlerMotorText()
        binding?.tvMaxMotor?.setOnClickListener {
            val keypadDegreeDialog = KeypadDegreeDialog.getInstance(
                binding?.root?.context?.getString(R.string.aaaCurrent),
                "mA",
                crawlerMotor,
                65536
            ) {
                // The keypad callback hands back an untyped value; this cast throws if it is
                // anything but an Int.
                val result = it as Int
                // The refresh started in initCrawlerMotorCurrentSync is cancelled before the
                // entered value is applied, saved and sent.
                mainModel?.cancelCrawlerMotorCurrentRefresh()
                crawlerMotor = result
                updateCrawlerMotorText()
                //保存SP
                HmiSharePreferenceUtils.setCrawlerMaxMotor(crawlerMotor)
                //更新电机最大电流
                mainModel?.updateCrawlerMotorCurrent(crawlerMotor)
                //下发电机最大电流
                AllCrawlerControlHelper.getInstance()?.setMotorControlElect(crawlerMotor)
            }
            FragmentUtil.showDialogFragment(
                fragmentManager,
                keypadDegreeDialog,
                "KeypadDegreeDialog"
            )
        }

        //保存
        binding?.tvSave?.setOnClickListener {
            // This save also persists a value that arrived through the observer, which is
            // otherwise only shown and never written to preferences.
            HmiSharePreferenceUtils.setCrawlerMaxMotor(crawlerMotor)
            dismiss()
        }

        //取消
        binding?.tvCancel?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * 更新文本
     */
    private fun updateCrawlerMotorText() {
        binding?.tvMaxMotor?.text = "$crawlerMotor mA"
    }

    /**
     * 履带最大电流
     */
    private fun initCrawlerMotorCurrentSync() {
        activity?.let {
            // Taken from the activity's ViewModelStore, so the dialog shares the same
            // HmxMainViewModel instance as anything else on that activity.
            mainModel = ViewModelProvider(it).get(HmxMainViewModel::class.java)
            //监听电机最大电流确认数值变化信息
            mainModel?.crawlerMotorCurrentConfirmedValue?.observe(this) {
                crawlerMotor = it
                updateCrawlerMotorText()
            }
            // T100履带在线时
            if (T100CrawlInfoLiveData.getInstance().value?.crawlStateOnline == true) {
                //开启电机最大电流信息同步
                mainModel?.requestCrawlerMotorCurrentRefresh()
            }
        }
    }

    override fun doOnDismiss() {
        // Cleared so that callbacks running after dismissal hit the null-safe calls instead of
        // stale objects.
        mainModel = null
        binding = null
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    override fun setWidthScale(): Float {
        return 0.4984375f
    }

    override fun setHeightScale(): Float {
        return 0.474f
    }
}
