/*
 * Adds a confirm or cancel step to the pipe-diameter measurement screen. Pressing home ends the
 * measurement: the result is formatted in millimetres, an end picture is saved, and the text and
 * path go to the view model. A non-empty result text then swaps the home button for OK and Cancel.
 * OK publishes the text to a shared OSD field for a while, and Cancel discards the result and
 * brings back home.
 */
package com.alratia.robot.ui.fragments.measure

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.alratia.R
import com.alratia.robot.ui.dialogs.picMeasure.MeasurPipeDiameterT1Fragment
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.HmxConstant
import com.bumptech.glide.Glide
import java.io.File
import java.util.Locale

class HmxPipeDiameterMeasureFragment : MeasurPipeDiameterT1Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.img2btnClickHome?.setOnClickListener {
            measureEnd()
        }
        mViewModel?.mMeasureEndStrLiveData?.observe(viewLifecycleOwner, Observer {
            if (!TextUtils.isEmpty(it)) {
                binding?.img2btnClickMeasureOk?.visibility = View.VISIBLE
                binding?.img2btnClickMeasureCancel?.visibility = View.VISIBLE
                binding?.img2btnClickHome?.visibility = View.GONE
            }
        })
        binding?.img2btnClickMeasureOk?.setOnClickListener {
            // OSD_FREE_TEXT is global state read elsewhere; a missing result falls back to an
            // empty string.
            HmxConstant.OSD_FREE_TEXT = mViewModel?.mMeasureEndStrLiveData?.value ?: ""
            // clear the OSD text after the configured display time (seconds)
            binding?.img2btnClickMeasureOk?.postDelayed({
                HmxConstant.OSD_FREE_TEXT = ""
            }, HmxAbroadSharepreferenceUtil.getDisPlayime() * 1000L)
            // Ends the measurement again, so a new end picture is saved and the result text is
            // posted once more.
            measureEnd()
        }
        binding?.img2btnClickMeasureCancel?.setOnClickListener {
            // Cancel deletes the saved end picture and discards the measurement result.
            File(mViewModel?.mMeasureEndPicPathLiveData?.value).delete()
            // The observer ignores empty text, so the button visibility has to be reset by hand
            // below.
            mViewModel?.mMeasureEndStrLiveData?.postValue("")
            mViewModel?.mMeasureEndPicPathLiveData?.postValue("")
            binding?.img2btnClickMeasureOk?.visibility = View.GONE
            binding?.img2btnClickMeasureCancel?.visibility = View.GONE
            binding?.img2btnClickHome?.visibility = View.VISIBLE
        }
    }

    /**
     * Locale.US keeps a dot as the decimal mark, so a result of 12.5 gives "…:12.50mm".
     */
    override fun measureEnd() {
        var content =
            getString(R.string.DiameterMeasurement) + ":" + String.format(
                Locale.US, "%.2f", mResultValues
            ) + "mm"
        binding?.tvMeasureContent?.text = content
        val imgEndPath = saveMeasureEndPicture(false)
        mViewModel?.mMeasureEndStrLiveData?.postValue(content)
        // Posting the text triggers the observer in onViewCreated, which reveals OK and Cancel.
        mViewModel?.mMeasureEndPicPathLiveData?.postValue(imgEndPath)
        val imgMeasureEnd = binding?.root?.findViewById<ImageView>(R.id.imgMeasureEnd)
        Log.d(TAG, "measureEnd: $imgMeasureEnd,$imgEndPath")
        imgMeasureEnd?.apply {
            // Loads the saved picture from its file path into the end image view.
            Glide.with(requireActivity()).load(imgEndPath).into(this)
            visibility = View.VISIBLE
        }

    }
}
