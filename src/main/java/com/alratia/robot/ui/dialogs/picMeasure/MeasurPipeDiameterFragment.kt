/*
 * Runs a three-shot pipe diameter measurement inside a dialog. It resets the pan-tilt head and
 * turns the laser on, then takes one picture at the top and two more at roll angles near 120 and
 * 240 degrees. It hands the three saved files to PipeMeasureUtil, which returns the diameter.
 * Commands and capture paths go out through LiveData on an activity-scoped view model, and
 * roll-angle updates coming back drive setPtzPitchAndRollAngle, which starts each later capture
 * once the earlier flags and the picture count match. Worker threads sleep between steps and poll
 * mIsStop so a dismiss aborts them, while view changes go through post.
 */
package com.alratia.robot.ui.dialogs.picMeasure

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.alratia.R
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.cameralibrary.MyOsdDbHelper
import com.alratia.cameralibrary.PipeMeasureInfo
import com.alratia.databinding.DialogFragmentMeasurPipediameterBinding
import com.alratia.pipemeasurelibrary.bean.Point2d
import com.alratia.pipemeasurelibrary.main.PipeMeasureUtil
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.BaseVbDialogFragment2
import com.alratia.robot.common.OsdEngin
import com.alratia.robot.model.device_bean.L2CablelInfoLiveData
import com.alratia.robot.ui.dialogs.PicEditRemindDialog
import com.alratia.robot.ui.fragments.DialogEdtNormalFragment
import com.alratia.robot.utils.BitmapUtils
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.SonarSaveImg
import com.alratia.robot.utils.StreamUtil
import com.google.gson.Gson
import java.io.File
import java.util.Locale
import java.util.Vector
import java.util.concurrent.Executors
import kotlin.math.abs

open class MeasurPipeDiameterFragment : BaseVbDialogFragment2(){
    /**
     * Assigned in getRootView, so every view access uses a safe call and is skipped while this is
     * null.
     */
    var binding: DialogFragmentMeasurPipediameterBinding?=null
    /**
     * Diameter in mm from the last measurePipeDiameter run; stays 0 until then and is stored in
     * the history record.
     */
    var mResultValues: Float=0f
    /**
     * Makes initMeasure load the library configuration only once per fragment instance.
     */
    private var mIsInit = false
    internal var mViewModel: MeasurePipeDiameterViewModel? = null
    /**
     * Written by the LiveData observers on the main thread; the capture threads poll it while they
     * step the head.
     */
    internal var mPtzRollAngle=0f
    internal var mPtzPitchAngle=0f
    /**
     * Timestamp that limits the pose animation in setPtzAngleAnimation to one run per second.
     */
    private var mLastSetPtzAnimationTime:Long=0L
    protected val TAG: String = "MeasurPipeDiameterFg"
    /**
     * Set on dismiss and reset at the start of a measurement; every worker loop checks it between
     * sleeps and exits early.
     */
    internal var mIsStop=false
    /**
     * Decoded, unrotated captures in capture order; its size (1, then 2) gates the second and
     * third capture steps.
     */
    internal var mPicVector: Vector<Bitmap?> = Vector()
    /**
     * Capture paths kept at the same indexes as mPicVector and passed as a whole to the
     * measurement library.
     */
    private var mPicPathVector: Vector<String?> = Vector()
    /**
     * Copies rotated 90 degrees for display, later replaced by the marked versions; saving needs
     * exactly three.
     */
    private var mPicVectorTemp: Vector<Bitmap> = Vector()
    /**
     * Roll angle at each of the three captures (indexes 0 to 2), written to the debug text file
     * with the result points.
     */
    internal var mAngleInCapture = FloatArray(3)
    /**
     * Each flag lets its capture step run once: the first is cleared after picture 1, the other
     * two when their threads start.
     */
    internal var mRollAngleFirstBle=true
    internal var mRollAngleTwoBle=true
    internal var mRollAngleThreeBle=true
    /**
     * Runs the capture sequences off the main thread; shut down in onDestroy.
     */
    internal val executorService = Executors.newFixedThreadPool(4)

