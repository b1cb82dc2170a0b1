/*
 * Shows a live list of robot status rows in a RecyclerView and lets the user switch a persisted
 * specialist mode on or off. doAfterCreateView sets up the list, restores the switch, and starts
 * observing crawler data. Each accepted LiveData emission, at most one per second, is turned into
 * a list of SpecialistModelInfo rows in listenCrawlerData. setAdapterList then adds camera ping
 * rows whenever a PingCamera exists and hands the list to the adapter. The switch creates or
 * releases that PingCamera, and onDestroy releases it. Redraws are held back while the list is
 * being scrolled and are replayed once scrolling stops.
 */
package com.alratia.robot.ui.fragments

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alratia.R
import com.alratia.T100.datas.T100CrawlInfo
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.databinding.FragmentDevicestateBinding
import com.alratia.robot.base.BaseVbFragment
import com.alratia.robot.common.Constants
import com.alratia.robot.helpers.DeviceArgHelper
import com.alratia.robot.helpers.WifiAdmin
import com.alratia.robot.model.SpecialistModelInfo
import com.alratia.robot.ui.adapters.SpecialistAdapter
import com.alratia.robot.ui.dialogs.ValueSetDialog
import com.alratia.robot.utils.Debug
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.SettingSharepreferenceUtil
import com.alratia.robot.utils.ping.PingCamera

class DeviceStateSetFragment : BaseVbFragment() {

    /**
     * Created in iniRecycler; it receives every row list built in setAdapterList.
     */
    private var mAdapter: SpecialistAdapter? = null

    private var binding: FragmentDevicestateBinding? = null


