/*
 * Shows an error message over the player when an error event arrives and records whether it is
 * shown in the shared group under error_show. onErrorEvent reaches setErrorState(true) only while
 * mErrorShow is false, so later errors only update mStatus. Player events track the last position
 * from int_arg1 and reset it to 0 on -99001.
 */
package com.alratia.robot.ui.fragments.video.baseplayer

import android.content.Context
import android.os.Bundle
import android.view.View

import com.alratia.R
import com.alratia.databinding.LayoutErrorCoverBinding
import com.kk.taurus.playerbase.receiver.BaseCover

class ErrorCover(context: Context?) : BaseCover(context) {
    val STATUS_ERROR = -1
    val STATUS_UNDEFINE = 0
    var mStatus = STATUS_UNDEFINE
    private var mCurrPosition = 0
    private var mErrorShow = false
    override fun onCreateCoverView(context: Context): View {
        return View.inflate(context, R.layout.layout_error_cover, null)
    }

    private var binding: LayoutErrorCoverBinding? = null
    override fun onReceiverBind() {
        super.onReceiverBind()
        binding = LayoutErrorCoverBinding.bind(view)
        //不穿透上下事件
        binding?.root?.setOnTouchListener { v, event -> true }
    }

    override fun onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow()
    }

    override fun onReceiverUnBind() {
        super.onReceiverUnBind()
    }

    private fun setErrorInfo(errMsg: String) {
        // The non-null assertion throws if this runs before onReceiverBind has created the
        // binding.
        binding!!.errorInfo.text = errMsg
    }

    private fun setErrorState(show: Boolean) {
        mErrorShow = show
        // Showing also sends receiver event -111 to the other receivers, while hiding resets
        // mStatus; either way error_show in groupValue follows the new state.
        setCoverVisibility(if (show) View.VISIBLE else View.GONE)
        if (!show) {
            mStatus = STATUS_UNDEFINE
        } else {
            notifyReceiverEvent(-111, null)
        }
        groupValue.putBoolean("error_show", show)
    }

    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
        when (eventCode) {
            -99019 -> {
                // A null bundle stores position 0.
                var curr = 0
                if (bundle != null) {
                    curr = bundle.getInt("int_arg1")
                }
                mCurrPosition = curr
            }
            -99001 -> {
                mCurrPosition = 0
            }
        }
    }

    override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {
        // mStatus becomes STATUS_ERROR on every error, but the text and visibility are set only
        // while the cover is not already shown.
        mStatus = STATUS_ERROR
        if (!mErrorShow) {
            setErrorInfo(context.getString(R.string.video_failed_load))
            setErrorState(true)
        }
    }

    override fun onReceiverEvent(eventCode: Int, bundle: Bundle?) {}
    override fun getCoverLevel(): Int {
        return levelHigh(0)
    }
}