    init {
        // Makes sure the directory for the first capture file exists before any capture is
        // requested.
        val parentFile= File(MeasureConstant.measurePipeDiameterPath1).getParentFile()
        if (!parentFile.exists()) {
            parentFile.mkdirs()
        }
    }

    /**
     * Unit string stored with each history record.
     */
    private var mUnit="mm"

    override fun getRootView(): View {
        val inflater = LayoutInflater.from(activity)
        binding= DialogFragmentMeasurPipediameterBinding.inflate(inflater)
        return binding!!.root
    }

    /**
     * Called on every roll-angle update. Example: the roll reads 105, picture 1 is done, step two
     * is still pending and one bitmap is held, so the second sequence starts. Later readings
     * between 100 and 140 do nothing because mRollAngleTwoBle is now false.
     */
    protected open fun setPtzPitchAndRollAngle() {
        Log.d(TAG,"setPtzPitchAndRollAngle: 888*********,"+mPtzRollAngle+","+mRollAngleFirstBle+","+mPicVector.size)
        if (mPtzRollAngle>=100 && mPtzRollAngle<140  && mRollAngleTwoBle && !mRollAngleFirstBle && mPicVector.size==1){
            Log.e(TAG,"-------------------------------setPtzPitchAndRollAngle: "+mPtzRollAngle)
            mRollAngleTwoBle=false
            // Halts the head's continuous rotation before the fine positioning loop starts.
            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Stop)

            val thread = Thread {
                Thread.sleep(2000)

                // turn the ptz step by step until the roll angle is near 120 degrees
                do {
                    // Accepts the position within ±3 degrees of 120, or stops when the dialog is
                    // dismissed.
                    if ((mPtzRollAngle >= 117 && mPtzRollAngle <= 123) || mIsStop) {
                        break
                    }
                    if(mPtzRollAngle<123){
                        mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_MoveRight)
                    }else{
                        mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_MoveLeft)
                    }
                    // Pulse length depends on the remaining distance: at 100 degrees the gap is
                    // 20, giving a 50 ms move; at 70 the gap is 50, giving 100 ms.
                    Thread.sleep(getPtzMoevTimeByAngel((abs(mPtzRollAngle-120))))
                    if (mIsStop){
                        break
                    }
                    // Stopping and waiting 1.5 s lets the next roll reading reflect the position
                    // where the head came to rest before the next correction.
                    mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Stop)
                    Thread.sleep(1500)
                } while (!mIsStop)

                Thread.sleep(2000)
                if (mIsStop){
                    return@Thread
                }
                // Records the angle at which picture 2 is taken.
                mAngleInCapture[1]=mPtzRollAngle
                // Posting the path asks the observer to capture into that file; setImage then
                // waits for the file to appear.
                mViewModel?.mMainAcCapturePathLiveData?.postValue(MeasureConstant.measurePipeDiameterPath2)
                Thread.sleep(1000)
                // Blocks until the file exists, then posts the decode, which brings mPicVector to
                // size 2 as the third window requires.
                setImage(2)

                Thread.sleep(3000)
                if (mIsStop){
                    return@Thread
                }
                // Resumes rotation so later roll updates reach the 220–260 window.
                mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_MoveRight)
            }
            executorService.execute(thread)
        }

        // Same pattern as the second step, with a 220–260 entry window, a 240±3 target, and two
        // pictures already held.
        if (mPtzRollAngle>=220 && mPtzRollAngle<260  && mRollAngleThreeBle && !mRollAngleFirstBle &&!mRollAngleTwoBle && mPicVector.size==2){
            mRollAngleThreeBle=false
            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Stop)

            val thread = Thread {
                Thread.sleep(2000)

                // turn the ptz step by step until the roll angle is near 240 degrees
                do {
                    if ((mPtzRollAngle >= 237 && mPtzRollAngle <= 243) || mIsStop) {
                        break
                    }
                    if(mPtzRollAngle<243){
                        mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_MoveRight)
                    }else{
                        mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_MoveLeft)
                    }
                    Thread.sleep(getPtzMoevTimeByAngel((abs(mPtzRollAngle-240))))
                    if (mIsStop){
                        break
                    }
                    mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Stop)
                    Thread.sleep(1500)
                } while (!mIsStop)

                Thread.sleep(2000)
                if (mIsStop){
                    return@Thread
                }
                mAngleInCapture[2]=mPtzRollAngle
                mViewModel?.mMainAcCapturePathLiveData?.postValue(MeasureConstant.measurePipeDiameterPath3)
                Thread.sleep(1000)
                setImage(3)
                Thread.sleep(3000)
                if (mIsStop){
                    return@Thread
                }
                // After the last capture the head is reset and the laser switched off one second
                // later.
                mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Reset)
                Thread.sleep(1000)
                mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Laser_OFF)
            }
            executorService.execute(thread)
        }
    }

    /**
     * Hook for subclasses, run on the main thread once the result text is shown.
     */
    protected open fun measureEnd(){}

    /**
     * The argument is the absolute gap to the target: under 30 gives 50 ms, under 60 gives 100 ms,
     * and anything larger gives 1000 ms.
     */
    protected open fun getPtzMoevTimeByAngel(angel: Float): Long {
        if (angel<30){
            return 50
        }else if (angel<60){
            return 100
        }else{
            return 1000
        }
    }

    /**
     * Clears the stop and step flags, then in the background resets the head, turns the laser on,
     * sends it to the top, stops it and captures picture 1. Roll updates then drive the remaining
     * steps.
     */
    protected open fun startMeasureAndGetFirstPic(){
        Log.d(TAG,"startMeasureAndGetFirstPic: ")
        mIsStop=false
        mRollAngleFirstBle=true
        mRollAngleTwoBle=true
        mRollAngleThreeBle=true
        val thread = Thread {
            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Reset)
            Thread.sleep(1000)
            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Laser_ON)
            // 0..5 is six one-second waits; checking mIsStop each second lets a dismiss end the
            // sequence within about a second.
            for (i in 0..5) {
                Thread.sleep(1000)
                if (mIsStop){
                    return@Thread
                }
            }

            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_ToTop)
            for (i in 0..6) {
                Thread.sleep(1000)
                if (mIsStop){
                    return@Thread
                }
            }

            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_Stop)
            Thread.sleep(2000)
            // Roll angle at the first capture.
            mAngleInCapture[0]=mPtzRollAngle
            Log.d(TAG,"startMeasureAndGetFirstPic 1: "+MeasureConstant.measurePipeDiameterPath1)
            mViewModel?.mMainAcCapturePathLiveData?.postValue(MeasureConstant.measurePipeDiameterPath1)
            Thread.sleep(1000)
            setImage(1)
            // Clearing this only after setImage returns stops the second-window branch from
            // starting before picture 1 has been requested and its file seen.
            mRollAngleFirstBle=false

            for (i in 0..2) {
                Thread.sleep(1000)
                if (mIsStop){
                    return@Thread
                }
            }

            // Starts rotation; the roll observer then triggers setPtzPitchAndRollAngle as the
            // angle changes.
            mViewModel?.mMainAcActionLiveData?.postValue(MeasurePipeDiameterViewModel.key_Ptz_MoveRight)
        }
        executorService.execute(thread)
    }

    @Throws(InterruptedException::class)
    fun setImage(pos: Int) {
        if (isAdded()) {
            if (pos == 1) {
                getString(R.string.pipeDiameterFirsePoi).let { s -> binding?.tvMeasureContent?.post { binding?.tvMeasureContent?.setText(s) } }
                updateImage(MeasureConstant.measurePipeDiameterPath1, binding?.imgPic1)
            } else if (pos == 2) {
                getString(R.string.pipeDiameterSecondPoi).let { s -> binding?.tvMeasureContent?.post { binding?.tvMeasureContent?.setText(s) } }
                updateImage(MeasureConstant.measurePipeDiameterPath2, binding?.imgPic2)
            } else if (pos == 3) {
                getString(R.string.pipeDiameterThreaPoi).let { s -> binding?.tvMeasureContent?.post { binding?.tvMeasureContent?.setText(s) } }
                updateImage(MeasureConstant.measurePipeDiameterPath3, binding?.imgPic3)
            }

        }
    }

    @Throws(InterruptedException::class)
    private fun updateImage(measurePipeDiameterPath: String, imageView: ImageView?) {
        // Waits up to 10 s (ten checks) for the capture file, then up to 10 s more for the image
        // view to be laid out.
        val file= File(measurePipeDiameterPath)
        for (i in 0..9) {
            if (file.exists()){
                break
            }
            Thread.sleep(1000)
        }

        var i=0
        while (imageView!=null && imageView.getWidth()==0 && i<20){
            Thread.sleep(500)
            i++
        }
        Thread.sleep(1000)
        imageView?.post {
            // Decoding runs on the main thread. If the file is still missing or unreadable,
            // nothing is added and the size checks for later steps never match.
            val decodeFile = BitmapFactory.decodeFile(measurePipeDiameterPath)
            if (decodeFile!=null){
                mPicVector.add(decodeFile)
                // The path is added together with its bitmap so both vectors stay index-aligned.
                mPicPathVector.add(measurePipeDiameterPath)
                // Called after the add, so mPicVector.get(0) exists inside initMeasure.
                initMeasure()
                // 创建一个包含实际宽高的 Matrix
                val matrix = Matrix()
                // Rotation about the centre with bounds adjustment swaps the dimensions, so a
                // 1920x1080 capture becomes 1080x1920.
                matrix.setRotate(90f, decodeFile.width / 2f, decodeFile.height / 2f) // 旋转 90 度
                var createBitmap = Bitmap.createBitmap(decodeFile, 0, 0, decodeFile.width, decodeFile.height, matrix, true)
                mPicVectorTemp.add(createBitmap)

                Log.d(TAG,"sssupdateImage: "+createBitmap.getWidth()+"  "+createBitmap.getHeight())
                val bitmapDrawable: Drawable = BitmapDrawable(createBitmap)
                imageView.setImageDrawable(bitmapDrawable)
                // Only the third capture starts the measurement, by which time all three paths
                // have normally been added.
                if (measurePipeDiameterPath == MeasureConstant.measurePipeDiameterPath3) {
                    measurePipeDiameter()
                }
            }
        }
    }


    /**
     * Runs on the main thread from updateImage's post. It measures with the three paths and the
     * stored laser distance, then reads the red points the same library call produced.
     */
    private fun measurePipeDiameter() {
        Log.e(TAG,"measurePipeDiameter: "+ BaseApplication.mGson.toJson(mPicPathVector))
        var measurePipeDiameter = PipeMeasureUtil.iniPipeMeasure().measurePipeDiameter(mPicPathVector, SharePreferenceUtils.getLaserDistance())
        var measurePipeDiameterRedPoint = PipeMeasureUtil.iniPipeMeasure().measurePipeDiameterRedPoint
        // Marks are drawn only when points came back; updateFinishPic also needs at least six.
        if (measurePipeDiameterRedPoint.size>0){
            updateFinishPic(measurePipeDiameterRedPoint)
        }

        if (measurePipeDiameterRedPoint.size > 0) {
            // Appends a debug line holding the config path, the capture angles and the returned
            // points.
            StreamUtil.writeWord2File(
                MeasureConstant.getYamlPath()+"  "+BaseApplication.mGson.toJson(mAngleInCapture)+"  "+Gson().toJson(measurePipeDiameterRedPoint), FileUtil.getFileSavePath()+"Debug/pipeMeasureImage.txt",false)
        }
        mResultValues=measurePipeDiameter.toFloat()

        // Locale.US keeps a dot as the decimal separator, so 123.456 shows as "123.46mm".
        val textM =getString(R.string.measureEndShowDiameter)+String.format(Locale.US, "%.2f", measurePipeDiameter)+"mm"

        binding?.tvMeasureContent?.setText(textM)
        binding?.tvWaitProgressbar?.setVisibility(View.GONE)
        binding?.progressBarWait?.setVisibility(View.GONE)
        binding?.imgWaitProgressC?.setVisibility(View.GONE)
        measureEnd()
    }

    /**
     * Points come in pairs per picture: 0–1 for the first, 2–3 for the second, 4–5 for the third.
     * They are drawn on the unrotated originals, and the results replace the display copies.
     */
    private fun updateFinishPic(vectors: Vector<Point2d>?) {
        // Does nothing until all three rotated copies exist.
        if (mPicVectorTemp.size != 3) {
            return
        }
        if (vectors!=null && vectors.size>=6){
            val bitmapMerg = getPoiBitmapMerg(vectors.get(0),vectors.get(1),mPicVector.get(0))
            val bitmapDrawable: Drawable = BitmapDrawable(bitmapMerg)
            binding?.imgPic1?.setImageDrawable(bitmapDrawable)

            val bitmapMerg2 = getPoiBitmapMerg(vectors.get(2),vectors.get(3),mPicVector.get(1))
            val bitmapDrawable2: Drawable = BitmapDrawable(bitmapMerg2)
            binding?.imgPic2?.setImageDrawable(bitmapDrawable2)

            val bitmapMerg3 = getPoiBitmapMerg(vectors.get(4),vectors.get(5),mPicVector.get(2))
            val bitmapDrawable3: Drawable = BitmapDrawable(bitmapMerg3)
            binding?.imgPic3?.setImageDrawable(bitmapDrawable3)

            // The old copies are recycled only after the image views have been given the new
            // drawables. Null merges are skipped, which leaves fewer than three entries and
            // disables saving.
            for (bitmap in mPicVectorTemp) {
                bitmap?.recycle()
            }
            mPicVectorTemp.clear()
            bitmapMerg?.let { mPicVectorTemp.add(it) }
            bitmapMerg2?.let { mPicVectorTemp.add(it) }
            bitmapMerg3?.let { mPicVectorTemp.add(it) }
        }else{
            Log.e(TAG,"updateFinishPic: reback point num is not enought!!!")
        }
    }

    /**
     * Returns null for a null or recycled source or a failed merge. Otherwise it draws two green
     * circles of radius 15 on an overlay of the same size, merges it over the source and rotates
     * the result 90 degrees to match the display copies.
     */
    private fun getPoiBitmapMerg(poi0: Point2d, poi1: Point2d, bitmap1: Bitmap?): Bitmap? {
        if (bitmap1 == null || bitmap1.isRecycled()) {
            return null
        }
        val bitmapWidth = bitmap1.getWidth()
        val bitmapHeight = bitmap1.getHeight()
        val pointRadius = 15f
        val pointColor = Color.GREEN
        val bitmapWithCircles = BitmapUtils.createBitmapWithCircles(
            bitmapWidth,
            bitmapHeight,
            poi0.x.toFloat(),
            poi0.y.toFloat(),
            poi1.x.toFloat(),
            poi1.y.toFloat(),
            pointRadius,
            pointColor
        )
        // 合并 Bitmap
        val mergedBitmap = BitmapUtils.mergeBitmap(bitmap1, bitmapWithCircles)
        // The overlay is freed as soon as the merge is done.
        bitmapWithCircles?.recycle()
        if (mergedBitmap == null) {
            return mergedBitmap
        }

        // 创建一个包含实际宽高的 Matrix
        val matrix = Matrix()
        matrix.setRotate(90f, mergedBitmap.width / 2f, mergedBitmap.height / 2f) // 旋转 90 度

        // 使用创建的 matrix 进行 Bitmap 旋转操作，注意传入 mergedBitmap.getWidth() 和 mergedBitmap.getHeight()
        val rotatedBitmap = Bitmap.createBitmap(mergedBitmap, 0, 0, mergedBitmap.width, mergedBitmap.height, matrix, true)
        // The unrotated merge is freed; only the rotated bitmap is returned.
        mergedBitmap.recycle()
        return rotatedBitmap
    }

    override fun doAfterCreateDialog() {
        Log.d(TAG,"doAfterCreateDialog: sdfsdfsdfsfsfsfsfsfsf")
        // Deletes leftover captures so updateImage's existence check cannot pick up files from an
        // earlier run.
        deleteAllFile()
        MeasurePipeDiameterViewModel.Companion.M_IS_NEED_Measure = true
        calibrateCameraView()
        // Activity scope makes this the same view model the hosting activity uses for the posted
        // commands.
        mViewModel = ViewModelProvider(requireActivity(), ViewModelProvider.NewInstanceFactory()).get(
            MeasurePipeDiameterViewModel::class.java)
        mViewModel?.mPtzRollAngleLiveData?.observe(getViewLifecycleOwner()){
            mPtzRollAngle=it
            setPtzPitchAndRollAngle()
        }
        mViewModel?.mPtzPitchAngleLiveData?.observe(getViewLifecycleOwner()){
            mPtzPitchAngle=it
            setPtzAngleAnimation()
        }
        // Waits 3 s before starting, and skips the start if the dialog has already been dismissed.
        binding?.imgPic1?.postDelayed({
            if (!mIsStop) {
                startMeasureAndGetFirstPic()
            }
        },3000)


        binding?.img2btnBack?.setOnClickListener {
            dismiss()
        }
        binding?.img2btnSaveImg?.setOnClickListener {
            saveMeasureEndPicture(true)
        }
        binding?.tvMeasureTitle?.setOnClickListener {
            // Edits the stored laser distance; input that does not parse as an integer is saved as
            // 63.
            var dialogEdtNormalFragment = DialogEdtNormalFragment.getInstance(getString(R.string.laserDistance),
                ""+SharePreferenceUtils.getLaserDistance(), getString(R.string.sure), getString(R.string.cancel), false)
            dialogEdtNormalFragment.setOnEdtDialogItemClickListener(object :
                DialogEdtNormalFragment.OnEdtDialogItemClickListener {
                override fun next_step(msg: String) {
                    var value=63
                    try {
                        value = msg.toInt()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                    SharePreferenceUtils.setLaserDistance(value)
                }

                override fun cancel() {

                }
            })
            FragmentUtil.showDialogFragment(
                childFragmentManager,
                dialogEdtNormalFragment as DialogFragment,
                "DialogEdtNormalFragment"
            )
        }
        binding?.img2btnHistory?.setOnClickListener {
            // Shows the history of diameter measurements.
            var dialogEdtNormalFragment = PipeMeasureHistoryDialog(PipeMeasureTypeEmun.pipeDiameterMeasurementCode)
            FragmentUtil.showDialogFragment(
                fragmentManager,
                dialogEdtNormalFragment,
                "PipeMeasureHistoryDialog"
            )
        }

    }

    /**
     * Builds and saves the side-by-side picture only when three marked copies exist. It always
     * queues a history record with the current result and returns the picture path, even if no
     * picture was written.
     */
    protected open fun saveMeasureEndPicture(isShowPictureDialog: Boolean):String{
        val filePath = SonarSaveImg.getInstance().pictruePath
        if (mPicVectorTemp.size==3){
            val bitmap1=mPicVectorTemp.get(0)
            val bitmap2=mPicVectorTemp.get(1)
            // The result text from the content view is drawn onto the combined bitmap before
            // saving.
            var targetBitmap = BitmapUtils.combineBitmapsHorizontally(bitmap1, bitmap2, mPicVectorTemp.get(2))
//apply text to bitmap
            val targetBitmap2 = BitmapUtils.drawTextWithBackground(
                targetBitmap,
                binding?.tvMeasureContent?.getText().toString(),
                Color.WHITE,
                Color.GRAY,
                70
            )
            SonarSaveImg.saveBitmap(targetBitmap2, filePath)
            // Both intermediate bitmaps are freed once the file is written.
            targetBitmap.recycle()

            targetBitmap2?.recycle()
            if (isShowPictureDialog) {
                val dialog = PicEditRemindDialog.getInstance(filePath, "")
                FragmentUtil.showDialogFragment(
                    fragmentManager,
                    dialog,
                    "PicEditRemindDialog"
                )
            }
        }

        BaseApplication.MAIN_EXECUTOR.execute(Runnable {
            try {
                // The distance comes from the first online cable source in order T100, then Gator,
                // otherwise the L2 reading; missing values count as 0.
                var distance = 0L
                if (T100CablelInfoLiveData.getInstance().value?.cableOnline==true
                ) {
                    distance = T100CablelInfoLiveData.getInstance().getValue()?.distanceNum?:0
                }else if(GatorCablelInfoLiveData.getInstance().value?.cableOnline==true
                ){
                    distance = GatorCablelInfoLiveData.getInstance().getValue()?.distanceNum?:0
                }else{
                    distance = L2CablelInfoLiveData.getInstance().value?.jimiqi_value?:0
                }
                // Divides by 1000, so a reading of 2500 becomes 2.5.
                val distancem=distance/1000f
                val pipeMeasureInfoDao = MyOsdDbHelper.getInstance().pipeMeasureInfoDao
                pipeMeasureInfoDao?.insert(
                    PipeMeasureInfo(
                        System.currentTimeMillis(),
                        distancem,
                        PipeMeasureTypeEmun.pipeDiameterMeasurementCode,
                        PipeMeasureTypeEmun.pipeDiameterMeasurementName,
                        mResultValues,
                        mUnit,
                        filePath!!,
                        OsdEngin.recordTaskInfo?.task_name?:"",
                        OsdEngin.recordTaskInfo?.task_wellStart?:"",
                        OsdEngin.recordTaskInfo?.task_wellEnd?:""
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        return filePath!!
    }

    /**
     * Skipped while cameraInitTheta is 0.0. Otherwise it initialises the library once per fragment
     * instance.
     */
    private fun initMeasure(){
        if (MeasureConstant.cameraInitTheta==0.0) {
            Log.e(TAG, "initMeasure: cameraInitTheta is zero!!!!")
            return
        }
        if (!mIsInit && mPicVector.get(0) != null) {
            // Loads the measurement configuration from the YAML path before the first diameter
            // calculation.
            PipeMeasureUtil.iniPipeMeasure().initMeasure(MeasureConstant.getYamlPath())
            mIsInit = true
            Log.e(TAG, "initMeasure: finish----------")
        }
    }

    /**
     * cameraInitTheta is shared, so calibration runs only while it is still 0.0.
     */
    fun calibrateCameraView() {
        val measurePipeImpl = PipeMeasureUtil.iniPipeMeasure()
        if (MeasureConstant.cameraInitTheta==0.0) {
            MeasureConstant.cameraInitTheta = measurePipeImpl.calibrateCameraView(36.0,20.0)
        }
    }

    /**
     * The angle text is updated on every call, but the pose animation runs at most once per
     * second. A zero-change rotation held with fillAfter snaps the pose container to the roll
     * angle.
     */
    private fun setPtzAngleAnimation() {
        binding?.tvPtzAngle?.setText(mPtzPitchAngle.toString()+"°,"+mPtzRollAngle+"°")
        if(System.currentTimeMillis()-mLastSetPtzAnimationTime<=1000){
            return
        }
        mLastSetPtzAnimationTime=System.currentTimeMillis()
        val mImg_ptzPoseAxis_rotateAnimation = RotateAnimation(mPtzRollAngle,mPtzRollAngle,
            Animation.RELATIVE_TO_SELF,0.5f,
            Animation.RELATIVE_TO_SELF,0.5f)
        mImg_ptzPoseAxis_rotateAnimation.setDuration(10)
        mImg_ptzPoseAxis_rotateAnimation.setFillAfter(true)
        binding?.rlContainPtzPose?.setAnimation(mImg_ptzPoseAxis_rotateAnimation)
        mImg_ptzPoseAxis_rotateAnimation.setFillAfter(true)
        mImg_ptzPoseAxis_rotateAnimation.startNow()
        binding?.rlContainPtzPose?.invalidate()

        // mImg_ptzPitchingAngle
        val ptzPoiMax=resources.getDimension(R.dimen.main_bottom_height)/resources.getDimension(R.dimen.main_ptzPosePoi)-2
        // Pitch from 180 to 270 is clamped to 180 and anything outside 0–270 becomes 0. So 90
        // gives scale 0.5, 200 gives 1.0 and 300 gives 0.
        var mImg_ptzPitchingAngleY=if(mPtzPitchAngle>180f && mPtzPitchAngle<270f) 180f else mPtzPitchAngle
        mImg_ptzPitchingAngleY=if(mImg_ptzPitchingAngleY>=0f && mImg_ptzPitchingAngleY<270f) mImg_ptzPitchingAngleY else 0f
        var mImg_ptzPitchingAngleYScale=mImg_ptzPitchingAngleY/180f
        mImg_ptzPitchingAngleYScale=if(mImg_ptzPitchingAngleYScale>1f) 0f else mImg_ptzPitchingAngleYScale
        val mImg_ptzPitchingAngle_rotateAnimation = TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_SELF,ptzPoiMax*mImg_ptzPitchingAngleYScale,Animation.RELATIVE_TO_SELF,ptzPoiMax*mImg_ptzPitchingAngleYScale)
        mImg_ptzPitchingAngle_rotateAnimation.setDuration(10)
        mImg_ptzPitchingAngle_rotateAnimation.setFillAfter(true)
        binding?.imgPtzpitchingAngle?.setAnimation(mImg_ptzPitchingAngle_rotateAnimation)
        mImg_ptzPitchingAngle_rotateAnimation.setFillAfter(true)
        mImg_ptzPitchingAngle_rotateAnimation.startNow()

    }

    /**
     * Setting mIsStop makes the worker threads return at their next check. All held bitmaps are
     * then recycled and the capture files deleted.
     */
    override fun doOnDismiss() {
        MeasurePipeDiameterViewModel.Companion.M_IS_NEED_Measure = false
        mIsStop =true
        //recycle bitmap

        for (bitmap in mPicVector) {
            if (bitmap!=null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        for (bitmap in mPicVectorTemp) {
            if (bitmap!=null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }

        deleteAllFile()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown accepts no new sequences but does not interrupt running ones; they end through
        // their mIsStop checks.
        executorService.shutdown()
    }

    /**
     * Removes the three capture files; missing files are skipped.
     */
    private fun deleteAllFile() {
        val file1=File(MeasureConstant.measurePipeDiameterPath1)
        val file2=File(MeasureConstant.measurePipeDiameterPath2)
        val file3=File(MeasureConstant.measurePipeDiameterPath3)
        val fileList= Vector<File>()
        fileList.add(file1)
        fileList.add(file2)
        fileList.add(file3)
        for (f in fileList) {
            if (f.exists()) {
                f.delete()
            }
        }

    }


}