    /**
     * Inflates the layout without attaching it to the container and keeps the binding so later
     * code can reach the switch and list through the nullable binding field.
     */
    override fun getRootView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentDevicestateBinding.inflate(inflater, container, false)
        return binding!!.root
    }


    /**
     * 上次更新状态的时间
     */
    private var mLastChangeDataTime: Long = 0
    /**
     * True while the list is being dragged or is settling. While it is true, setAdapterList stores
     * new rows but skips redrawing them.
     */
    private var isRecyclerPress = false
    private var wifiAdmin: WifiAdmin? = null
    /**
     * Non-null only while specialist mode is on. Its existence is what makes setAdapterList add
     * the two camera ping rows.
     */
    private var mPingCamera: PingCamera? = null
    private val TAG = "DeviceStateSetFragment"
    override fun renewData() {

    }

    override fun doAfterCreateView() {
        iniRecycler()
        val specialistModelOpen = SettingSharepreferenceUtil.isSpecialistModelOpen
        // The checked state is set before the listener is attached, so restoring a saved "on"
        // state does not call writeHtmlHead. Only the PingCamera is recreated below.
        binding?.switchOffset?.isChecked = specialistModelOpen
        wifiAdmin = WifiAdmin(this.context)
        if (specialistModelOpen) {
            // Any earlier instance is released before it is replaced, so at most one PingCamera is
            // held.
            if (null != mPingCamera) mPingCamera!!.release()
            mPingCamera = PingCamera()
        }
        binding?.switchOffset?.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                // Turning the switch on calls writeHtmlHead and turning it off calls writeHtmlEnd,
                // so each user toggle produces exactly one of the two calls.
                DeviceArgHelper.getInstance().writeHtmlHead()
                if (null != mPingCamera) mPingCamera!!.release()
                mPingCamera = PingCamera()
            } else {
                DeviceArgHelper.getInstance().writeHtmlEnd()
                if (null != mPingCamera) {
                    mPingCamera!!.release()
                    mPingCamera = null
                }
            }
            // The new state is saved after the side effects, so it is read back on the next
            // doAfterCreateView.
            SettingSharepreferenceUtil.isSpecialistModelOpen = isChecked
        }
        listenCrawlerData()
    }

    private fun listenCrawlerData() {
        val instance = T100CrawlInfoLiveData.getInstance()
        // Observes with the fragment as lifecycle owner. If getInstance returns null, no rows are
        // ever produced from crawler data.
        instance?.observe(this) { crawlInfo: T100CrawlInfo? ->
            if (System.currentTimeMillis() - mLastChangeDataTime > 1000) {
                mLastChangeDataTime = System.currentTimeMillis()
                val infoList: MutableList<SpecialistModelInfo> = ArrayList<SpecialistModelInfo>()
                // 车身位置：车体侧翻角、俯仰角
                if (crawlInfo != null && crawlInfo.crawlStateOnline) {
                    val device = getString(R.string.DeviceName)
                    // Roll and pitch fall back to NaN when basePlateInfo is missing. That selects
                    // the "NAN" text rows below instead of the numeric rows.
                    val roll = if (crawlInfo.basePlateInfo != null) crawlInfo.basePlateInfo!!.poseRoll else Float.NaN
                    val pitch = if (crawlInfo.basePlateInfo != null) crawlInfo.basePlateInfo!!.posePitch else Float.NaN
                    // The limits are symmetric around zero: a stored value of 15 gives a range of
                    // -15 to 15.
                    val minRoll: Int = -SettingSharepreferenceUtil.minMaxCrawlerRollAngleQingFu
                    val maxRoll: Int = SettingSharepreferenceUtil. minMaxCrawlerRollAngleQingFu
                    val minPitch: Int = -SettingSharepreferenceUtil. minMaxCrawlerPitchAngleQingFu
                    val maxPitch: Int = SettingSharepreferenceUtil. minMaxCrawlerPitchAngleQingFu
                    // These values are null when basePlateInfo is missing. They are only
                    // interpolated into text, so such a value appears as the word null before its
                    // unit.
                    val leftAirPresure = if ((crawlInfo.basePlateInfo != null)) crawlInfo.basePlateInfo!!.gasNum else null
                    val rightAirPresure = if ((crawlInfo.basePlateInfo != null)) crawlInfo.basePlateInfo!!.gasNum2 else null
                    val basePlatePHumidity = if ((crawlInfo.basePlateInfo != null)) crawlInfo.basePlateInfo!!.humidityNum else null
                    val basePlateTemperature = if ((crawlInfo.basePlateInfo != null)) crawlInfo.basePlateInfo!!.crawlTemp else null
                    val leftArmMaterTemperature = if ((crawlInfo.basePlateInfo != null)) crawlInfo.basePlateInfo!!.leftMotorTemp else null
                    val rightArmMaterTemperature = if ((crawlInfo.basePlateInfo != null)) crawlInfo.basePlateInfo!!.rightMotorTemp else null
                    if (!java.lang.Float.isNaN(roll)) {
                        infoList.add(SpecialistModelInfo(device, this@DeviceStateSetFragment.context?.getString(R.string.Roll_capsizing_Angle), roll, minRoll.toFloat(), maxRoll.toFloat(), true))
                    } else {
                        infoList.add(SpecialistModelInfo(device, this@DeviceStateSetFragment.context?.getString(R.string.Roll_capsizing_Angle), roll, minRoll.toFloat(), maxRoll.toFloat(), false, true, "NAN"))
                    }
                    if (!java.lang.Float.isNaN(pitch)) {
                        infoList.add(SpecialistModelInfo(device, this@DeviceStateSetFragment.context?.getString(R.string.Pitching_overturning_Angle), pitch, minPitch.toFloat(), maxPitch.toFloat(), true))
                    } else {
                        infoList.add(SpecialistModelInfo(device,
                            this@DeviceStateSetFragment.context?.getString(R.string.Pitching_overturning_Angle),
                            pitch,
                            minPitch.toFloat(),
                            maxPitch.toFloat(),
                            false,
                            true,
                            "NAN"))
                    }

                    // Text-only rows pass zero for the value and the range and carry their
                    // reading, with its unit, in the last argument.
                    infoList.add(SpecialistModelInfo(device, "${this@DeviceStateSetFragment.context?.getString(R.string.air_presure)}1",
                        0f,
                        -0f,
                        0f,
                        false,
                        true,
                        "${leftAirPresure}bar"))

                    infoList.add(SpecialistModelInfo(device, "${this@DeviceStateSetFragment.context?.getString(R.string.air_presure)}2",
                        0f,
                        -0f,
                        0f,
                        false,
                        true,
                        "${rightAirPresure}bar"))

                    // Leaves out the humidity row only when the reading equals Int.MIN_VALUE. A
                    // null reading still produces a row.
                    if ((basePlatePHumidity == null || basePlatePHumidity != Int.MIN_VALUE)) {
                        infoList.add(SpecialistModelInfo(device,
                            "${this@DeviceStateSetFragment.context?.getString(R.string.humidityNum)}2",
                            0f,
                            -0f,
                            0f,
                            false,
                            true,
                            "${basePlatePHumidity}RH"))
                    }
                    // Unlike the PTZ temperature below, the base plate temperature row has no
                    // Int.MIN_VALUE check and is always added.
                    infoList.add(SpecialistModelInfo(device, this@DeviceStateSetFragment.context?.getString(R.string.temperature),
                        0f,
                        -0f,
                        0f,
                        false,
                        true,
                        "${basePlateTemperature}℃"))

                    // This label is null if the fragment has no context at this point.
                    val ptzDevice = this@DeviceStateSetFragment.context?.getString(R.string.ptz)

                    val ptzLeftAirPresure = if ((crawlInfo.ptzInfo != null)) crawlInfo.ptzInfo!!.gasNum else null
                    val ptzRightAirPresure = if ((crawlInfo.ptzInfo != null)) crawlInfo.ptzInfo!!.gasNum2 else null
                    val ptzHumidity = if ((crawlInfo.ptzInfo != null)) crawlInfo.ptzInfo!!.humidityNum else null
                    val ptzTemperature = if ((crawlInfo.ptzInfo != null)) crawlInfo.ptzInfo!!.temperature else null

                    infoList.add(SpecialistModelInfo(ptzDevice, "${this@DeviceStateSetFragment.context?.getString(R.string.air_presure)}1",
                        0f,
                        -0f,
                        0f,
                        false,
                        true,
                        "${ptzLeftAirPresure}bar"))

                    infoList.add(SpecialistModelInfo(ptzDevice, "${this@DeviceStateSetFragment.context?.getString(R.string.air_presure)}2",
                        0f,
                        -0f,
                        0f,
                        false,
                        true,
                        "${ptzRightAirPresure}bar"))

                    if ((ptzHumidity == null || ptzHumidity != Int.MIN_VALUE)) {
                        infoList.add(SpecialistModelInfo(ptzDevice,
                            "${this@DeviceStateSetFragment.context?.getString(R.string.humidityNum)}2",
                            0f,
                            -0f,
                            0f,
                            false,
                            true,
                            "${ptzHumidity}RH"))
                    }

                    // The PTZ temperature row is skipped only for Int.MIN_VALUE, the same rule as
                    // the humidity rows.
                    if ((ptzTemperature == null || ptzTemperature != Int.MIN_VALUE)) {
                        infoList.add(SpecialistModelInfo(ptzDevice,
                            this@DeviceStateSetFragment.context?.getString(R.string.temperature),
                            0f,
                            -0f,
                            0f,
                            false,
                            true,
                            "${ptzTemperature}℃"))
                    }
                }
                // Added on every accepted emission, even when crawlInfo is null or offline. The
                // list therefore always holds at least the HMI IP row before the ping rows are
                // appended.
                infoList.add(SpecialistModelInfo("HMI", "IP", 0f, -0f, 0f, false, true, Constants.PadIp))

                // 更新pingList
                setAdapterList(infoList)
            }
        }
    }

    private fun iniRecycler() {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(this.context)
        mAdapter = SpecialistAdapter(this.context)
        binding?.recyclerView?.adapter = mAdapter
        // Clicks on rows whose style is "Ping" are ignored. Any other style opens ValueSetDialog,
        // so the adapter must pass a non-null style for those rows.
        mAdapter?.setListSetMaxMinClickListener { dataStyle: String?, countList: String? ->
            if ("Ping" != dataStyle) {
                showValueSetDialog(dataStyle!!)
            }
        }
        binding?.recyclerView?.isNestedScrollingEnabled = true
        // When scrolling settles into any state other than dragging or settling, the flag is
        // cleared and a full redraw is posted. This shows rows that setAdapterList stored without
        // redrawing while the list was moving.
        binding?.recyclerView?.setOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> isRecyclerPress = true
                    RecyclerView.SCROLL_STATE_SETTLING -> isRecyclerPress = true
                    else -> {
                        isRecyclerPress = false
                        this@DeviceStateSetFragment.activity?.runOnUiThread { mAdapter?.notifyDataSetChanged() }
                    }
                }
            }
        })
    }


    /**
     * 展示dialog
     */
    private fun showValueSetDialog(dataStyle: String) {
        // Builds the dialog for the clicked style and shows it under the tag "ValueSetDialog"
        // through the fragment's manager.
        val dimMassage: ValueSetDialog = ValueSetDialog.getInstance(dataStyle)
        FragmentUtil.showDialogFragment(this@DeviceStateSetFragment.fragmentManager, dimMassage, "ValueSetDialog")
    }


    /**
     * Appends ping rows to the caller's list in place, then stores that same list in the adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setAdapterList(list: MutableList<SpecialistModelInfo>) {
        Log.e(TAG, "--setAdapterList: " + mPingCamera.toString())
        Debug.e("更新list")
        if (null != mPingCamera) {
            Debug.e("更新 ping 值！---")
            val fPingFcamera: Float? = mPingCamera?.getfPingFcamera()
            // Front camera: 0 gives a waiting row, exactly -1.0 gives a timeout row, and any other
            // value gives a numeric row with range 0 to 120. For example, 35.5 produces a normal
            // row showing "35.5".
            if (0f != fPingFcamera) {
                // The check compares the string form, so it matches only a value that prints as
                // "-1.0".
                if ("-1.0" != fPingFcamera.toString()) {
                    list.add(SpecialistModelInfo(getString(R.string.camera_front), "PING", fPingFcamera, 0f, 120f, false, false, fPingFcamera.toString(), getString(R.string.normal), false))
                } else {
                    list.add(SpecialistModelInfo(getString(R.string.camera_front), "PING", 0, 0f, 0f, false, true, getString(R.string.outTime), getString(R.string.unNormal), true))
                }
            } else {
                list.add(SpecialistModelInfo(getString(R.string.camera_front), "PING", 0, 0f, 0f, false, true, fPingFcamera.toString(), getString(R.string.waitTime), false))
            }
            // The back camera has two ping values. If both are 0, the row shows waiting. Otherwise
            // the first value that is neither 0 nor -1.0 is shown (the second value is shown
            // whenever it is not -1.0), and if none qualifies the row is a timeout.
            val fPingBcamera: Float? = mPingCamera?.getfPingBcamera()
            val fPingBcamera89: Float? = mPingCamera?.getfPingBcamera89()
            // Worked cases: both values 0 gives waiting. First value 0 with second value 12.0
            // skips the second branch and shows 12.0. Both values -1.0 fall through to the timeout
            // row.
            if (0f == fPingBcamera && 0f == fPingBcamera89) {
                list.add(SpecialistModelInfo(getString(R.string.camera_back), "PING", 0, 0f, 0f, false, true, fPingBcamera89.toString(), getString(R.string.waitTime), false))
            } else if (0f != fPingBcamera && "-1.0" != fPingBcamera.toString()) {
                list.add(SpecialistModelInfo(getString(R.string.camera_back), "PING", fPingBcamera, 0f, 120f, false, false, fPingBcamera.toString(), getString(R.string.normal), false))
            } else if ("-1.0" != fPingBcamera89.toString()) {
                list.add(SpecialistModelInfo(getString(R.string.camera_back), "PING", fPingBcamera89, 0f, 120f, false, false, fPingBcamera89.toString(), getString(R.string.normal), false))
            } else {
                list.add(SpecialistModelInfo(getString(R.string.camera_back), "PING", 0, 0f, 0f, false, true, getString(R.string.outTime), getString(R.string.unNormal), true))
            }
        }
        mAdapter?.let {
            it.setList(list)
            // The list is always replaced, but the redraw waits while the user scrolls. The scroll
            // listener's idle branch performs it later.
            if (!isRecyclerPress) it.notifyDataSetChanged()
        }
    }


    /**
     * Releases the PingCamera before the superclass teardown, the same cleanup that switching
     * specialist mode off performs.
     */
    override fun onDestroy() {
        if (mPingCamera != null) {
            mPingCamera!!.release()
            mPingCamera = null
        }
        super.onDestroy()
    }


}
