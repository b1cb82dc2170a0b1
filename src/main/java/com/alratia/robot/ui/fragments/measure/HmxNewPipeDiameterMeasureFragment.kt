/*
 * Runs a three-photo pipe-diameter measurement in a dialog and shows and stores the result. When
 * the screen opens it starts capture on the view model and relays capture paths and device actions
 * to the activity-scoped view model. Each photo path from the view model is decoded, rotated and
 * shown in its slot, while the unrotated bitmaps and their paths are kept in arrival order. When
 * the third photo arrives, the measurement library is initialised from a calibration file once and
 * then measures the diameter on a background coroutine. The returned points are drawn onto the
 * three photos, and the merged image and a database record are saved; closing the view turns the
 * laser off and stops the measurement.
 */
package com.alratia.robot.ui.fragments.measure

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.cameralibrary.MyOsdDbHelper
import com.alratia.cameralibrary.PipeMeasureInfo
import com.alratia.databinding.FragmentHmxNewPipeDiameterMeasureBinding
import com.alratia.pipemeasurelibrary.bean.Point2d
import com.alratia.pipemeasurelibrary.main.PipeMeasureUtil
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.OsdEngin
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.model.device_bean.L2CablelInfoLiveData
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.ui.dialogs.picMeasure.MeasureConstant
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel
import com.alratia.robot.ui.dialogs.picMeasure.PipeMeasureTypeEmun
import com.alratia.robot.utils.BitmapUtils
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.SonarSaveImg
import com.alratia.robot.utils.StreamUtil
import com.alratia.robot.utils.adjustSize
import com.alratia.robot.utils.singleClick
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.licheedev.myutils.LogPlus
import java.io.File
import java.util.Locale
import java.util.Vector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class HmxNewPipeDiameterMeasureFragment :
    BaseBindingDialogFragment<FragmentHmxNewPipeDiameterMeasureBinding>() {

    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    val TAG: String = this.javaClass.simpleName

    val recordEvent = MainDevOperatorLivedata.getInstance()
    /**
     * Becomes true after the library has loaded the calibration file, so later photos skip loading
     * it again.
     */
    private var mIsInit = false
    /**
     * Fragment-scoped model that drives capture and holds the photo path, angles and end state; it
     * is bound to the layout.
     */
    private val model: DiameterMeasureViewModel by viewModels()
    // 使用 by activityViewModels() 获取 Activity 范围的 ViewModel
    private val mViewModel: MeasurePipeDiameterViewModel by activityViewModels()
    /**
     * Last measured diameter in mm; it is set on the IO coroutine and later written to the
     * database record.
     */
    var mResultValues = 0f
    /**
     * Unrotated decoded photos in arrival order; the returned measurement points are in their
     * coordinate space. Vector's methods are synchronized, so it is read on IO while it is filled
     * on the main thread.
     */
    internal var mPicVector = Vector<Bitmap>()
    /**
     * Photo file paths in the same order as mPicVector; these are what the library measures.
     */
    private val mPicPathVector = Vector<String>()
    /**
     * Rotated copies matching what is shown, first raw and later with the points drawn; the result
     * image is built from exactly three of them.
     */
    private val mPicVectorTemp = Vector<Bitmap?>()
    var onEndOkCallBackCall: (() -> Unit)? = null


    companion object {
        fun newInstance() = HmxNewPipeDiameterMeasureFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hmx_new_pipe_diameter_measure
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.model = model
        // Clears any old path so the distinctUntilChanged flow below reacts to the first new
        // photo.
        model.photoPath.value = ""
        // Clears the previous result path so Cancel cannot delete a picture from an earlier
        // measurement.
        mViewModel.mMeasureEndPicPathLiveData.value = ""
        adjustSize(0.82f, 0.9f, 0, 0, 0, false)
        // Global flag, reset in onDestroyView, that tells other code a diameter measurement is
        // active.
        MeasurePipeDiameterViewModel.M_IS_NEED_Measure = true
        model!!.measureStart()
        model!!.calibrateCameraView()
        clickEvent()

        mViewModel.mPtzRollAngleLiveData.observe(viewLifecycleOwner) {
            model!!.rolAngleData.value = it
        }

        mViewModel.mPtzPitchAngleLiveData.observe(viewLifecycleOwner) {
            model!!.pitchAngleData.value = it
        }

        // The first callback forwards capture paths and the second forwards device actions to the
        // activity view model.
        model!!.startMeasure({
            mViewModel.mMainAcCapturePathLiveData.postValue(it)
        }, {
            mViewModel.mMainAcActionLiveData.postValue(it)
        })


        model!!.photoPath.asFlow() // 将 LiveData 转换为 Flow
            .distinctUntilChanged()
            .onEach {
                LogPlus.e("我来了测量管径=" + it)
                // Only file names containing "measure_diameter" are handled; any other photo path
                // is ignored.
                val photos = File(it).name
                if (photos.contains("measure_diameter")) {
                    // Passes the path on to the model's channel before display; trySend does not
                    // suspend, and its result is ignored.
                    model!!.photoChancel.trySend(it!!)
                    if (it == MeasureConstant.measurePipeDiameterPath1) {
                        updateImage(it, binding.imgPic1)
                    } else if (it == MeasureConstant.measurePipeDiameterPath2) {
                        updateImage(it, binding.imgPic2)
                    } else if (it == MeasureConstant.measurePipeDiameterPath3) {
                        updateImage(it, binding.imgPic3)
                    }
                }
            }
            .launchIn(lifecycleScope) // 收集数据流，并绑定到协程作用域

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // 关闭激光
        mViewModel.mMainAcActionLiveData.postValue(MeasurePipeDiameterViewModel.key_Ptz_Laser_OFF)
        MeasurePipeDiameterViewModel.M_IS_NEED_Measure = false
        // Cancels the capture job before measureEnd so no further photos arrive after the view is
        // gone.
        model.measureJob?.cancel()
        model!!.measureEnd()
    }

    private fun clickEvent() {
        binding.img2btnClickMeasureCancel.singleClick {
            // Cancel removes the saved result picture, if one was produced, before closing.
            mViewModel.mMeasureEndPicPathLiveData.value?.let {
                File(it).let { file ->
                    if (file.exists()) file.delete()
                }
            }
            dismiss()
        }

        binding.img2btnClickMeasureOk.singleClick {
            // OK keeps the result and notifies the caller before the dialog closes.
            onEndOkCallBackCall?.invoke()
            dismiss()
        }

    }


    /**
     * Lets callers load slot 1, 2 or 3 from its fixed path; other values do nothing, and nothing
     * happens once the fragment is detached.
     */
    fun setImage(pos: Int) {
        if (!isAdded) return
        when (pos) {
            1 -> {
                updateImage(MeasureConstant.measurePipeDiameterPath1, binding.imgPic1)
            }

            2 -> {
                updateImage(MeasureConstant.measurePipeDiameterPath2, binding.imgPic2)
            }

            3 -> {
                updateImage(MeasureConstant.measurePipeDiameterPath3, binding.imgPic3)
            }
        }
    }


    private fun updateImage(measurePipeDiameterPath: String, imageView: ImageView?) {
        // Runs on the view's message queue, so decoding and appending happen on the main thread in
        // call order.
        imageView?.post {
            val curBitmap = BitmapFactory.decodeFile(measurePipeDiameterPath)
            // A missing or undecodable file leaves the vectors and the slot unchanged.
            if (curBitmap != null) {
                // 将三个图片的点传入，获取循环测量管径

                mPicVector.add(curBitmap)
                mPicPathVector.add(measurePipeDiameterPath)
                // Called after the append, because initMeasure returns false while mPicVector is
                // empty.
                val initMeasure = initMeasure()
                val matrix = Matrix()
                matrix.setRotate(90f, curBitmap.width / 2f, curBitmap.height / 2f)
                // With filtering on, createBitmap sizes the output to the rotated bounds, so a
                // 640x480 photo becomes 480x640.
                val btmp = Bitmap.createBitmap(curBitmap, 0, 0, curBitmap.width, curBitmap.height, matrix, true)

                // 存放存储一份旋转、顺序一致的图片，作为结果合并
                mPicVectorTemp.add(btmp)
                Log.d(TAG, "sssupdateImage: ${btmp.width}  ${btmp.height}")

                imageView.setImageDrawable(BitmapDrawable(btmp))

                // Only the third fixed path starts the measurement, so this assumes photos 1 and 2
                // were already appended in order.
                if (measurePipeDiameterPath == MeasureConstant.measurePipeDiameterPath3) {
                    // Measurement runs only if initMeasure succeeded for this picture.
                    if (!initMeasure) {
                        Log.e(
                            TAG, "measurePipeDiameter: 标定文件未初始化，终止本次测量"
                        )
                        return@post
                    } else {
                        measurePipeDiameter()
                    }
                }

            }
        }
    }


    private fun initMeasure(): Boolean {
        // Checked before the cache, so a zero camera angle blocks every call, even after a
        // successful init.
        if (MeasureConstant.cameraInitTheta == 0.0) {
            Log.e(TAG, "initMeasure: CameraInitTheta is zero!!!!")
            return false
        }
        if (mIsInit) {
            return true
        }
        if (mPicVector.isEmpty()) {
            return false
        }
        val yamlPath = MeasureConstant.getYamlPath()
        if (yamlPath == null || yamlPath.isBlank()) {
            Log.e(TAG, "initMeasure: yaml path is empty")
            return false
        }
        val yamlFile = File(yamlPath)
        // Rejects a path that is a directory, a missing file or an empty file before the library
        // reads it.
        if (!yamlFile.isFile || yamlFile.length() <= 0L) {
            Log.e(TAG, "initMeasure: yaml file is invalid, path=$yamlPath")
            return false
        }
        // Loads the calibration into the shared library instance once per fragment instance.
        PipeMeasureUtil.iniPipeMeasure().initMeasure(yamlPath)
        mIsInit = true
        Log.e(TAG, "initMeasure: finish----------path=$yamlPath, size=${yamlFile.length()}")
        return true
    }

    private fun measurePipeDiameter() {
        // do measure
        lifecycleScope.launch(Dispatchers.IO) {
            LogPlus.e(TAG, "measurePipeDiameter: " + BaseApplication.mGson.toJson(mPicPathVector))

            val laserDistance: Double = MeasureConstant.getPipeMeasureLaserDistanceMm()
            // Measures from the saved file paths rather than the bitmaps, using the laser distance
            // in mm.
            val pipeDiameter: Double = PipeMeasureUtil.iniPipeMeasure().measurePipeDiameter(mPicPathVector, laserDistance)
            LogPlus.e(TAG, "measurePipeDiameter: laserDistanceMm=${laserDistance}")

            // 在三张图片上标出测量点
            val vectorPicturePoi = PipeMeasureUtil.iniPipeMeasure().measurePipeDiameterRedPoint
            if (vectorPicturePoi.isNotEmpty()) {
                // withContext suspends until the points are drawn, so saveMeasureEndPicture below
                // sees the merged bitmaps.
                withContext(Dispatchers.Main) {
                    updateFinishPic(vectorPicturePoi)
                }
            }

            // 返回的所有点信息，用于调试
            if (vectorPicturePoi.isNotEmpty()) {
                // Debug dump that overwrites a fixed file with the calibration path, capture
                // angles and returned points.
                StreamUtil.writeWord2File(
                    MeasureConstant.getYamlPath()
                            + "  "
                            + BaseApplication.mGson.toJson(model!!.mAngleInCapture)
                            + "  "
                            + Gson().toJson(vectorPicturePoi),
                    FileUtil.getFileSavePath() + "Debug/pipeMeasureImage.txt",
                    false
                )
            }
            mResultValues = pipeDiameter.toFloat()
            val measureEndStr = getString(R.string.DiameterMeasurement)
            // Locale.US keeps a dot as the decimal mark, e.g. 123.456 becomes "123.46", and the
            // label then reads "<label>:123.46mm".
            val formatV = String.format(Locale.US, "%.2f", mResultValues)
            val str = measureEndStr + ":" + formatV + "mm"
            LogPlus.e(TAG, "measurePipeDiameter: ${str}")
            // 生成图片加上测量结果文字， 如果没有结果，则不合并。
            val picPath = saveMeasureEndPicture(str)
            // 测量结果
            mViewModel.mMeasureEndStrLiveData.postValue(str)
            mViewModel.mMeasureEndPicPathLiveData.postValue(picPath)
            model!!.measureEnd.postValue(true)
            Log.d(TAG, "measureEnd: ${binding.imgMeasureEnd},$picPath,,,,$mResultValues")
            withContext(Dispatchers.Main) {
                // If the picture cannot be loaded, the error drawable is shown instead.
                Glide.with(requireActivity())
                    .load(picPath)
                    .error(R.drawable.icon_crawler_front_down_mode1)
                    .into(binding.imgMeasureEnd)
            }

        }
    }

    /**
     * 使用回传的结果中的点位更新显示在3张图片上
     */
    internal fun updateFinishPic(vector: Vector<Point2d>) {
        // Needs all three rotated photos and six points: pairs (0,1), (2,3) and (4,5) belong to
        // photos 1, 2 and 3.
        if (mPicVectorTemp.size != 3) {
            return
        }
        if (vector.size < 6) {
            Log.e(TAG, "updateFinishPic: reback point num is not enought!!!")
            return
        }

        // Draws on the unrotated originals because the points are in their coordinates; the helper
        // rotates afterwards.
        val mergBmp1 = getPoiBitmapMerg(vector[0], vector[1], mPicVector[0])
        val mergDrawer1 = BitmapDrawable(mergBmp1)
        binding.imgPic1.setImageDrawable(mergDrawer1)
        val mergBmp2 = getPoiBitmapMerg(vector[2], vector[3], mPicVector[1])
        val mergDrawer2 = BitmapDrawable(mergBmp2)
        binding.imgPic2.setImageDrawable(mergDrawer2)

        val mergBmp3 = getPoiBitmapMerg(vector[4], vector[5], mPicVector[2])
        val mergDrawer3 = BitmapDrawable(mergBmp3)
        binding.imgPic3.setImageDrawable(mergDrawer3)


        // The old rotated bitmaps are recycled only after the image views have been given the new
        // drawables.
        for (bmp in mPicVectorTemp) {
            bmp?.recycle()
        }
        mPicVectorTemp.clear()
        // The merged images replace the raw rotations as the source for the saved result image.
        mPicVectorTemp.add(mergBmp1)
        mPicVectorTemp.add(mergBmp2)
        mPicVectorTemp.add(mergBmp3)
    }

    private fun getPoiBitmapMerg(poi0: Point2d, poi1: Point2d, bmp: Bitmap): Bitmap? {
        // A recycled source gives null rather than a drawn-on image.
        if (bmp.isRecycled) {
            return null
        }
        var resultBmp: Bitmap? = null
        // Overlay of the same size with two green circles of radius 15 px at the two points,
        // merged over the photo below.
        val pointBmp = BitmapUtils.createBitmapWithCircles(
            bmp.width, bmp.height,
            poi0.x.toFloat(), poi0.y.toFloat(), poi1.x.toFloat(), poi1.y.toFloat(), 15f, Color.GREEN
        )
        resultBmp = BitmapUtils.mergeBitmap(bmp, pointBmp)
        pointBmp.recycle()

        if (resultBmp != null) {
            // 将结果进行一次变换
            val matrix = Matrix()
            // Same 90-degree turn as in updateImage, so the result matches the orientation already
            // shown.
            matrix.setRotate(90f, resultBmp.width / 2f, resultBmp.height / 2f)
            val btmp =
                Bitmap.createBitmap(resultBmp, 0, 0, resultBmp.width, resultBmp.height, matrix, true)
            // The unrotated merge is no longer needed after the rotated copy exists.
            resultBmp.recycle()
            resultBmp = btmp
        }

        return resultBmp
    }

    // 保存结果图片，返回保存的路径
    protected fun saveMeasureEndPicture(measureEndStr: String): String {
        // The target path is fetched up front and returned even when nothing is saved, as when
        // fewer than three photos exist.
        val saveS = SonarSaveImg.getInstance().pictruePath
        val numPic = mPicVectorTemp.size
        if (numPic == 3) {
            var result: Bitmap? = null
            // Joins the three result photos side by side, then draws the result text in white on
            // grey at size 70.
            var sumPic = BitmapUtils.combineBitmapsHorizontally(
                mPicVectorTemp[0]!!,
                mPicVectorTemp[1]!!,
                mPicVectorTemp[2]!!
            )
            result = BitmapUtils.drawTextWithBackground(
                sumPic, measureEndStr,
                Color.WHITE, Color.GRAY, 70
            )
            SonarSaveImg.saveBitmap(result, saveS)
            LogPlus.e("合成图片===>$saveS")
            // Both bitmaps are recycled after saving; the three source bitmaps stay in
            // mPicVectorTemp.
            sumPic.recycle()
            result?.recycle()

        }
        // 将数据插入到数据库
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                var cableNum = 0f
                // Uses the first online counter, T100 then Gator, and otherwise the L2 counter;
                // raw values are divided by 1000, e.g. 12500 becomes 12.5.
                if (T100CablelInfoLiveData.getInstance().value?.cableOnline == true) {
                    cableNum = (T100CablelInfoLiveData.getInstance().value?.distanceNum
                        ?: 0) / 1000f
                } else if (GatorCablelInfoLiveData.getInstance().value?.cableOnline == true) {
                    cableNum = (GatorCablelInfoLiveData.getInstance().value?.distanceNum
                        ?: 0) / 1000f
                } else {
                    cableNum = (L2CablelInfoLiveData.getInstance().value?.jimiqi_value ?: 0) / 1000f
                }
                // The record stores the time, distance, type, diameter in mm, picture path and
                // task names, using "" when no task is set.
                MyOsdDbHelper.getInstance().getPipeMeasureInfoDao()?.insert(
                    PipeMeasureInfo(
                        System.currentTimeMillis(),
                        cableNum,
                        PipeMeasureTypeEmun.pipeDiameterMeasurementCode,
                        PipeMeasureTypeEmun.pipeDiameterMeasurementName,
                        mResultValues,
                        "mm",
                        saveS,
                        projectName = OsdEngin.recordTaskInfo?.task_name ?: "",
                        startManHoleID = OsdEngin.recordTaskInfo?.task_wellStart ?: "",
                        endManHoleID = OsdEngin.recordTaskInfo?.task_wellEnd ?: ""
                    )
                )
            } catch (e: Exception) {
                // Insert failures are only printed and do not change the returned path.
                e.printStackTrace()
            }
        }
        return saveS
    }
}
