/*
 * Shows a Wi-Fi settings screen with a switch that turns the radio on and off and a list of
 * scanned networks that the user taps to join. A broadcast receiver registered in onViewCreated
 * feeds scan-result, radio-state and connection events back into the list and the switch. Each
 * event rebuilds the list from WifiManager instead of editing it piece by piece. A tap on an open
 * network goes through WifiConfiguration and addNetwork. A tap on a secured one opens a password
 * dialog, fills in any password stored in the app database, and passes the result to
 * WifiConnectHelper. The wifiList field and the syncingWifiSwitch flag are shared between the
 * receiver callbacks and the handlers the user drives.
 */
package com.alratia.robot.ui.fragments.setting

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.alratia.R
import com.alratia.databinding.FragmentConnectionSettingBinding
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.WifiConfig
import com.alratia.robot.helper.WifiConnectHelper
import com.alratia.robot.model.WifiItem
import com.alratia.robot.ui.adapter.WifiListAdapter
import com.alratia.robot.ui.base.BaseBindingFragment
import com.licheedev.myutils.LogPlus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConnectionSettingFragment : BaseBindingFragment<FragmentConnectionSettingBinding>() {
    private lateinit var wifiManager: WifiManager
    private lateinit var wifiAdapter: WifiListAdapter
    private val wifiList = mutableListOf<WifiItem>()
    /**
     * Set while syncWifiSwitch writes the switch in code, so the checked-change listener ignores
     * that write instead of calling enableWifi or disableWifi, which would start another state
     * broadcast.
     */
    private var syncingWifiSwitch = false

    // 权限请求码
    companion object {
        /**
         * Matched in onRequestPermissionsResult; a result with any other request code is ignored.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1001
    }

    // WiFi状态变化广播接收器
    private val wifiReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the three actions added in registerWifiReceiver are delivered to this receiver;
            // anything else would fall through the when without effect.
            when (intent.action) {
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> {
                    // 扫描结果可用时更新列表
                    updateWifiList()
                }
                WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                    // WiFi状态变化时更新UI
                    val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                    handleWifiStateChange(wifiState)
                }
                WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                    // 网络状态变化时检查连接状态
                    val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                    // A missing network info extra is skipped rather than treated as a change of
                    // state.
                    networkInfo?.let { handleNetworkStateChange(it) }
                }
            }
        }
    }

    override fun bindingInflate(): (inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) -> FragmentConnectionSettingBinding {
        return FragmentConnectionSettingBinding::inflate
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The steps below run in a fixed order: wifiManager must be set before the switch sync and
        // the scans read it, and wifiAdapter must exist before the receiver can hand results to
        // updateWifiList.
        super.onViewCreated(view, savedInstanceState)

        // 初始化WifiManager
        initWifiManager()

        // 设置RecyclerView
        setupRecyclerView()

        // 设置开关监听器
        setupSwitchListener()

        // 注册广播接收器
        registerWifiReceiver()

        // 检查权限并开始扫描
        checkPermissionsAndScan()

        // 初始扫描（如果WiFi已启用）
        if (wifiManager.isWifiEnabled) {
            startWifiScan()
        }
    }

    /**
     * 初始化WifiManager
     */
    private fun initWifiManager() {
        // The application context is used, so the manager does not hold a reference to the
        // fragment's activity.
        wifiManager = requireContext().applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        // Each row tap is passed to connectToWifi with the tapped item.
        wifiAdapter = WifiListAdapter { wifiItem ->
            connectToWifi(wifiItem)
        }

        // 安全地设置RecyclerView
        bindingSafe?.recyclerView?.apply {
            adapter = wifiAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    /**
     * 设置开关监听器
     */
    private fun setupSwitchListener() {
        bindingSafe?.swWLAN?.setOnCheckedChangeListener { _, isChecked ->
            if (syncingWifiSwitch) return@setOnCheckedChangeListener

            // Only taps by the user reach this branch; writes made in code are filtered out by
            // syncingWifiSwitch above.
            if (isChecked) {
                enableWifi()
            } else {
                disableWifi()
            }
        }

        // 设置初始状态
        syncWifiSwitch()
    }

    /**
     * 注册WiFi广播接收器
     */
    private fun registerWifiReceiver() {
        // Scan results, radio on/off and connection changes are the events the receiver handles;
        // it is unregistered in onDestroyView, so it lives only as long as the view.
        val filter = IntentFilter().apply {
            addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        }
        requireContext().registerReceiver(wifiReceiver, filter)
    }

    /**
     * 检查权限并开始扫描
     */
    private fun checkPermissionsAndScan() {
        if (hasLocationPermission()) {
            startWifiScan()
        } else {
            requestLocationPermission()
        }
    }

    /**
     * 检查位置权限
     */
    private fun hasLocationPermission(): Boolean {
        // Only ACCESS_FINE_LOCATION is checked; coarse location alone counts as not granted.
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 请求位置权限
     */
    private fun requestLocationPermission() {
        // The fragment's own requestPermissions is used, so the answer comes back to this
        // fragment's onRequestPermissionsResult with the same code.
        requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            LOCATION_PERMISSION_REQUEST_CODE
        )
    }

    /**
     * 权限请求结果处理
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // An empty grantResults, which occurs when the request is interrupted, counts as
                // denial; only index 0 is read because exactly one permission was requested.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startWifiScan()
                } else {
                    // 权限被拒绝，显示提示
                    showPermissionDeniedMessage()
                }
            }
        }
    }

    /**
     * 开始扫描WiFi
     */
    private fun startWifiScan() {
        // Returns silently when the radio is off; the WIFI_STATE_ENABLED branch in
        // handleWifiStateChange calls this again once the radio is on.
        if (!wifiManager.isWifiEnabled) return

        // startScan only queues a scan; the list is filled later, when
        // SCAN_RESULTS_AVAILABLE_ACTION arrives, not from this return value.
        val success = wifiManager.startScan()
        if (!success) {
            // 扫描失败
            showToast("WiFi扫描失败")
        }
    }

    /**
     * 更新WiFi列表
     */
    private fun updateWifiList() {
        val scanResults = wifiManager.scanResults
        val connectionInfo = wifiManager.connectionInfo
        // The connected SSID is reported wrapped in double quotes, so the quotes are stripped to
        // compare it with scan results.
        val currentSsid = connectionInfo?.ssid?.removeSurrounding("\"")

        // 按SSID分组，只保留信号最强的一个网络（去除重复项）
        val uniqueWifiMap = scanResults
            .filter { it.SSID.isNotBlank() && it.SSID != "<unknown ssid>" }
            .groupBy { it.SSID.removeSurrounding("\"") } // 去除前后引号
            .mapValues { (_, results) ->
                // 在相同SSID中选择信号最强的
                results.maxByOrNull { it.level }
            }
            .values
            .filterNotNull()

        // 转换为列表项并排序：已连接的在最上面，其他按信号强度降序排列
        val connectedWifiItems = mutableListOf<WifiItem>()
        val otherWifiItems = mutableListOf<WifiItem>()

        // Grouping keeps one result per name. For example, two access points named Lab at -70 and
        // -55 dBm reduce to the -55 entry, and that entry's BSSID is the one shown. Blank names
        // and the placeholder name were dropped before grouping.
        uniqueWifiMap.forEach { result ->
            val cleanedSsid = result.SSID.removeSurrounding("\"") // 确保SSID已清理
            // Connection is decided by SSID alone, not BSSID, so the single entry kept for the
            // current network name is the one marked connected.
            val isConnected = cleanedSsid == currentSsid
            val wifiItem = WifiItem(
                ssid = cleanedSsid, // 使用清理后的SSID
                bssid = result.BSSID,
                capabilities = result.capabilities,
                level = result.level,
                isConnected = isConnected
            )

            // Connected entries are kept apart so they head the final order whatever their signal;
            // at most one can match because names are unique after grouping.
            if (isConnected) {
                connectedWifiItems.add(wifiItem)
            } else {
                otherWifiItems.add(wifiItem)
            }
        }

        // 按信号强度降序排列其他WiFi
        val sortedOtherWifi = otherWifiItems.sortedByDescending { it.level }

        wifiList.clear()
        wifiList.addAll(connectedWifiItems)
        // For example, a connected Home at -80 plus Lab at -55 and Cafe at -67 gives the order
        // Home, Lab, Cafe.
        wifiList.addAll(sortedOtherWifi)

        // The same wifiList instance is cleared and refilled in place and then passed to the
        // adapter on every update.
        wifiAdapter.updateList(wifiList)
        // 添加日志便于调试
        Log.d(
            "WifiList",
            "显示 ${wifiList.size} 个WiFi网络（已过滤重复）"
        )
    }

    /**
     * 连接到WiFi
     */
    private fun connectToWifi(wifiItem: WifiItem) {
        // Tapping the network that is already connected only shows a notice and changes nothing.
        if (wifiItem.isConnected) {
            showToast(resources.getString(R.string.connectedToThisNetwork))
            return
        }

        if (wifiItem.isSecure()) {
            // 需要密码的网络
            showPasswordDialog(wifiItem)
        } else {
            // 开放网络
            connectToOpenNetwork(wifiItem)
        }
    }

    /**
     * 显示密码输入对话框
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private fun showPasswordDialog(wifiItem: WifiItem) {
        // Inflated with a null parent because the dialog supplies its own container.
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_wifi_password, null)
        val etPassword = dialogView.findViewById<EditText>(R.id.etPassword)

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.connectToWifi) + " ${wifiItem.ssid}")
            .setView(dialogView)
            .setPositiveButton(resources.getString(R.string.connectWifi)) { _, _ ->
                val password = etPassword.text.toString()
                // An empty password only shows a notice; the positive button still closes the
                // dialog, so the user must tap the network again.
                if (password.isNotEmpty()) {
                    connectToSecureNetwork(wifiItem, password)
                } else {
                    showToast(resources.getString(R.string.pleasePassword))
                }
            }
            .setNegativeButton(resources.getString(R.string.cancel), null)
            .create()

        // The database lookup runs on the IO dispatcher and only setText returns to Main, so the
        // field may be filled after the dialog is already visible. If several stored configs share
        // the SSID, the first one's password is used; if none is found, the field stays empty.
        lifecycleScope.launch(Dispatchers.IO) {
            val mWifiConfig =
                HmiUipAppConstants.dbHelper.queryWifiConfig(wifiItem.ssid)
            mWifiConfig.firstOrNull()?.let {
                withContext(Dispatchers.Main){
                    dialogView.findViewById<EditText>(R.id.etPassword)
                        .setText(Editable.Factory.getInstance().newEditable(it.password))
                }
            }
        }
        /** 关闭dialog后清除焦点并隐藏软键盘 */
        dialog.setOnDismissListener {
            // When the dialog closes, focus is taken off the password field and the window, and
            // the soft keyboard is hidden.
            etPassword.clearFocus()
            activity?.let { act ->
                val currentFocus: View? = act.currentFocus

                currentFocus?.clearFocus()

                // 请求视图容器获取焦点
                val targetView: View? = bindingSafe?.root ?: view
                // The fragment root is made focusable in touch mode so that requestFocus can move
                // focus off the dialog's field.
                targetView?.isFocusableInTouchMode = true
                targetView?.requestFocus()

                val imm =
                    act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // 获取窗口的windowToken
                val windowToken = act.window?.decorView?.windowToken

                // 隐藏键盘
                act.window?.decorView?.post {
                    // The token is read when the dialog is dismissed, but the hide call is posted
                    // to run on a later pass of the main thread queue; a null token skips hiding.
                    if (windowToken != null) {
                        imm.hideSoftInputFromWindow(windowToken, 0)
                    }
                }
            }
        }

        dialog.show()
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun connectToOpenNetwork(wifiItem: WifiItem) {
        // 创建开放网络配置
        val config = WifiConfiguration().apply {
            // WifiConfiguration expects the SSID in double quotes; the list stores names without
            // them, so they are added back here.
            SSID = "\"${wifiItem.ssid}\""
            // KeyMgmt.NONE marks the configuration as open, with no key.
            allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        }

        connectToNetwork(config, wifiItem.ssid)
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun connectToSecureNetwork(wifiItem: WifiItem, password: String) {
        LogPlus.e("wifiItem==>${wifiItem}")
        // 根据安全类型配置WiFi

        val securityType = when {
            // The checks are substring tests, so order matters: a capabilities string such as
            // [WPA2-PSK-CCMP] also contains WPA, so WPA2 is tested first. A string with none of
            // the three, such as [ESS], falls back to WPA2.
            wifiItem.capabilities.contains("WPA2") -> "WPA2"
            wifiItem.capabilities.contains("WEP") -> "WEP"
            wifiItem.capabilities.contains("WPA") -> "WPA"
            else -> "WPA2"
        }
        // The connection is handed to WifiConnectHelper; this method neither checks nor reports
        // the outcome.
        WifiConnectHelper.connectWithSpecifier(requireContext(),
            WifiConfig(
                ssid = wifiItem.ssid,
                password = password,
                type = securityType
            )
        )
    }

    /**
     * 连接到指定配置的网络
     */
    private fun connectToNetwork(config: WifiConfiguration, ssid: String) {
        // addNetwork returns -1 when the configuration is rejected, and the method stops before
        // any saved network is touched.
        val netId = wifiManager.addNetwork(config)
        if (netId == -1) {
            showToast(resources.getString(R.string.connectionFailed))
            return
        }

        // 禁用所有已保存的网络
        wifiManager.configuredNetworks?.forEach { network ->
            wifiManager.disableNetwork(network.networkId)
        }

        // 连接到新网络
        val success = wifiManager.enableNetwork(netId, true)
        // A true result means only that enableNetwork accepted the request; the connection itself
        // is reported later through NETWORK_STATE_CHANGED_ACTION, which refreshes the list.
        if (success) {
            showToast(resources.getString(R.string.connectingToWifi) + " $ssid...")
        } else {
            showToast(resources.getString(R.string.connectionFailed))
        }
    }

    /**
     * 同步WiFi开关状态
     */
    private fun syncWifiSwitch() {
        // The flag brackets the write because CompoundButton calls the checked-change listener
        // inside the isChecked assignment, on the same thread, so a plain boolean is enough.
        syncingWifiSwitch = true
        bindingSafe?.swWLAN?.isChecked = wifiManager.isWifiEnabled
        syncingWifiSwitch = false
    }

    /**
     * 启用WiFi
     */
    @Suppress("DEPRECATION")
    private fun enableWifi() {
        // The guard skips a redundant toggle; the list catches up when the state broadcast
        // arrives.
        if (!wifiManager.isWifiEnabled) {
            wifiManager.isWifiEnabled = true
        }
    }

    /**
     * 禁用WiFi
     */
    @Suppress("DEPRECATION")
    private fun disableWifi() {
        // The list is cleared here at once, and again when the WIFI_STATE_DISABLED broadcast
        // arrives.
        if (wifiManager.isWifiEnabled) {
            wifiManager.isWifiEnabled = false
            // 清空列表
            wifiList.clear()
            wifiAdapter.updateList(wifiList)
        }
    }

    /**
     * 处理WiFi状态变化
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun handleWifiStateChange(state: Int) {
        // The switch is resynced on every state broadcast, including the intermediate enabling and
        // disabling states, which then match neither branch.
        syncWifiSwitch()
        when (state) {
            WifiManager.WIFI_STATE_ENABLED -> {
                // WiFi已启用，开始扫描
                startWifiScan()
            }

            WifiManager.WIFI_STATE_DISABLED -> {
                // WiFi已禁用，清空列表
                wifiList.clear()
                wifiAdapter.updateList(wifiList)
            }
        }
    }

    /**
     * 处理网络状态变化
     */
    private fun handleNetworkStateChange(networkInfo: NetworkInfo) {
        // Only the CONNECTED state triggers a refresh; any other state leaves the old connected
        // marker in place until the next scan result rebuilds the list.
        if (networkInfo.state == NetworkInfo.State.CONNECTED) {
            // 连接成功，更新列表显示连接状态
            updateWifiList()
        }
    }

    /**
     * 显示Toast消息
     */
    private fun showToast(message: String) {
        // requireContext means this may only be called while the fragment is attached.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * 显示权限被拒绝的消息
     */
    private fun showPermissionDeniedMessage() {
        // The dialog has a single dismiss button and does not ask for the permission again.
        AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.permissions))
            .setMessage(resources.getString(R.string.permissions))
            .setPositiveButton(resources.getString(R.string.sure), null)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 取消注册广播接收器
        try {
            // This pairs with the registration in onViewCreated; any exception from
            // unregisterReceiver, such as the one thrown for a receiver that is not registered, is
            // printed and teardown continues.
            requireContext().unregisterReceiver(wifiReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
