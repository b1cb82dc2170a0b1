/*
 * Draws a playback controller over a BaseVideoView: a play/pause button, a seek bar and a second
 * progress bar with current and total time, speed buttons, and a motion layout that toggles on
 * tap. Player timer ticks and player events feed updateUI and the shared playing flag, which the
 * data-bound layout observes. User drags go through sendSeekEvent instead, which mutes timer
 * updates until a later player event turns them back on. onReceiverBind must run before any click
 * or update because it creates binding, and unbinding clears both the pending hide message and the
 * pending seek.
 */
package com.alratia.robot.ui.fragments.video.baseplayer

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.SeekBar

import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableBoolean

import com.alratia.R
import com.alratia.databinding.LayoutControllerCoverBinding
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.event.BundlePool
import com.kk.taurus.playerbase.log.PLog
import com.kk.taurus.playerbase.player.OnTimerUpdateListener
import com.kk.taurus.playerbase.receiver.BaseCover
import com.kk.taurus.playerbase.widget.BaseVideoView
import com.licheedev.myutils.LogPlus

/**
 * isFullScreen and the private playing flag are handed to the layout binding, so setting them
 * updates the views; showFull is read only once, when onViewClick sets the dismiss button's
 * visibility.
 */
class ControllerCover(
        val mContext: Context,
        val videoView: BaseVideoView,
        val videoPath: String,
        val isFullScreen: ObservableBoolean = ObservableBoolean(false),
        var showFull: Boolean = true
) : BaseCover(mContext), OnTimerUpdateListener {

    private val MSG_CODE_DELAY_HIDDEN_CONTROLLER = 101

    /**
     * While false, onTimerUpdate ignores ticks entirely, including its stop check, so the dragged
     * position stays on screen.
     */
    private var mTimerUpdateProgressEnable = true
    private var mControllerTopEnable = false

    /**
     * Called with false from imgKt and true from imgKj; the returned Float is shown as the speed
     * label, so 1.5 is shown as "X 1.5".
     */
    var onSpeedCallback: ((earrback:Boolean) -> Float)? = null
    var screenOnClicCallback: (() -> Unit)? = null

    lateinit var binding: LayoutControllerCoverBinding


    /**
     * Built from the first tick's duration and reset to null by event -99001, so the next source
     * gets a format from its own duration.
     */
    private var mTimeFormat: String? = null

    /**
     * Last buffer percentage from the timer, expected 0..100, used to derive the secondary
     * progress of both bars.
     */
    private var mBufferPercentage = 0
    /**
     * Stays -1 until the first release; the seek runnable does nothing while it is negative.
     */
    private var mSeekProgress = -1

    /**
     * Bound to the main looper, so the delayed hide message and the seek runnable both run on the
     * UI thread.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_CODE_DELAY_HIDDEN_CONTROLLER) {
                PLog.d(tag.toString(), "msg_delay_hidden...")
                setControllerState(false)
            }
        }
    }

    private val playing = ObservableBoolean(false)

    override fun onReceiverBind() {
        super.onReceiverBind()
        LogPlus.e("我来重新添加了==" + playing.get())
        // The non-null assertion throws if the inflated view has no data binding layout; every
        // later binding access depends on this having run.
        binding = DataBindingUtil.bind<LayoutControllerCoverBinding>(view)!!
        binding.playing = playing
        binding.videoPath = videoPath
        binding.fullSceen = isFullScreen
        binding.coverPlayerControllerSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener)
        onViewClick()
    }

    override fun onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow()
        val dataSource = groupValue["data_source"] as DataSource?
        mControllerTopEnable =
                groupValue.getBoolean("controller_top_enable", false)
        val screenSwitchEnable =
                groupValue.getBoolean("screen_switch_enable", true)

        // Resyncs the play button from the player itself each time the cover is attached.
        playing.set(videoView.isPlaying)
    }


    override fun onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow()
        playing.set(false)
        removeDelayHiddenMessage()
    }

    override fun onReceiverUnBind() {
        super.onReceiverUnBind()
        playing.set(false)
        removeDelayHiddenMessage()
        mHandler.removeCallbacks(mSeekEventRunnable)
    }

    fun onViewClick() {
        binding.rootMotion.setOnClickListener {
            val rootMotion = binding.rootMotion

            // Progress 1f means the motion layout sits at its end state, so a tap returns to
            // start; any other value, including mid-transition, runs to the end.
            if (rootMotion.progress == 1f) {
                rootMotion.transitionToStart()
            } else {
                rootMotion.transitionToEnd()
            }
        }
        binding.tv2btnDismiss.setOnClickListener {
            LogPlus.e("我来点击了==>" + binding.rootMotion.progress)
            screenOnClicCallback?.invoke()
        }

        binding.tv2btnDismiss.setVisibility(if (showFull) View.VISIBLE else View.GONE)


        binding.coverPlayerControllerImageViewPlayState.setOnClickListener {
            if (!playing.get()) {
                LogPlus.e("wolai ==" + (binding.progressBars.max - binding.progressBars.progress))
                // Within 1000 of the end, in the player's duration units, playback restarts from
                // 0: max 60000 with progress 59500 leaves 500 and replays, while progress 30000
                // resumes at 30000.
                if ((binding.progressBars.max - binding.progressBars.progress) < 1000) {
                    videoView.rePlay(0);
                } else {
                    videoView.start(binding.progressBars.progress)
                }
            } else {
                videoView.pause()
            }
            // The thumbnail is hidden after any tap on this button, whether it plays or pauses.
            binding.thumbImage.visibility = View.GONE
        }

        binding.imgKt.setOnClickListener {
            onSpeedCallback?.let {
                val call = it(false)
                binding.speedTv.text = "X " + call
                binding.speedTv.visibility = View.VISIBLE
                // Removing the pending hide first restarts the 3000 ms timer, so repeated taps
                // keep the label visible until 3 s after the last one.
                binding.speedTv.removeCallbacks(runable)
                binding.speedTv.postDelayed(runable, 3000)
            }
        }

        binding.imgKj.setOnClickListener {
            onSpeedCallback?.let {
                val call = it(true)
                binding.speedTv.text = "X " + call
                binding.speedTv.visibility = View.VISIBLE
                binding.speedTv.removeCallbacks(runable)
                binding.speedTv.postDelayed(runable, 3000)
            }
        }


    }

    val runable = Runnable {
        binding.speedTv.visibility = View.GONE
    }

    /**
     * Timer updates stop moving the bars until the seek completes or a resume event turns them
     * back on, so ticks cannot overwrite the dragged position. Each call replaces any pending
     * seek, so only the last release within 300 ms is sent.
     */
    private fun sendSeekEvent(progress: Int) {
        LogPlus.w("精度条--" + progress)
        mTimerUpdateProgressEnable = false
        mSeekProgress = progress
        mHandler.removeCallbacks(mSeekEventRunnable)
        mHandler.postDelayed(mSeekEventRunnable, 300)
    }


    private val onSeekBarChangeListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            sendSeekEvent(seekBar.progress)
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            //用户拖动时只刷新界面
            if(fromUser){
                // setSeekProgress also changes this bar's progress programmatically; the fromUser
                // check keeps those changes from calling updateUI again.
                updateUI(progress,seekBar.max)
            }
        }
    }


    /**
     * Showing only schedules the 5000 ms hide message and hiding only cancels it; this method
     * changes no view itself.
     */
    fun setControllerState(show: Boolean) {
        if (show) {
            sendDelayHiddenMessage()
        } else {
            removeDelayHiddenMessage()
        }
    }


    private fun sendDelayHiddenMessage() {
        // Removing first means repeated calls push the hide to 5000 ms after the latest call
        // rather than queuing several messages.
        removeDelayHiddenMessage()
        mHandler.sendEmptyMessageDelayed(MSG_CODE_DELAY_HIDDEN_CONTROLLER, 5000)
    }

    private fun removeDelayHiddenMessage() {
        mHandler.removeMessages(MSG_CODE_DELAY_HIDDEN_CONTROLLER)
    }

    override fun onCreateCoverView(context: Context): View {
        return View.inflate(context, R.layout.layout_controller_cover, null)
    }

    override fun getCoverLevel(): Int {
        // ErrorCover, by contrast, uses levelHigh(0).
        return levelLow(1)
    }


    /**
     * Sends the last released position through requestSeek under int_data, using a bundle from
     * BundlePool rather than a new Bundle.
     */
    private var mSeekEventRunnable: Runnable = Runnable {
        if (mSeekProgress < 0) {
            return@Runnable
        }
        val bundle = BundlePool.obtain()
        bundle.putInt("int_data", mSeekProgress)
        requestSeek(bundle)
    }


    private fun setCurrTime(curr: Int) {
        binding.coverPlayerControllerTextViewCurrTime.text = com.kk.taurus.playerbase.utils.TimeUtil.getTime(
                mTimeFormat, curr)
    }

    private fun setTotalTime(duration: Int) {
        binding.coverPlayerControllerTextViewTotalTime.text = com.kk.taurus.playerbase.utils.TimeUtil.getTime(
                mTimeFormat, duration)
    }

    private fun setSeekProgress(curr: Int, duration: Int) {
        binding.coverPlayerControllerSeekBar.max = duration
        binding.coverPlayerControllerSeekBar.progress = curr

        binding.progressBars.max = duration
        binding.progressBars.progress = curr

        // A buffer of 40 with duration 60000 gives 0.4 × 60000 = 24000; multiplying by 1f before
        // dividing keeps integer division from truncating the ratio to 0.
        val secondProgress = (mBufferPercentage * 1f / 100 * duration).toInt()
        setSecondProgress(secondProgress)
    }

    private fun setSecondProgress(secondProgress: Int) {
        binding.coverPlayerControllerSeekBar.secondaryProgress = secondProgress
        binding.progressBars.secondaryProgress = secondProgress
    }

    override fun onTimerUpdate(curr: Int, duration: Int, bufferPercentage: Int) {
        if (mTimerUpdateProgressEnable) {
            // The format depends on the duration, so it is chosen once from the first tick and
            // then reused.
            if (mTimeFormat == null) {
                mTimeFormat = com.kk.taurus.playerbase.utils.TimeUtil.getFormat(duration)
            }
            mBufferPercentage = bufferPercentage
            updateUI(curr, duration)
            // The player is asked to stop only when the position passes the duration and the state
            // getter reports 3; with no getter, the check is skipped.
            if (curr > duration && playerStateGetter != null && playerStateGetter!!.state == 3) {
                requestStop(null)
            }
        }
    }

    private fun updateUI(curr: Int, duration: Int) {
        setSeekProgress(curr, duration)
        setCurrTime(curr)
        setTotalTime(duration)
    }


    /**
     * Event -201 carries position and duration in int_arg1 and int_arg2 and redraws even while
     * timer updates are muted; the result is always null.
     */
    override fun onPrivateEvent(eventCode: Int, bundle: Bundle?): Bundle? {
        when (eventCode) {
            -201 -> {
                if (bundle != null) {
                    val curr = bundle.getInt("int_arg1")
                    val duration = bundle.getInt("int_arg2")
                    LogPlus.w("为什么一直回调-----------")
                    updateUI(curr, duration)
                }
            }
        }
        return null
    }

    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {
        when (eventCode) {
            -99001 -> {
                // Clears the buffer, time format and both bars to zero, then stores the bundle's
                // data source under data_source, where onCoverAttachedToWindow reads it back.
                mBufferPercentage = 0
                mTimeFormat = null

                updateUI(0, 0)

                val dataSource = bundle?.getSerializable("serializable_data") as DataSource?
                groupValue.putObject("data_source", dataSource)
            }
            -99017 -> {
                if (bundle != null) {
                    LogPlus.w("videoWidth=" + bundle.getInt("int_arg1")
                            + "...videoheight=" + bundle.getInt("int_arg2"));
                }
            }

            -99016, -99005 -> {
                playing.set(false)
            }
            -99014 -> {
                // Seek complete turns timer-driven progress back on and leaves playing as it is.
                mTimerUpdateProgressEnable = true
            }
            -99015, -99006, -99004 -> {
                // These events also turn timer-driven progress back on after a seek.
                mTimerUpdateProgressEnable = true
                playing.set(true)
            }
            -99031 -> {
                // Only int_data values 4 and 3 change the flag; other values and a null bundle
                // leave it as it is.
                when (bundle?.getInt("int_data")
                ) {
                    4 -> {
                        playing.set(false)
                    }
                    3 -> {
                        playing.set(true)
                    }
                }
            }
        }
    }


    override fun onReceiverEvent(eventCode: Int, bundle: Bundle?) {

    }

    /**
     * Any error code turns the play button back to its not-playing state.
     */
    override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {
        playing.set(false)
    }

}
