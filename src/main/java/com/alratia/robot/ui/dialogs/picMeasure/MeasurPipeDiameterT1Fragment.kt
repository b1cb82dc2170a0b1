/*
 * Runs a three-shot pipe-diameter measurement by turning the pan-tilt head's roll axis to about 0,
 * 120 and 240 degrees and asking for a capture at each stop. startMeasureAndGetFirstPic resets the
 * stage flags, switches the laser on, brings the head to the top, takes the first image and starts
 * a rightward sweep. setPtzPitchAndRollAngle then watches for the roll angle entering the 100–140
 * and 220–260 bands and runs the second and third stops as background jobs on executorService.
 * Every command is a key posted to mViewModel's LiveData, and every job checks mIsStop between
 * sleeps so a stop request ends the sequence. Protocol type 2 is sent an absolute target angle and
 * waited on; any other type is nudged with timed moves.
 */
package com.alratia.robot.ui.dialogs.picMeasure

import android.util.Log
import com.alratia.T100.datas.T100CrawlInfoLiveData
import kotlin.math.abs

/**
 * Only the motion sequencing and the move-time table are defined here; the m-prefixed state,
 * executorService and setImage are declared outside this class.
 */
open class MeasurPipeDiameterT1Fragment: MeasurPipeDiameterFragment() {

