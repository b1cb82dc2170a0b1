/*
 * Builds a white-balance popup with a mode spinner and red and blue offset seek bars, persisting
 * each value in shared preferences and reporting all three to a listener. The popup is built on
 * the first showPopWin, which loads the values from preferences; later calls only toggle it. Every
 * change path ends in commitData, which saves both offsets and calls setModel with the cached mode
 * and offsets: spinner selection, releasing a seek bar, or a plus or minus button. Preference keys
 * carry the value of isbIsCameraHk as a suffix, so each camera kind keeps its own settings.
 */
package com.alratia.robot.ui.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.alratia.R
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.ScreenUtil

class CamWbalanceSetPopView(
    context: Context,
    baseView: View?,
    listener: OnJyBalanceModelListener
) : SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private var mContext: Context? = context
    private var mBaseView: View? = baseView
    private var mListener: OnJyBalanceModelListener? = listener
    /**
     * Cached values that commitData sends, so each must be updated before commitData runs.
     */
    var mBalanceModel = 0
    var mRedOffset = 0
    var mBlueOffset = 0
    var tvRedOffset: TextView? = null
    var tvBlueOffset: TextView? = null
    var mRedOffsetSeekbar: SeekBar? = null
    var mBlueOffsetSeekbar: SeekBar? = null
    private var myPopWin: MyPopupWindow? = null
    /**
     * Runs only while no window exists. The view and values are then reused for later shows, so
     * preferences are not reread.
     */
    private fun initPopWin() {
        //初始化参数
        mBalanceModel = getModleShare()
        mRedOffset = getRedOffsetShare()
        mBlueOffset = getBlueOffsetShare()
        val popView =
            LayoutInflater.from(mContext).inflate(R.layout.pwin_cam_wbalance_set, null)

        initClickView(popView)
        initSeekbarAndValue(popView)
        initModelSpinner(popView)
        initPopwindow(popView)
    }

    private fun initPopwindow(popView: View) {
        val unDisplayReocEx = ScreenUtil.unDisplayViewSize(popView)
        val location = IntArray(2)
        var x = 0
        var y = 0
        if (mBaseView != null) {
            mBaseView!!.getLocationInWindow(location)
            x = location[0]
            y = location[1]
        }
        // Width is fixed at 600, while height comes from measuring the inflated view. The window
        // is anchored at the base view's position in its window, or at 0,0 without a base view.
        myPopWin = MyPopupWindow(
            popView,
            600,
            unDisplayReocEx[1], true, x, y
        )
    }

    /**
     * 初始化 白平衡模式选择
     *
     * @param popView 弹窗的view
     */
    private fun initModelSpinner(popView: View) {
        val spModel = popView.findViewById<Spinner>(R.id.spBalanceModel)
        //创建ArrayAdapter对象
        val strModels =
            mContext?.resources?.getStringArray(R.array.JyWBalanceModel)
        val adapter: ArrayAdapter<String?> =
            object : ArrayAdapter<String?>(mContext!!, R.layout.android_spinner_item, strModels!!) {
                override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View {
                    // Only dropdown rows get colorBase text, and the closed spinner keeps the item
                    // layout's look.
                    val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
                    if (mContext != null) view.setTextColor(
                        mContext!!.resources.getColor(
                            R.color.colorBase
                        )
                    )
                    return view
                }
            }
        spModel.adapter = adapter
        // Android spinners commonly deliver onItemSelected for the initial selection, which here
        // stores and commits the same saved values again.
        spModel.setSelection(mBalanceModel)
        spModel.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The position index is stored as the mode number, so the order of the
                // JyWBalanceModel array defines what each mode value means.
                setModelShare(position)
                mBalanceModel = position
                commitData()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * 初始化SeekBar的初始值
     *
     * @param popView 弹窗的view
     */
    private fun initSeekbarAndValue(popView: View) {
        tvRedOffset = popView.findViewById(R.id.tvRedOffsetNum)
        tvBlueOffset = popView.findViewById(R.id.tvBlueOffsetNum)
        tvRedOffset?.setText(mRedOffset.toString())
        tvBlueOffset?.setText(mBlueOffset.toString())
        mRedOffsetSeekbar = popView.findViewById(R.id.sbRedOffset)
        mBlueOffsetSeekbar = popView.findViewById(R.id.sbBlueOffset)
        // Progress is set before the listener is attached, so setup fires no change callbacks.
        mRedOffsetSeekbar?.progress = getRedOffsetShare()
        mBlueOffsetSeekbar?.progress = getBlueOffsetShare()
        mRedOffsetSeekbar?.setOnSeekBarChangeListener(this)
        mBlueOffsetSeekbar?.setOnSeekBarChangeListener(this)
    }


    private fun initClickView(popView: View) {
        val imgCancelBset = popView.findViewById<ImageView>(R.id.img2btnCancelBset)
        imgCancelBset.setOnClickListener(this)
        val imgRedOffsetAdd = popView.findViewById<ImageView>(R.id.img2BtnRedOffsetAdd)
        val imgRedOffsetSub = popView.findViewById<ImageView>(R.id.img2BtnRedOffsetSub)
        imgRedOffsetAdd.setOnClickListener(this)
        imgRedOffsetSub.setOnClickListener(this)
        val imgBlueOffsetAdd = popView.findViewById<ImageView>(R.id.img2BtnBlueOffsetAdd)
        val imgBlueOffsetSub = popView.findViewById<ImageView>(R.id.img2BtnBlueOffsetSub)
        imgBlueOffsetAdd.setOnClickListener(this)
        imgBlueOffsetSub.setOnClickListener(this)
    }

    fun showPopWin(lview: View) {
        // Since the window is built here when missing, the first call always shows it.
        if (myPopWin == null) initPopWin()
        if (myPopWin != null && myPopWin!!.isShowing) {
            myPopWin!!.dismiss()
        } else {
            myPopWin?.showUpView2(mBaseView, lview.width)
        }
    }

    /**
     * False when the popup was never built.
     */
    val isShow: Boolean
        get() = myPopWin?.isShowing ?: false

    interface OnJyBalanceModelListener {
        fun setModel(modelNum: Int, redOffset: Int, blueOffset: Int)
    }

    /**
     * While dragging, only the cached value and label change, and nothing is saved or sent until
     * the touch ends. Progress set by the plus and minus buttons also arrives here, which updates
     * the cache before commitData reads it.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar?.id) {
            R.id.sbRedOffset -> {
                mRedOffset = seekBar.progress
                tvRedOffset?.text = progress.toString()
            }

            R.id.sbBlueOffset -> {
                mBlueOffset = seekBar.progress
                tvBlueOffset?.text = progress.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * The offset is saved here and again inside commitData.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        when (seekBar?.id) {
            R.id.sbRedOffset -> {
                mRedOffset = seekBar.progress
                setRedOffsetShare(seekBar.progress)
                commitData()
            }

            R.id.sbBlueOffset -> {
                mBlueOffset = seekBar.progress
                setBlueOffsetShare(seekBar.progress)
                commitData()
            }
        }
    }

    /**
     * Both offsets are saved even when only the mode changed, and the listener always receives all
     * three values.
     */
    private fun commitData() {
        setRedOffsetShare(mRedOffset)
        setBlueOffsetShare(mBlueOffset)
        mListener?.setModel(mBalanceModel, mRedOffset, mBlueOffset)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Cancel only closes the popup, since earlier changes were already saved and sent.
            R.id.img2btnCancelBset -> myPopWin?.dismiss()
            R.id.img2BtnRedOffsetAdd -> btnChangeSb(0, true)
            R.id.img2BtnRedOffsetSub -> btnChangeSb(0, false)
            R.id.img2BtnBlueOffsetAdd -> btnChangeSb(1, true)
            R.id.img2BtnBlueOffsetSub -> btnChangeSb(1, false)
        }
    }

    /**
     * 以按钮的方式改变进度
     * @param model 0-mRedOffsetSeekbar   1-mBlueOffsetSeekbar
     * @param isAdd true-增加  false-减少
     */
    private fun btnChangeSb(model: Int, isAdd: Boolean) {
        // model 1 picks the blue bar, and any other value picks the red one.
        var sb: SeekBar? = mRedOffsetSeekbar
        if (model == 1)
            sb = mBlueOffsetSeekbar
        // Steps by 1 and clamps to 0..max. For example, minus at progress 0 gives -1, which is
        // clamped to 0. Without a seek bar, max and progress are 0, and only commitData runs.
        val max = sb?.max ?: 0
        var to = sb?.progress ?: 0
        if (isAdd) {
            to++
            if (to >= max) {
                to = max
            }
        } else {
            to--
            if (to <= 0) {
                to = 0
            }
        }
        sb?.progress = to
        commitData()
    }

    companion object {
        /**
         * Base names for the preference keys, each extended at use by the isbIsCameraHk value.
         */
        private val JY_Balance_Model_Key =
            "CamWbalanceSetPopView_JY_Balance_Model_Key"
        private val JY_Balance_RedOffset =
            "CamWbalanceSetPopView_JY_Balance_RedOffset"
        private val JY_Balance_BlueOffset =
            "CamWbalanceSetPopView_JY_Balance_BlueOffset"

        /**
         * Returns 0 when nothing is saved for the current camera kind. The getters for the red and
         * blue offsets below behave the same way.
         */
        fun getModleShare(): Int {
            return BaseApplication.getSharedPreferences().getInt(
                JY_Balance_Model_Key + BaseApplication.context().isbIsCameraHk(),
                0
            )
        }

        fun setModelShare(model: Int) {
            // commit writes synchronously on the calling thread, which here is the UI listeners'
            // thread.
            BaseApplication.getSharedPreferences().edit().putInt(
                JY_Balance_Model_Key + BaseApplication.context().isbIsCameraHk(),
                model
            ).commit()
        }

        fun getRedOffsetShare(): Int {
            return BaseApplication.getSharedPreferences().getInt(
                JY_Balance_RedOffset + BaseApplication.context().isbIsCameraHk(),
                0
            )
        }

        fun setRedOffsetShare(redOffset: Int) {
            BaseApplication.getSharedPreferences().edit().putInt(
                JY_Balance_RedOffset + BaseApplication.context().isbIsCameraHk(),
                redOffset
            ).commit()
        }

        fun getBlueOffsetShare(): Int {
            return BaseApplication.getSharedPreferences().getInt(
                JY_Balance_BlueOffset + BaseApplication.context().isbIsCameraHk(),
                0
            )
        }

        fun setBlueOffsetShare(redOffset: Int) {
            BaseApplication.getSharedPreferences().edit().putInt(
                JY_Balance_BlueOffset + BaseApplication.context().isbIsCameraHk(),
                redOffset
            ).commit()
        }
    }
}
