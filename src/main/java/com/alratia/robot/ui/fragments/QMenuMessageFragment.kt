/*
 * Shows the robot's active alarms (roll, pitch, crawler and PTZ gas pressure, emergency button,
 * registration) as a list, built from the alarm-flag LiveData and the crawl-info LiveData.
 * onViewCreated sets up the RecyclerView and its adapter, adds a scroll listener, and registers
 * two observers that both run one list-building lambda. While the list is being dragged or is
 * settling, each new list is parked in pendingMessageList. That list is applied once scrolling
 * stops. onDestroyView drops the binding, adapter and dialog helper, so none of them outlives the
 * view.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alratia.R
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.ui.RegisterShowUtil
import com.alratia.databinding.FragmentQmenuMessageBinding
import com.alratia.robot.common.AppEngin
import com.alratia.robot.model.AlarmStatePolicy
import com.alratia.robot.model.MessageAlarmCountInfo
import com.alratia.robot.model.MessageAlarmCountLiveData
import com.alratia.robot.model.MessageAlarmInfo
import com.alratia.robot.ui.adapter.HmxMessageListAdapter
import androidx.fragment.app.Fragment

class QMenuMessageFragment : Fragment() {
    private var rootView:View?=null

    private var binding: FragmentQmenuMessageBinding? = null

    /**
     * Inflates the layout and stores the binding in the binding field. onViewCreated and the
     * list-building lambda reach every view through that field, so it must be set before either
     * runs.
     */
    private fun getRootView(inflater: LayoutInflater, container: ViewGroup?):View{

        val layoutInflater = LayoutInflater.from(activity)
        binding = FragmentQmenuMessageBinding.inflate(layoutInflater)

        return binding!!.root
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return getRootView(inflater,container).also {
            rootView = it
        }
    }

    private var mRegisterShowUtil:RegisterShowUtil?=null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built per view, after the binding exists. It is nulled again in onDestroyView.
        mRegisterShowUtil = RegisterShowUtil(binding?.root?.context,childFragmentManager)

        binding?.recyMessage?.layoutManager =LinearLayoutManager(binding?.root?.context)
        mAdapter = HmxMessageListAdapter(requireContext())
        binding?.recyMessage?.adapter = mAdapter
        // Every row opens the registration-code input dialog, whatever its position; the position
        // argument is not used.
        mAdapter?.setMessageClickListener(object : HmxMessageListAdapter.OnMessageClickListener {
            override fun onclick(position: Int) {
                mRegisterShowUtil?.showRegisterInputDialog() //show注册码输入DiaLog
            }
        })
        binding?.recyMessage?.isNestedScrollingEnabled=true

        binding?.recyMessage?.setOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Dragging and settling both count as the user still moving the list, so list
                // updates are held back in either state.
                when(newState){
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        isRecyclerPress=true
                    }

                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        isRecyclerPress=true
                    }
                    else -> {
                        // Any other state, in practice idle, releases the hold. If the fragment is
                        // detached, activity is null, the Runnable never runs and the pending list
                        // stays in place.
                        isRecyclerPress=false
                        // Apply the list that arrived while the user was scrolling
                        activity?.runOnUiThread(object :Runnable{
                            override fun run() {
                                // The pending list is cleared before it is handed to the adapter,
                                // so a later idle event cannot apply it a second time.
                                pendingMessageList?.let { it1 ->

                                    pendingMessageList=null
                                    mAdapter?.setData(it1)

                                }
                            }

                        })

                    }
                }
            }
        })

        // Rebuilds the whole list each time in a fixed order: roll, pitch, crawler gas, PTZ gas,
        // emergency, registration. A null count info or all flags false gives an empty list, which
        // empties the adapter. Text falls back to "" once the binding is gone.
        val function:(MessageAlarmCountInfo?) ->Unit={
            val messageList = arrayListOf<MessageAlarmInfo>()

            val t100= T100CrawlInfoLiveData.getInstance().value

            val pitch = t100?.basePlateInfo?.posePitch?:0f
            val roll = t100?.basePlateInfo?.poseRoll?:0f
            if (it?.crawlerRollAlarm == true){
                messageList.add(
                    MessageAlarmInfo(
                        iconId = R.drawable.icon_overturn_alarm_red,
                        titleMsg = binding?.root?.context?.getString(R.string.aaaCrawlerRollAngle)?:"",
                        valueData = "$roll°",
                        valueContent = binding?.root?.context?.getString(R.string.aaaCrawlerOverTurnTitle)?:""))
            }

            if (it?.crawlerPitchAlarm == true){
                messageList.add(
                    MessageAlarmInfo(
                        iconId = R.drawable.icon_overturn_alarm_red,
                        titleMsg = binding?.root?.context?.getString(R.string.aaaCrawlerPitchAngle)?:"",
                        valueData = "$pitch°",
                        valueContent = binding?.root?.context?.getString(R.string.aaaCrawlerOverTurnTitle)?:""))
            }

            if (it?.crawlerGasPresureAlarm == true){

                // Missing readings are passed as NaN. When getAbnormalPressure returns null, the
                // row shows "/"; a result of 2.5 would show "2.5 bar".
                val gasPressure = AlarmStatePolicy.getAbnormalPressure(T100CrawlInfoLiveData.getInstance().value?.basePlateInfo?.gasNum?:Float.NaN,T100CrawlInfoLiveData.getInstance().value?.basePlateInfo?.gasNum2?:Float.NaN)

                messageList.add(
                    MessageAlarmInfo(
                        iconId = R.drawable.img_alarm,
                        titleMsg = binding?.root?.context?.getString(R.string.aaaCrawlerGasPressure)?:"",
                        valueData = gasPressure?.let { p -> "$p bar" }?:"/",
                        valueContent = binding?.root?.context?.getString(R.string.aaaCrawlerPressureAlarmTitle)?:""))
            }

            if (it?.ptzGasPresureAlarm == true){
                // Same rule as the crawler pressure row, but it reads the PTZ readings.
                val gasPressure = AlarmStatePolicy.getAbnormalPressure(T100CrawlInfoLiveData.getInstance().value?.ptzInfo?.gasNum?:Float.NaN,T100CrawlInfoLiveData.getInstance().value?.ptzInfo?.gasNum2?:Float.NaN)

                messageList.add(
                    MessageAlarmInfo(
                        iconId = R.drawable.img_alarm,
                        titleMsg = binding?.root?.context?.getString(R.string.aaaPtzPressure)?:"",
                        valueData = gasPressure?.let { p -> "$p bar" }?:"/",
                        valueContent = binding?.root?.context?.getString(R.string.aaaCrawlerPressureAlarmTitle)?:""))
            }

            if (it?.emergencyBtnAlarm ==true){
                messageList.add(
                    MessageAlarmInfo(
                        iconId = R.drawable.btn_emergency_stop,
                        titleMsg = binding?.root?.context?.getString(R.string.aaaEmergencyAlarmTitle)?:"",
                        valueData = binding?.root?.context?.getString(R.string.aaaPress)?:"",
                        valueContent = binding?.root?.context?.getString(R.string.aaaEmergencyAlarmTitle)?:""))
            }

            if (it?.registerAlarm ==true){
                messageList.add(
                    MessageAlarmInfo(
                        iconId = R.drawable.img_register,
                        titleMsg = binding?.root?.context?.getString(R.string.aaaRegistrationCode)?:"",
                        valueData = binding?.root?.context?.getString(R.string.aaaRegistrationCode),
                        valueContent = AppEngin.DEV_REGISTER_MESSAGE))
            }

            if (isRecyclerPress){
                pendingMessageList = messageList
            }else {
                // Any pending list is dropped here so that an older list cannot later overwrite
                // this newer one.
                pendingMessageList=null
                mAdapter?.setData(messageList)
            }}

        // Both observers are bound to viewLifecycleOwner, so they stop delivering once the view is
        // destroyed.
        MessageAlarmCountLiveData.getInstance().observe(viewLifecycleOwner, Observer {

            function.invoke(it)
        })

        // A change in crawl info rebuilds the list with the current alarm flags, so angle and
        // pressure values refresh even when no flag has changed.
        T100CrawlInfoLiveData.getInstance().observe(viewLifecycleOwner, Observer {

            function.invoke(MessageAlarmCountLiveData.getInstance().value)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached from the RecyclerView before the binding reference is dropped.
        binding?.recyMessage?.adapter = null
        mRegisterShowUtil = null
        mAdapter = null
        binding = null
        rootView = null
    }

    /**
     * Set in onViewCreated and null after onDestroyView; every call on it is null-safe.
     */
    var mAdapter: HmxMessageListAdapter? = null


    /**
     * The newest list built while the user was scrolling; null when nothing is waiting.
     */
    var pendingMessageList:ArrayList<MessageAlarmInfo>?=null
    /**
     * True while the list is being dragged or is settling. The lambda checks it on every update to
     * choose between parking the list and applying it.
     */
    private var isRecyclerPress:Boolean =false
}
