/*
 * Turns a semicolon-separated Wi-Fi string into a WifiConfig and joins that network in one of two
 * ways. connectToWifi uses a network suggestion from Android 10 (Q) on, and a saved
 * WifiConfiguration before it. connectWithSpecifier makes an app-scoped network request and keeps
 * at most one such request pending, in the shared networkCallback and requestedConfig fields.
 * Those fields are only changed under the object's lock, and each callback first checks that it is
 * still the current one. A successful specifier connection is saved through
 * HmiUipAppConstants.dbHelper.
 */
package com.alratia.robot.helper

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.utils.toast
import com.licheedev.myutils.LogPlus

object WifiConnectHelper {
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * The config that networkCallback was registered for, compared against new calls to skip
     * duplicate requests.
     */
    private var requestedConfig: WifiConfig? = null

    /**
     * Parts may come in any order, a repeated key keeps its last value, and unknown parts are
     * ignored. Example: "wifi:T:WEP;S:Lab;P:k1;deviceType:arm" gives ssid "Lab", type "WEP",
     * password "k1", ip null and deviceType "arm".
     */
    fun parseWifiString(wifiString: String): WifiConfig? {
        try {
            val str = wifiString
            // Remove leading "wifi:" if present
            val cleanStr = if (str.startsWith("wifi:")) str.substring(5) else str
            
            // There is no escaping, so a semicolon inside an SSID or password splits that value.
            val parts = cleanStr.split(";")
            var ssid = ""
            var password: String? = null
            var type = "WPA" // Default to WPA if not found
            var ip: String? = null
            var deviceType: String? = null

            for (part in parts) {
                if (part.startsWith("S:")) {
                    ssid = part.substring(2)
                } else if (part.startsWith("P:")) {
                    password = part.substring(2)
                } else if (part.startsWith("T:")) {
                    type = part.substring(2)
                } else if (part.startsWith("IP:")) {
                    ip = part.substring(3)
                } else if (part.startsWith("deviceType:")) {
                    deviceType = part.substring(11)
                }
            }
            
            // An input with no "S:" part, or with an empty "S:" part, yields null.
            if (ssid.isEmpty()) {
                return null
            }

            return WifiConfig(ssid, password, type, ip, deviceType)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * From Android 10 (Q) on, a disabled radio opens settings and stops here. On older versions
     * the radio is switched on and the flow continues without waiting for it. A suggestion only
     * lets the system choose when to join, while the older path forces the switch.
     */
    fun connectToWifi(context: Context, config: WifiConfig) {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        
        if (!wifiManager.isWifiEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Toast.makeText(context, "Please enable WiFi to connect", Toast.LENGTH_SHORT).show()
                // Try to open the modern WiFi settings panel if available
                val intent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                // Falls back to the plain Wi-Fi settings screen when no activity handles the
                // connectivity panel.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                }
                return
            } else {
                wifiManager.setWifiEnabled(true)
                Toast.makeText(context, "Enabling WiFi...", Toast.LENGTH_SHORT).show()
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val specifierBuilder = WifiNetworkSuggestion.Builder()
                .setSsid(config.ssid)
            
            val pass = config.password
            if (!pass.isNullOrEmpty()) {
                // The type is matched with contains, so "WPA2" also counts as WPA. For WEP or any
                // other type, no passphrase is set and the suggestion describes an open network.
                if (config.type.contains("WPA")) {
                    specifierBuilder.setWpa2Passphrase(pass)
                } else if (config.type.contains("WEP")) {
                    // WEP is not configured on the suggestion
                }
            }
            
            val suggestion = specifierBuilder.build()
            val suggestionsList = listOf(suggestion)
            
            val status = wifiManager.addNetworkSuggestions(suggestionsList)
            
            // A failed status is only logged; the user gets no toast on this path.
            if (status != WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                android.util.Log.e("WifiConnect", "Failed to add network suggestion: $status")
            } else {
                android.util.Log.d("WifiConnect", "Network suggestion added successfully")
            }
        } else {
            val wifiConfig = WifiConfiguration()
            // WifiConfiguration expects ASCII values wrapped in double quotes, so an SSID of Lab
            // is stored as "Lab" with the quotes included.
            wifiConfig.SSID = String.format("\"%s\"", config.ssid)
            
            val pass = config.password
            if (!pass.isNullOrEmpty()) {
                if (config.type.contains("WPA")) {
                    wifiConfig.preSharedKey = String.format("\"%s\"", config.password)
                } else if (config.type.contains("WEP")) {
                    wifiConfig.wepKeys[0] = String.format("\"%s\"", config.password)
                    wifiConfig.wepTxKeyIndex = 0
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                } else {
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                }
            } else {
                // No password at all means an open network, whatever the type says.
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            }

            val netId = wifiManager.addNetwork(wifiConfig)
            // addNetwork returns -1 when the system rejects the configuration.
            if (netId == -1) {
                android.util.Log.e("WifiConnect", "Failed to add network: ${config.ssid}")
                Toast.makeText(context, "Failed to add network", Toast.LENGTH_SHORT).show()
                return
            }
            // Disconnecting first, then enabling with disableOthers = true, makes the device drop
            // its current network and join this one.
            wifiManager.disconnect()
            wifiManager.enableNetwork(netId, true)
            wifiManager.reconnect()
        }
    }

    /**
     * On versions before Android 10 (Q), this method does nothing beyond the Wi-Fi-enabled check.
     */
    @Synchronized
    fun connectWithSpecifier(context: Context, config: WifiConfig) {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        
        // Check that WiFi is enabled
        if (!wifiManager.isWifiEnabled) {
            Toast.makeText(context, "Please enable WiFi first", Toast.LENGTH_SHORT).show()
            // Try to open settings
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val intent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                }
            } else {
                context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
             // Check if we are already waiting for this config
             if (networkCallback != null && 
                 requestedConfig?.ssid == config.ssid && 
                 requestedConfig?.password == config.password &&
                 requestedConfig?.type == config.type) {
                 return
             }
             
             val specifierBuilder = WifiNetworkSpecifier.Builder()
                 .setSsid(config.ssid)
                 
             val pass = config.password
             if (!pass.isNullOrEmpty()) {
                 if (config.type.contains("WPA")) {
                     // Only a WPA passphrase is applied, so every other type is requested as an
                     // open network.
                     specifierBuilder.setWpa2Passphrase(pass)
                 }
             }
             val specifier = specifierBuilder.build()

             val request = NetworkRequest.Builder()
                 .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                 .setNetworkSpecifier(specifier)
                 .build()

             val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
             // Any earlier request is unregistered first, so at most one callback stays
             // registered.
             releaseNetworkRequest(connectivityManager)
             
             val callback = object : ConnectivityManager.NetworkCallback() {
                 override fun onAvailable(network: Network) {
                     synchronized(WifiConnectHelper) {
                         // Events from a callback that has since been replaced or released are
                         // ignored.
                         if (networkCallback !== this) return
                         LogPlus.e("WifiConnect", "Connected to network: ${config.ssid}")
                         toast("Connected to network: ${config.ssid}", 1)
                         
                         // Auto-add to DB upon successful connection
                         HmiUipAppConstants.dbHelper.insertWifiConfig(config)
                     }
                 }
                 
                 override fun onUnavailable() {
                     synchronized(WifiConnectHelper) {
                         if (networkCallback !== this) return
                         // The fields are cleared so that a later call with this config builds a
                         // new request instead of returning early.
                         networkCallback = null
                         requestedConfig = null
                         LogPlus.e("WifiConnect", "Network unavailable")
                         toast("Network unavailable", 3)
                     }
                 }
                 
                 override fun onLost(network: Network) {
                     synchronized(WifiConnectHelper) {
                         if (networkCallback !== this) return
                         // Losing the network unregisters the request and clears the fields, so
                         // the same config can be requested again.
                         releaseNetworkRequest(connectivityManager)
                     }
                 }
             }
             // The fields are set before requestNetwork. The callbacks need the lock that this
             // method holds, so they see the new callback as current.
             networkCallback = callback
             requestedConfig = config
             
             try {
                 connectivityManager.requestNetwork(request, callback)
             } catch (e: RuntimeException) {
                 // Clearing the fields after a failed request keeps the duplicate check from
                 // blocking a retry.
                 releaseNetworkRequest(connectivityManager)
                 Log.e("WifiConnect", "Failed to request network", e)
                 toast("Network unavailable", 3)
             }
        }
    }

    private fun releaseNetworkRequest(connectivityManager: ConnectivityManager) {
        // The fields are cleared even when no callback is registered. An IllegalArgumentException
        // from unregistering an unknown callback is logged, not thrown.
        val callback = networkCallback
        networkCallback = null
        requestedConfig = null
        if (callback == null) return
        try {
            connectivityManager.unregisterNetworkCallback(callback)
        } catch (e: IllegalArgumentException) {
            Log.w("WifiConnect", "Network callback already unregistered", e)
        }
    }
}
