/*
 * Coordinates network changes for the cable and crawler control helpers. All three methods
 * synchronize on this object, so their sequences never interleave.
 */
package com.alratia.robot.utils

import android.util.Log
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCrawlerControlHelper

object DeviceNetworkReconnectCoordinator {
    private const val TAG = "DeviceNetworkReconnect"

    @Synchronized
    fun onNetworkPolicyChanging() {
        // Motion commands are reset before connections are suspended.
        onNetworkLost()
        AllCableControlHelper.getInstance().suspendNetworkConnections()
        AllCrawlerControlHelper.getInstance().suspendNetworkConnections()
    }

    @Synchronized
    fun onNetworkLost() {
        Log.w(TAG, "ethernet lost, reset motion commands")
        AllCableControlHelper.getInstance().prepareForNetworkReconnect()
        AllCrawlerControlHelper.getInstance().prepareForNetworkReconnect()
    }

    @Synchronized
    fun onNetworkReady(generation: Int) {
        // generation is only logged here.
        Log.i(TAG, "ethernet ready, restart device connections, generation=$generation")
        val allCableControlHelper = AllCableControlHelper.getInstance()
        val allCrawlerControlHelper = AllCrawlerControlHelper.getInstance()
        // Both helpers are reset before either restarts, so neither reconnects with motion state
        // left from before.
        allCableControlHelper.prepareForNetworkReconnect()
        allCrawlerControlHelper.prepareForNetworkReconnect()
        allCableControlHelper.restartNetworkConnections()
        allCrawlerControlHelper.restartNetworkConnections()
    }
}
