/*
 * Shows a status table of the robot's devices in a RecyclerView, with one SpecialistModelInfo row
 * per reading, grouped by device label. setT1RobotProcolData reads the current values held by
 * T100CrawlInfoLiveData and GatorCablelInfoLiveData, builds a fresh list and posts it to the view,
 * where setAdapterList hands it to SpecialistAdapter. A build runs once when the view is created
 * and then from the GatorCablelInfoLiveData observer, limited to one per second unless the cable
 * online state changes. While the list is dragged or flung, new lists reach the adapter without a
 * redraw, and the redraw happens when scrolling stops. A click from the adapter's max/min listener
 * opens ValueSetDialog for that row's data style, except for Ping.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alratia.R
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.databinding.FragmentQmenuDevstatusBinding
import com.alratia.robot.common.Constants
import com.alratia.robot.model.SpecialistModelInfo
import com.alratia.robot.ui.adapters.SpecialistAdapter
import com.alratia.robot.ui.dialogs.ValueSetDialog
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.HmxAppUtil
import com.alratia.robot.utils.NumberUtil
import java.util.ArrayList
import kotlin.math.absoluteValue

class QMenuDevStatusFragment : Fragment() {

    /**
     * Holds the binding root returned by onCreateView and is cleared again in onDestroyView.
     */
    private var rootView: View? = null
    /**
     * Created in onViewCreated and nulled in onDestroyView; while it is null, setAdapterList drops
     * every incoming list.
     */
    var mAdapter: SpecialistAdapter? = null
    /**
     * Non-null only between getRootView and onDestroyView; setT1RobotProcolData compares its
     * identity to tell whether the view that started a build is still the current one.
     */
    private var binding: FragmentQmenuDevstatusBinding? = null
    /**
     * True during SCROLL_STATE_DRAGGING and SCROLL_STATE_SETTLING; setAdapterList skips
     * notifyDataSetChanged while it is set, and the idle state clears it and redraws.
     */
    private var isRecyclerPress: Boolean = false // 判断 是否在拖动

    /**
     * SystemClock.elapsedRealtime of the last observer-triggered build; reset to 0 in
     * onDestroyView so a re-created view is not held back by the old view's timestamp.
     */
    private var mLastUpdateT1DataTime = 0L


    /**
     * Ignores both parameters: it inflates through the activity's LayoutInflater with no parent
     * and stores the binding as a side effect, which onViewCreated and setT1RobotProcolData depend
     * on.
     */
    private fun getRootView(inflater: LayoutInflater, container: ViewGroup?): View {
        val layoutInflater = LayoutInflater.from(activity)
        binding = FragmentQmenuDevstatusBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = getRootView(inflater, container)
        return rootView!!
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // The layout manager must be set before the adapter can lay out any rows.
        binding?.recyclerView?.layoutManager =
            LinearLayoutManager(binding?.root?.context)

        // The adapter starts empty; its rows arrive only through setAdapterList.
        mAdapter = SpecialistAdapter(context, false)
        binding?.recyclerView?.adapter = mAdapter
        mAdapter?.setListSetMaxMinClickListener(object :
                SpecialistAdapter.OnListSetMaxMinClickListener {
                // Rows whose dataStyle is "Ping" open nothing; every other style, including null,
                // is passed on to showValueSetDialog.
                override fun click(dataStyle: String?, device: String?) {
                    if ("Ping" != dataStyle)
                        showValueSetDialog(dataStyle)
                }
            })
        binding?.recyclerView?.setNestedScrollingEnabled(true)
        // Tracks scrolling so that list updates do not redraw rows under the user's finger.
        binding?.recyclerView?.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        isRecyclerPress = true
                        // 正在拖动
                    }

                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        isRecyclerPress = true
                        // 惯性滑动被甩出去了
                    }

                    else -> {
                        //停止滑动
                        isRecyclerPress = false

                        // Lists that setAdapterList stored during the scroll were not drawn, so
                        // the redraw here is what makes them visible once the list comes to rest.
                        activity?.runOnUiThread {
                            mAdapter?.notifyDataSetChanged()
                        }

                    }
                }
            }
        })
        // Local to this view creation and captured by the observer; starting at null means the
        // first emission never equals it, so that emission always rebuilds.
        var isOnline: Boolean? = null
        // Builds once right away from whatever values the two LiveData objects hold now, before
        // the observer has delivered anything.
        setT1RobotProcolData()
        // Refresh when the cable online state changes, otherwise at most once per second
        GatorCablelInfoLiveData.getInstance().observe(viewLifecycleOwner) {
            val nextIsOnline = it?.cableOnline == true
            val now = SystemClock.elapsedRealtime()
            // Example: after a build at 5000 ms with the cable offline, an online emission at 5200
            // ms rebuilds at once, an emission at 5700 ms with the same state is skipped (500 <
            // 1000), and one at 6200 ms rebuilds again.
            if (isOnline != nextIsOnline || now - mLastUpdateT1DataTime >= 1000L) {
                isOnline = nextIsOnline
                mLastUpdateT1DataTime = now
                setT1RobotProcolData()
            }
        }
    }


    override fun onDestroyView() {
        // Detaching the adapter and dropping the binding ends view-bound work; a build that was
        // already posted sees the binding change and does nothing.
        binding?.recyclerView?.adapter = null
        mAdapter = null
        binding = null
        rootView = null
        isRecyclerPress = false
        mLastUpdateT1DataTime = 0L
        super.onDestroyView()
    }

    /**
     * Shown through the fragment's fragmentManager under the tag "ValueSetDialog".
     */
    private fun showValueSetDialog(dataStyle: String?) {
        val newInstance = ValueSetDialog.getInstance(dataStyle);
        FragmentUtil.showDialogFragment(fragmentManager, newInstance, "ValueSetDialog");
    }

    /**
     * Null lists and a missing adapter are ignored; otherwise the list is always stored, and only
     * the redraw waits until no scroll is in progress.
     */
    fun setAdapterList(list: List<SpecialistModelInfo>?) {
        if (list == null) return
        if (mAdapter == null) return
        mAdapter!!.list = list
        if (!isRecyclerPress) {
            mAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * Builds the full row list from the current LiveData values. Crawler, lifter and PTZ rows are
     * added only when crawlStateOnline is true; the cable-drum rows and the local IP row are
     * always added. Readings that fail their validity check become "NAN" rows rather than being
     * left out, so the set of rows stays the same while a device is online. The list is applied on
     * the view's message queue, not synchronously.
     */
    protected fun setT1RobotProcolData() {
        val mList = ArrayList<SpecialistModelInfo>()

        // A null crawl value counts as offline, which skips everything up to the cable-drum rows.
        if (T100CrawlInfoLiveData.getInstance().value?.crawlStateOnline == true) {
            // A missing crawlInfo gives deviceKind 0, and the model row shows
            // HmxAppUtil.getCrawlerType for that value.
            val deviceKind = T100CrawlInfoLiveData.getInstance()?.value?.crawlInfo?.deviceKind
                    ?: 0;
            val crawlerType = HmxAppUtil.getCrawlerType(deviceKind);

            val paXingQi = getString(R.string.paXingQi);
            var version = getString(R.string.version)
            // Removes every colon from the label, so "Version:" becomes "Version".
            version = version.replace(":", "")

            // Text rows use the overload with a second Boolean and a trailing string, pass zero
            // for the value and range, and carry the shown text in that string; an empty string
            // stands in when the version is missing.
            mList.add(
                SpecialistModelInfo(
                    paXingQi, version, 0F, -0f, 0f, false,
                    true, T100CrawlInfoLiveData.getInstance()?.value?.basePlateInfo?.version
                    ?: ""
                )
            )
            var modelNumber = getString(R.string.ModelNumber)
            mList.add(
                SpecialistModelInfo(
                    paXingQi, modelNumber, 0F, -0f, 0f, false,
                    true, crawlerType
                )
            )
            T100CrawlInfoLiveData.getInstance().value!!.let { it ->

                val poseRoll = it.basePlateInfo.poseRoll
                // The over-turn setting is converted to an Int and mirrored, so a setting of 30
                // gives a range of -30f to 30f; pitch uses the same range.
                val minPosrRoll = -(HmxAbroadSharepreferenceUtil.getCrawlerOverTurnAngle().toInt()).toFloat()
                val maxPosrRoll = (HmxAbroadSharepreferenceUtil.getCrawlerOverTurnAngle().toInt()).toFloat()

                // A NaN angle still produces a row with the same label and range, with "NAN" as
                // its text.
                if (!poseRoll.isNaN()) {
                    mList.add(
                        SpecialistModelInfo(
                            paXingQi,
                            getString(R.string.aaaCrawlerRollAngle),
                            poseRoll,
                            minPosrRoll,
                            maxPosrRoll,
                            false,
                            "°"
                        )
                    )
                } else {
                    mList.add(
                        SpecialistModelInfo(
                            paXingQi,
                            getString(R.string.aaaCrawlerRollAngle),
                            poseRoll,
                            minPosrRoll,
                            maxPosrRoll,
                            false,
                            false,
                            "NAN"
                        )
                    )
                }

                val posePitch = it.basePlateInfo.posePitch
                val minPosePitch = -(HmxAbroadSharepreferenceUtil.getCrawlerOverTurnAngle().toInt()).toFloat()
                val maxPosePitch = (HmxAbroadSharepreferenceUtil.getCrawlerOverTurnAngle().toInt()).toFloat()
                if (!posePitch.isNaN()) {
                    mList.add(
                        SpecialistModelInfo(
                            paXingQi,
                            getString(R.string.aaaCrawlerPitchAngle),
                            posePitch,
                            minPosePitch,
                            maxPosePitch,
                            false,
                            "°"
                        )
                    )
                } else {
                    mList.add(
                        SpecialistModelInfo(
                            paXingQi,
                            getString(R.string.aaaCrawlerPitchAngle),
                            posePitch,
                            minPosePitch,
                            maxPosePitch,
                            false,
                            false,
                            "NAN"
                        )
                    )
                }

                val pa1 = it.basePlateInfo.gasNum

                // Passes only finite values: NaN fails every comparison, and an infinite value's
                // absoluteValue exceeds Float.MAX_VALUE, so both go to the "NAN" row, while 1.2f
                // shows as 1.2 bar against the 0.1 to 2.5 range.
                if (pa1.absoluteValue <= Float.MAX_VALUE) {
                    mList.add(
                        SpecialistModelInfo(
                            paXingQi,
                            getString(R.string.air_presure) + "1",
                            pa1,
                            0.1f,
                            2.5f,
                            false,
                            "bar"
                        )
                    )
                } else {
                    // The placeholder row keeps the 0.1 to 2.5 range but shows "NAN" with a value
                    // of 0.
                    mList.add(
                        SpecialistModelInfo(
                            paXingQi,
                            getString(R.string.air_presure) + "1",
                            0,
                            0.1f,
                            2.5f,
                            false,
                            true,
                            "NAN"
                        )
                    )
                }
                // Re-reads the LiveData value instead of using it, and applies the same finite
                // check to the second gas gauge.
                val t100CrawlInfo = T100CrawlInfoLiveData.getInstance().value!!
                val pa2 = t100CrawlInfo.basePlateInfo.gasNum2
                if (pa2.absoluteValue <= Float.MAX_VALUE) {
                    mList.add(
                        SpecialistModelInfo(
                            paXingQi,
                            getString(R.string.air_presure) + "2",
                            pa2,
                            0.1f,
                            2.5f,
                            false,
                            "bar"
                        )
                    )
                } else {
                    mList.add(
                        SpecialistModelInfo(
                            paXingQi,
                            getString(R.string.air_presure) + "2",
                            0,
                            0.1f,
                            2.5f,
                            false,
                            true,
                            "NAN"
                        )
                    )
                }
                val temperature = it.basePlateInfo.crawlTemp
                // -1 marks an unavailable temperature and gives a "NAN" row with a zero range.
                if (temperature != -1) {
                    val ttemperature = HmxAppUtil.getTemperatureValueByProjectUnit(temperature)
                    // Both bounds go through the same conversion as the reading, so the 0 to 80
                    // range is expressed in the same unit as the value and the label from
                    // getTemperatureUnit.
                    val min = HmxAppUtil.getTemperatureValueByProjectUnit(0).toFloat()
                    val max =
                        HmxAppUtil.getTemperatureValueByProjectUnit((80)).toFloat()
                    val tempeUnit = HmxAppUtil.getTemperatureUnit()
                    mList.add(
                        SpecialistModelInfo(
                            paXingQi,
                            getString(R.string.aaateperature),
                            ttemperature,
                            min,
                            max,
                            false, tempeUnit
                        )
                    )
                } else {
                    mList.add(
                        SpecialistModelInfo(
                            paXingQi,
                            getString(R.string.aaateperature),
                            0,
                            0f,
                            0f,
                            false,
                            true, "NAN"
                        )
                    )
                }
                val humidity = it.basePlateInfo.humidityNum
                // -1 again marks a missing reading; valid humidity is shown against a fixed 0 to
                // 80 %RH range without conversion.
                if (humidity != -1) {
                    mList.add(
                        SpecialistModelInfo(
                            paXingQi,
                            getString(R.string.humidityNum),
                            humidity,
                            0f,
                            80f,
                            false, "%RH"
                        )
                    )
                } else {
                    mList.add(
                        SpecialistModelInfo(
                            paXingQi,
                            getString(R.string.humidityNum),
                            0,
                            0f,
                            0f,
                            false,
                            true, "NAN"
                        )
                    )
                }

            }
            var shengKongQi = getString(R.string.lifter)
            var jiaoDu = getString(R.string.angle)
            // The lifter angle is shown as text, and "0" is used when liftInfo or its angle is
            // missing.
            mList.add(
                SpecialistModelInfo(
                    shengKongQi, jiaoDu, 0F, -0f, 0f, false, true,
                    T100CrawlInfoLiveData.getInstance()?.value?.liftInfo?.angle?.toString() ?: "0"
                )
            )


            // The PTZ group repeats the crawler's version, gas, temperature and humidity rows with
            // the same checks and ranges, reading from ptzInfo.
            val ptz = getString(R.string.ptz)
            //版本号
            version = getString(R.string.version)
            version = version.replace(":", "")
            mList.add(
                SpecialistModelInfo(ptz, version, 0F, -0f, 0f, false, true,
                    T100CrawlInfoLiveData.getInstance()?.value?.ptzInfo?.version
                        ?: ""
                )
            )
            // The crawl value was non-null at the online check above, and these reads rely on
            // that.
            T100CrawlInfoLiveData.getInstance().value!!.let {
                val pa1 = it.ptzInfo.gasNum
                if (pa1.absoluteValue <= Float.MAX_VALUE) {
                    mList.add(
                        SpecialistModelInfo(
                            ptz,
                            getString(R.string.air_presure) + "1",
                            pa1,
                            0.1f,
                            2.5f,
                            false,
                            "bar"
                        )
                    )
                } else {
                    mList.add(
                        SpecialistModelInfo(
                            ptz,
                            getString(R.string.air_presure) + "1",
                            0,
                            0.1f,
                            2.5f,
                            false,
                            true,
                            "NAN"
                        )
                    )
                }
                val t100CrawlInfo = T100CrawlInfoLiveData.getInstance().value!!
                val pa2 = t100CrawlInfo.ptzInfo.gasNum2
                if (pa2.absoluteValue <= Float.MAX_VALUE) {
                    mList.add(
                        SpecialistModelInfo(
                            ptz,
                            getString(R.string.air_presure) + "2",
                            pa2,
                            0.1f,
                            2.5f,
                            false,
                            "bar"
                        )
                    )
                } else {
                    mList.add(
                        SpecialistModelInfo(
                            ptz,
                            getString(R.string.air_presure) + "2",
                            0,
                            0.1f,
                            2.5f,
                            false,
                            true,
                            "NAN"
                        )
                    )
                }

                // The same -1 sentinel and the converted 0 to 80 range as the crawler temperature.
                val temperature = it.ptzInfo.temperature
                if (temperature != -1) {
                    val ttemperature = HmxAppUtil.getTemperatureValueByProjectUnit(temperature)
                    val min = HmxAppUtil.getTemperatureValueByProjectUnit(0).toFloat()
                    val max =
                        HmxAppUtil.getTemperatureValueByProjectUnit((80)).toFloat()
                    val tempeUnit = HmxAppUtil.getTemperatureUnit()
                    mList.add(
                        SpecialistModelInfo(
                            ptz,
                            getString(R.string.aaateperature),
                            ttemperature,
                            min,
                            max,
                            false, tempeUnit
                        )
                    )
                } else {
                    mList.add(
                        SpecialistModelInfo(
                            ptz,
                            getString(R.string.aaateperature),
                            0,
                            0f,
                            0f,
                            false,
                            true, "NAN"
                        )
                    )
                }
                val humidity = it.ptzInfo.humidityNum
                if (humidity != -1) {
                    mList.add(
                        SpecialistModelInfo(
                            ptz,
                            getString(R.string.humidityNum),
                            humidity,
                            0f,
                            80f,
                            false, "%RH"
                        )
                    )
                } else {
                    mList.add(
                        SpecialistModelInfo(
                            ptz,
                            getString(R.string.humidityNum),
                            0,
                            0f,
                            0f,
                            false,
                            true, "NAN"
                        )
                    )
                }

            }
            // Both PTZ roll angles are text rows with a degree sign appended to the number, for
            // example "12.5°".
            mList.add(
                SpecialistModelInfo(
                    ptz, getString(R.string.rollAngle) + "1", 0F, -0f, 0f, false, true,
                    T100CrawlInfoLiveData.getInstance().value!!.ptzInfo.rollAngle.toString() + "°"
                )
            )
            mList.add(
                SpecialistModelInfo(
                    ptz, getString(R.string.rollAngle) + "2", 0F, -0f, 0f, false, true,
                    T100CrawlInfoLiveData.getInstance().value!!.ptzInfo.rollPoseAngle.toString() + "°"
                )
            )
        }

        // gatorInfo may be null; cableKind then falls back to 0 before HmxAppUtil.getDrumCableType
        // maps it.
        val gatorInfo= GatorCablelInfoLiveData.getInstance().value
        val drumType = HmxAppUtil.getDrumCableType(gatorInfo?.cableKind?: 0);

        // Read through the binding's context, so this label is null when the view has already been
        // destroyed.
        val yunPang = binding?.root?.context?.getString(R.string.deviceCar)
        //版本号
        var version = getString(R.string.version)
        version = version.replace(":", "")
        // Every cable-drum row is a text row; a missing version shows as an empty string.
        mList.add(
            SpecialistModelInfo(
                yunPang,
                version,
                0F,
                -0f,
                0f,
                false,
                true,
                GatorCablelInfoLiveData.getInstance().value?.version?: ""
            )
        )
        var modelNumber = getString(R.string.ModelNumber)
        // The model row shows drumType; the wire-laying angle row after it falls back to 0f before
        // NumberUtil.getDecimalDit formats the value with the argument 10.
        mList.add(
            SpecialistModelInfo(
                yunPang,
                modelNumber,
                0F,
                -0f,
                0f,
                false,
                true,
                drumType
            )
        )
        //放线装置角度
        mList.add(
            SpecialistModelInfo(
                yunPang,
                getString(R.string.aaaWireLayingDevAngle),
                0F,
                0F,
                0F,
                false,
                true,
                NumberUtil.getDecimalDit(
                    GatorCablelInfoLiveData.getInstance()?.value?.wireLayingDeviceAngle ?: 0f, 10)
                    .toString()
            )
        )

        // Motor current is shown as text, with 0 when the cable info or its value is missing.
        mList.add(
            SpecialistModelInfo(
                yunPang,
                getString(R.string.motorElectric),
                0F,
                0F,
                0F,
                false,
                true,
                (GatorCablelInfoLiveData.getInstance()?.value?.dynamoElect ?: 0).toString()
            )
        )
        // The last row always shows Constants.PadIp under the fixed group "Local".
        val ip = Constants.PadIp
        mList.add(
            SpecialistModelInfo(
                "Local",
                "IP",
                0F,
                -0f,
                0f,
                false,
                true,
                ip
            )
        )
        // With no binding the view is gone, so the built list is discarded instead of being
        // posted.
        val bindingSnapshot = binding ?: return
        bindingSnapshot.root.post {
            // The post runs later; if the view was destroyed or recreated in the meantime, the
            // binding no longer matches the snapshot and the stale list is not applied.
            if (binding !== bindingSnapshot) return@post
            setAdapterList(mList)
        }
    }

}