    override fun setPtzPitchAndRollAngle() {
        // The second stop starts only once per run: roll in [100,140), stage two still pending,
        // stage one finished and exactly one picture in mPicVector. Clearing mRollAngleTwoBle
        // straight away stops later angle updates from launching a second job.
        if (mPtzRollAngle in 100.0..<140.0  && mRollAngleTwoBle && !mRollAngleFirstBle && mPicVector.size == 1){
            Log.e(TAG,
                "-----------------2222222222222--------------setPtzPitchAndRollAngle: $mPtzRollAngle")
            mRollAngleTwoBle = false
            // Halts the rightward sweep started after the first picture before positioning begins.
            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Stop)

            executorService.execute(Thread {
                val protocolType = T100CrawlInfoLiveData.getInstance().value?.protocolType
                //garnelio
                if (protocolType == 2) {
                    mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_setMoveToAngle120)
                    // 等待banma 转到指定角度
                    while (!(mPtzRollAngle in 110.0..130.0) && !mIsStop) {
                        Log.d(
                            TAG,
                            "setPtzPitchAndRollAngle:secondPicture: $mPtzRollAngle,$mPtzPitchAngle"
                        )
                        Thread.sleep(1000L)
                    }
                }
                //l2
                else {
                    mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_setSpeedMin)
                    Thread.sleep(1000)

                    // Closed-loop nudging: each pass moves toward 120, sleeps for a time chosen
                    // from the remaining error, stops and waits 800 ms before the angle is read
                    // again. Example: roll 104 gives an error of 16, so the head moves right for
                    // 150 ms.
                    while (!(mPtzRollAngle in 119.0..121.0) && !mIsStop) {
                        Log.d(
                            TAG,
                            "setPtzPitchAndRollAngle2: "
                        )
                        // Any roll below 121 moves right and anything else moves left, so 125
                        // gives a left move with an error of 5.
                        if (mPtzRollAngle < 121) {
                            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_MoveRight)
                        } else {
                            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_MoveLeft)
                        }
                        val needMoveTime =
                            getPtzMoevTimeByAngel(abs(mPtzRollAngle - 120))
                        Log.d(TAG, "-----------setPtzPitchAndRollAngle: $needMoveTime  $mPtzRollAngle")
                        Thread.sleep(needMoveTime)
                        // Breaking here skips the Stop post; the mIsStop checks further down then
                        // end the job before any capture.
                        if (mIsStop) break
                        mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Stop)
                        Thread.sleep(800)
                    }
                }
                Thread.sleep(1000)
                mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_AutoFocuse)
                Thread.sleep(1500)
                if (mIsStop) return@Thread
                // Slot 1 stores the roll actually read at capture time, not the 120 target, so a
                // reading of 119.4 is what gets kept.
                mAngleInCapture[1] = mPtzRollAngle
                // Posting the path asks for the second image; setImage(2) follows after a
                // one-second wait.
                mViewModel?.mMainAcCapturePathLiveData?.postValue(MeasureConstant.measurePipeDiameterPath2)
                Thread.sleep(1000)
                // Speed goes back to mid before the sweep resumes toward the third band.
                mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_setSpeedMid)
                setImage(2)
                Thread.sleep(3000)
                if (mIsStop) return@Thread
                // Resumes the rightward sweep so the roll angle eventually reaches the 220–260
                // band and starts the third stop.
                mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_MoveRight)
            })
        }
        // The third stop mirrors the second but needs stage two finished and two pictures in
        // mPicVector.
        if (mPtzRollAngle in 220.0..<260.0 && mRollAngleThreeBle && !mRollAngleFirstBle && !mRollAngleTwoBle && mPicVector.size == 2){
            Log.e(TAG, "**********************333333333333333**********************setPtzPitchAndRollAngle: $mPtzRollAngle")
            mRollAngleThreeBle = false
            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Stop)

            executorService.execute(Thread {
                val protocolType = T100CrawlInfoLiveData.getInstance().value?.protocolType
                //garnelio
                if (protocolType  == 2) {
                    mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_setMoveToAngle240)
                    // 等待banma 转到指定角度
                    while (!(mPtzRollAngle in 230.0..250.0) && !mIsStop) {
                        Thread.sleep(1000L)
                    }
                }
                //l2
                else {
                    mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_setSpeedMin)
                    Thread.sleep(1000)

                    // Same nudging as the second stop around 240; for example roll 255 is at or
                    // above 241, so it moves left for 150 ms with an error of 15.
                    while (!(mPtzRollAngle in 239.0..241.0) && !mIsStop) {
                        Log.d(
                            TAG,
                            "setPtzPitchAndRollAngle3: "
                        )
                        if (mPtzRollAngle < 241) {
                            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_MoveRight)
                        } else {
                            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_MoveLeft)
                        }
                        val needMoveTime =
                            getPtzMoevTimeByAngel(abs(mPtzRollAngle - 240))
                        Log.d(TAG, "-----------setPtzPitchAndRollAngle2: $needMoveTime $mPtzRollAngle")
                        Thread.sleep(needMoveTime)
                        if (mIsStop) break
                        mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Stop)
                        Thread.sleep(800)
                    }
                }
                Thread.sleep(1000)
                mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_AutoFocuse)
                Thread.sleep(1500)
                if (mIsStop) return@Thread
                // Slot 2 holds the measured roll of the third capture.
                mAngleInCapture[2] = mPtzRollAngle
                mViewModel?.mMainAcCapturePathLiveData?.postValue(MeasureConstant.measurePipeDiameterPath3)
                Thread.sleep(1000)
                setImage(3)
                mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_setSpeedMid)
                Thread.sleep(3000)

                if (mIsStop) return@Thread
                // After the last picture the sequence ends by resetting the head and then
                // switching the laser off instead of sweeping again.
                mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Reset)
                Thread.sleep(1000)
                mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Laser_OFF)
            })
        }
    }

    override fun startMeasureAndGetFirstPic() {
        Log.d(TAG, "startMeasureAndGetFirstPic: ------,${mViewModel}")
        // All three stage flags are re-armed so that each band trigger can fire once in this run.
        mIsStop = false
        mRollAngleFirstBle = true
        mRollAngleTwoBle = true
        mRollAngleThreeBle = true
        executorService.execute(Thread {
            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_setSpeedMid)
            Thread.sleep(1000)
            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Laser_ON)
            Log.d(TAG, "startMeasureAndGetFirstPic: after open laser， $mIsStop")
            Thread.sleep(1000)
            if (mIsStop) return@Thread
            //厂商是否是bwell，bwell需要特殊处理，读取陀螺仪数据，主动控制分别转到0，120，240度位置
            Log.d(TAG, "startMeasureAndGetFirstPic: protocoltyep = ${T100CrawlInfoLiveData.getInstance().value?.protocolType}")
            // Protocol type 2 waits until both roll and pitch are within 10 degrees of zero,
            // allowing wrap-around; roll 355 with pitch 3 passes, and roll 15 keeps waiting.
            if (T100CrawlInfoLiveData.getInstance().value?.protocolType == 2){
                //garnelio setpostion
                Log.d(TAG, "startMeasureAndGetFirstPic: garnelio set top---")
                mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_setMoveToAngle00)
                while ((!(mPtzRollAngle >= 350 || mPtzRollAngle <= 10)  || !(mPtzPitchAngle >= 350 || mPtzPitchAngle <= 10)) && !mIsStop) {
                    Log.d(
                        TAG,
                        "startMeasureAndGetFirstPic: $mPtzRollAngle,$mPtzPitchAngle"
                    )
                    Thread.sleep(1000L)
                }
            }else{
                //l2，直接取第一个点正上方的照片
                Log.d(TAG, "startMeasureAndGetFirstPic: L2 Set top--1111111111111-")
                mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_ToTop)
                Log.d(TAG, "startMeasureAndGetFirstPic: ===============9999999999999")
                //等待云台转到正上方，停止时提前结束
                for (k in 0 until 7) {
                    Thread.sleep(1000L)
                    if (mIsStop) {
                        Log.d(TAG, "startMeasureAndGetFirstPic: Stop---------------------------")
                        break
                    }
                }
            }
            Log.d(TAG, "startMeasureAndGetFirstPic: ===========0000")
            // A stop during either wait ends the job before the Stop command and the capture.
            if (mIsStop) return@Thread
            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Stop)
            Thread.sleep(1000)
            Log.d(TAG, "startMeasureAndGetFirstPic: =================11111111111")
            //自动对焦
            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_AutoFocuse)
            Thread.sleep(1500)
            //获取照片
            mAngleInCapture[0] = mPtzRollAngle
            Log.d(TAG, "startMeasureAndGetFirstPic: ${MeasureConstant.measurePipeDiameterPath1}")
            mViewModel?.mMainAcCapturePathLiveData?.postValue(MeasureConstant.measurePipeDiameterPath1)
            //插入vector数据
            Thread.sleep(1000)
            setImage(1)
            // This flag is cleared only after setImage(1), and that is what allows the second-band
            // trigger in setPtzPitchAndRollAngle to fire.
            mRollAngleFirstBle = false
            // About three seconds of pause in one-second steps, so a stop request is seen before
            // the sweep starts.
            for (i in 0..2){
                Thread.sleep(1000L)
                if (mIsStop) return@Thread
            }

            if (mIsStop) return@Thread
            // Starts the rightward sweep that carries the roll angle into the second band.
            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_MoveRight)
        })
    }

    // 根据角度差返回云台移动时间（毫秒）
    override fun getPtzMoevTimeByAngel(angle: Float): Long {
        // Three buckets: under 20 degrees gives 150 ms, 20 up to under 60 gives 300 ms, and
        // anything larger gives 1000 ms; for example 45 gives 300.
        return if (angle < 20) 150
        else if (angle <60) 300
        else 1000
    }
}
